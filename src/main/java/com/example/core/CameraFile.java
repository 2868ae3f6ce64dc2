/*
 * Holds a single camera file path in a process-wide static field.
 */
package com.example.core;

public class CameraFile {
	public static String path;
	
	public static void setPath(String path) {
		CameraFile.path = path;
	}

	public static String getPath() {
		return path;
	}
}
