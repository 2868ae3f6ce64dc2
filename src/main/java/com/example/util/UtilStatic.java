package com.example.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.example.base.ServerMessageState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers: network state, the student list kept as JSON text, other apps, and the app's
 * files on external storage under weijiaxiao/ (the folder UtilsFile uses): portrait/ for chat
 * portraits, adv/ for advertisement images, record/ for recorded voice clips, audio/ for
 * downloaded homework audio.
 */
public class UtilStatic {

	private static final int CONNECT_TIMEOUT = 6000;
	/** Thumbnails are cut square to this size in pixels. */
	private static final int THUMB_SIZE = 200;
	/** One-inch photo at 300 dpi: 25 mm x 35 mm. */
	private static final int ONE_INCH_WIDTH = 295;
	private static final int ONE_INCH_HEIGHT = 413;

	// 网络是否连接
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The student maps as a JSON array of objects, one object per map with the same keys.
	 */
	public static String convertHashListToJsonStudenInfoList(List<Map<String, String>> list) {
		JSONArray jsonArray = new JSONArray();
		for (Map<String, String> map : list) {
			jsonArray.put(new JSONObject(map));
		}
		return jsonArray.toString();
	}

	/**
	 * Reads back what convertHashListToJsonStudenInfoList wrote: one mutable map per object. Text
	 * that is not such an array (for example "" before the first login) gives the maps read so
	 * far, an empty list at the start.
	 */
	public static List<Map<String, String>> convertStudenInfoListToHashList(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(UtilsJson.convertJsonObject2Map(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the launcher activity of the given app in its own task; an app without one is not
	 * started.
	 */
	public static void startAppWithPackageName(Context context, String packageName) {
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
		if (resolveinfoList == null || resolveinfoList.isEmpty()) {
			return;
		}
		ResolveInfo resolveinfo = resolveinfoList.get(0);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Whether a task of this app is running (its top or base activity belongs to this package).
	 */
	public static boolean isCurrentAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		String packageName = context.getPackageName();
		for (ActivityManager.RunningTaskInfo info : list) {
			if ((info.topActivity != null && info.topActivity.getPackageName().equals(packageName))
					|| (info.baseActivity != null && info.baseActivity.getPackageName().equals(packageName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The last path segment of a URL, e.g. "a.jpg" for "http://host/img/a.jpg".
	 */
	public static String getNameFromUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static File getAppDir(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "weijiaxiao" + File.separator + sub);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	// 好友头像文件（不存在则创建）
	public static File checkOrCreateFriendPortraitFile(String name) throws IOException {
		File file = new File(getAppDir("portrait"), name);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	// 好友头像路径
	public static String getFriendProtrait(String name) {
		return new File(getAppDir("portrait"), name).getPath();
	}

	// 广告图片是否已存在
	public static boolean isExitAdvertisementFile(String name) {
		return new File(getAppDir("adv"), name).exists();
	}

	// 下载广告图片，以URL中的文件名保存
	public static void downloadNetWorkImageByUrl(String url) {
		downloadToFile(url, new File(getAppDir("adv"), getNameFromUrl(url)));
	}

	/**
	 * A new, empty file for one voice recording. Each call gives another file, so several clips
	 * can be kept side by side.
	 */
	public static File checkOrCreateRadioFile() {
		File dir = getAppDir("record");
		long stamp = System.currentTimeMillis();
		File file = new File(dir, "voice_" + stamp + "." + Globals.FileType.AAC);
		while (file.exists()) {
			stamp++;
			file = new File(dir, "voice_" + stamp + "." + Globals.FileType.AAC);
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public static boolean delFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	// 作业语音是否已下载
	public static boolean isHomeworkAudioExit(String name) {
		return new File(getAppDir("audio"), name).exists();
	}

	public static File getAudioPath(String name) {
		return new File(getAppDir("audio"), name);
	}

	/**
	 * Downloads a homework audio into audio/ under its URL's file name. The file is returned even
	 * when the download failed; it is then absent, and its duration reads as 0.
	 */
	public static File downloadNetAudioByUrl(String url) {
		File file = getAudioPath(getNameFromUrl(url));
		downloadToFile(url, file);
		return file;
	}

	/**
	 * Length of a sound file in milliseconds; 0 when it cannot be opened.
	 */
	public static long getDurationOfSound(Context context, File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
		if (player == null) {
			return 0;
		}
		long duration = player.getDuration();
		player.release();
		return duration < 0 ? 0 : duration;
	}

	/**
	 * The objects of the array in ascending order of the whole number under key. Objects with equal
	 * numbers keep their order.
	 */
	public static JSONArray IntegerBubbleSort(JSONArray jsonArray, String key) throws JSONException {
		int n = jsonArray.length();
		JSONObject[] items = new JSONObject[n];
		int[] values = new int[n];
		for (int i = 0; i < n; i++) {
			items[i] = jsonArray.getJSONObject(i);
			values[i] = items[i].getInt(key);
		}
		for (int i = 0; i < n - 1; i++) {
			boolean swapped = false;
			for (int j = 0; j < n - 1 - i; j++) {
				if (values[j] > values[j + 1]) {
					int v = values[j];
					values[j] = values[j + 1];
					values[j + 1] = v;
					JSONObject o = items[j];
					items[j] = items[j + 1];
					items[j + 1] = o;
					swapped = true;
				}
			}
			if (!swapped) {
				break;
			}
		}
		JSONArray sorted = new JSONArray();
		for (JSONObject item : items) {
			sorted.put(item);
		}
		return sorted;
	}

	/**
	 * Downloads and decodes an image; null when it cannot be had.
	 */
	public static Bitmap getNetWorkImageToBitmapByUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openGet(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The query parameters of a URL as name to value, e.g. {type=share, id=3} for
	 * "http://host/page?type=share&id=3". Values are kept as written (not decoded); a name without
	 * "=" gets "". A URL without a query gives an empty map.
	 */
	public static HashMap<String, String> getParamersFromUrl(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(pair, "");
			} else {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	/**
	 * Reads a {state, state_msg} reply (keys in MessageState); null when the text is not one.
	 */
	public static ServerMessageState getServerMessageState(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return new ServerMessageState(jsonObject.getInt(MessageState.STATE),
					jsonObject.getString(MessageState.MSG));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A square thumbnail of the image at path, cut from its centre; null when it cannot be
	 * decoded.
	 */
	public static Bitmap getThumByPath(String path) {
		Bitmap bitmap = decodeSampled(path, THUMB_SIZE, THUMB_SIZE);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Cuts the image at path to a one-inch photo (295 x 413 pixels, from its centre) and saves it
	 * as a JPEG in the app's cache folder. Returns the new file's path, or null when the image
	 * cannot be decoded or saved.
	 */
	public static String reSizeToOneInchSizeImgByPath(Context context, String path) {
		Bitmap bitmap = decodeSampled(path, ONE_INCH_WIDTH, ONE_INCH_HEIGHT);
		if (bitmap == null) {
			return null;
		}
		Bitmap oneInch = ThumbnailUtils.extractThumbnail(bitmap, ONE_INCH_WIDTH, ONE_INCH_HEIGHT,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		File target = new File(context.getCacheDir(), "oneinch_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(target);
			oneInch.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return target.getPath();
	}

	/**
	 * Decodes a file at the largest power-of-two reduction that still covers width x height.
	 */
	private static Bitmap decodeSampled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Opens a GET on url; the caller reads the reply and disconnects.
	 */
	private static HttpURLConnection openGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setDoInput(true);
		conn.connect();
		return conn;
	}

	/**
	 * Saves the body of a GET to file; a failed download leaves no file behind.
	 */
	private static boolean downloadToFile(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = openGet(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
