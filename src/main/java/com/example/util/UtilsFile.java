/*
 * Builds paths under a "weijiaxiao" folder at the root of external storage, creating directories
 * only while that storage is mounted. It also keeps a single log text file under that folder and
 * overwrites it with the given text.
 */
package com.example.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilsFile {
	
	//获取应用程序的专属目录
	public static String getAppDownloadDir(Context context){
		// The path is returned even when storage is not mounted; in that case the directory is not
		// created and the user sees a toast instead.
		String phoneDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "weijiaxiao";
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(phoneDir);
			if(!file.exists()){
				file.mkdirs();
			}
		}else{
			UtilsToast.showLongToast(context, "检测到手机没有存储卡,请安装了内存卡后再升级。");
		}
		
		return phoneDir;
	}
	
	//判断外部存储设备是否可写，不可写则返回null，可写则返回log文件的文件对象
	public static File checkOrCreateLogTxtFile(){
		// The log file is weijiaxiao/log/log.txt. It is null only when storage is not mounted; if
		// createNewFile fails, the File object is still returned.
		String phoneDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "weijiaxiao"+ File.separator +"log";
		File logFile = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(phoneDir);
			if(!file.exists()){
				file.mkdirs();
			}
			logFile = new File(phoneDir,"log.txt");
			if(!logFile.exists()){
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return logFile;
	}
	
	//把log内容写到本地文件里去
	public static boolean writeLogToLocalFile(String log){
		boolean isWrite;
		// false means storage was not mounted or the write threw. getBytes uses the platform
		// default charset.
		File logFile = checkOrCreateLogTxtFile();
		if(logFile == null){
			return false;
		}
		// Opened without append, so each call replaces the previous log content; closed even when
		// the write fails.
		try (FileOutputStream fileOutputStream = new FileOutputStream(logFile)) {
			byte[] bytes = log.getBytes();
			fileOutputStream.write(bytes);
			isWrite = true;
		} catch (IOException e) {
			isWrite = false;
			e.printStackTrace();
		}
		
		return isWrite;
	}
}
