/*
 * Shows a text message in a Toast for the platform's long or short duration.
 */
package com.example.util;

import android.content.Context;
import android.widget.Toast;

public class UtilsToast
{
	public static void showLongToast(Context context,String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void showShortToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
