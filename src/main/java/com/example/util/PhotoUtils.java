package com.example.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picking, taking and shrinking photos. Request codes: 123 for the album, 1 for the camera, as
 * every caller's onActivityResult expects.
 */
public class PhotoUtils {

	public static final int REQUEST_ALBUM = 123;
	public static final int REQUEST_CAMERA = 1;
	private static final int JPEG_QUALITY = 80;

	/**
	 * Opens the album. The picked image comes back as a media Uri in data.getData(), whose
	 * MediaStore.Images.Media.DATA column is the file path.
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * Opens the camera; without an output file it returns only a small picture in the "data"
	 * extra.
	 */
	public static void takePicture(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Writes a copy of the picture at src to dest, shrunk to the screen's size, as JPEG, and
	 * returns dest. When src cannot be decoded no copy is written, so dest stays absent.
	 */
	public static String compressAlbum(String src, String dest, Activity activity) {
		Bitmap bitmap = decodeForScreen(src, activity);
		if (bitmap != null) {
			writeJpeg(bitmap, dest);
			bitmap.recycle();
		}
		return dest;
	}

	/**
	 * Shrinks the picture at path (a camera shot) to the screen's size and saves it back as JPEG
	 * in the same file; a file that cannot be decoded is left as it is.
	 */
	public static void compress(String path, Activity activity) {
		Bitmap bitmap = decodeForScreen(path, activity);
		if (bitmap != null) {
			writeJpeg(bitmap, path);
			bitmap.recycle();
		}
	}

	/**
	 * Decodes at the largest power-of-two reduction that keeps the picture at least as large as
	 * the screen.
	 */
	private static Bitmap decodeForScreen(String path, Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int picLong = Math.max(options.outWidth, options.outHeight);
		int picShort = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (picLong / (sample * 2) >= longSide && picShort / (sample * 2) >= shortSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static boolean writeJpeg(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
