package com.example.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for pictures kept on external storage.
 */
public class FileUtils {

	// 外部存储是否可用
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file at path, created empty (with its folders) when it does not exist yet; null when it
	 * cannot be created.
	 */
	public static File createNewFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			if (!file.exists() && !file.createNewFile()) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
