package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the login user's settings in one preferences file. The type of the default
 * value (or of the value put) chooses the typed getter or setter, so a key keeps the type it was
 * first written with: String, Boolean or Integer.
 */
public class UtilsSP {

	public static final String FILE_NAME = "loginUser";

	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else {
			return sp.getString(key, (String) defaultObject);
		}
	}
}
