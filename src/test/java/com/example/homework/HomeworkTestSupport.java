package com.example.homework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.example.ServerTestBase;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.R;

/** Logs in as a user does, follows started screens, and answers pickers (album, camera, class, course). */
public abstract class HomeworkTestSupport extends ServerTestBase {

	protected static Activity login(String mobile, boolean teacher) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has an SD card
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		LoginActivity login = typeLogin(mobile, "123456", teacher);
		return follow(login, null);
	}

	/** Waits for the next started screen (of the given class, when not null) and starts it with that intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(from)) != null);
		if (expected != null) {
			assertEquals(expected.getName(), next[0].getComponent().getClassName());
		}
		return start(next[0]);
	}

	/** The next screen the activity started (for a result or not), or null. */
	protected static Intent started(Activity from) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		return r != null ? r.intent : nextStarted();
	}

	/** Runs the screen the caller started for a result and hands its result back, as the system does. */
	protected static Activity answer(Activity caller, java.util.function.Consumer<Activity> pick) {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		Activity picker = start(asked.intent);
		pick.accept(picker);
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		return picker;
	}

	/** Runs the held send task to its end and shows its result; the list reload that the result starts is held too. */
	protected static void sentWhileTheReloadIsHeld(java.util.List<Runnable> held) throws InterruptedException {
		Thread send = new Thread(held.remove(0));
		send.start();
		send.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps class (group, child) in ClassSelectActivity. */
	protected static void tapClass(Activity classSelect, int group, int child) {
		ExpandableListView lv = (ExpandableListView) classSelect.findViewById(R.id.expand_lv);
		lv.getExpandableListAdapter().getChildView(group, child, false, null, lv).performClick();
	}

	protected static void tapRow(AdapterView<?> lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The view with this id in the newest window (a shown popup) that holds one. */
	protected static View popupView(int id) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Posts a "homework" or "classInform" as the app does, then uploads each .jpg or .aac file. */
	protected static void seed(String kind, JSONObject fields, File... files) throws Exception {
		JSONObject reply = new JSONObject(HttpRequestUtil.postRequest(Globals.DOMAIN + "index.php?r=webInterface/publish",
				new JSONObject().put(kind, fields)));
		for (File f : files) {
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("id", reply.getString("id"));
			h.put("teacherid", fields.getString("senduid"));
			boolean voice = f.getName().endsWith(".aac");
			if (voice) {
				h.put("duration", "2");
			}
			HttpRequestUtil.postRequestForFile(Globals.DOMAIN + "index.php?r=webInterface/multimedia", f.getPath(),
					voice ? "aac" : "jpg", kind.equals("homework") ? "homework" : "notice", h);
		}
	}

	protected static void writeJpeg(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** Answers a camera request: the picture is written to the file named by EXTRA_OUTPUT. */
	protected static void answerCamera(Activity caller, int w) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(Media.paths.get(out.getLastPathSegment())), w, w);
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, null);
		settle();
	}

	/** Answers an album request with a media Uri whose DATA column is a fresh picture file. */
	protected static void answerAlbum(Activity caller, File picture) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(123, asked.requestCode);
		writeJpeg(picture, 40, 30);
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picture.getPath())));
		settle();
	}

	/** The phone's media provider: a row per picture with its path as DATA; a file scan (done for the camera's output) adds a row. */
	public static class Media extends ContentProvider {
		static final java.util.Map<String, String> paths = new java.util.HashMap<>();

		static Uri add(String path) {
			String id = String.valueOf(paths.size() + 1);
			paths.put(id, path);
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		@Override public boolean onCreate() { return true; }

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { paths.get(uri.getLastPathSegment()) });
			return c;
		}

		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
