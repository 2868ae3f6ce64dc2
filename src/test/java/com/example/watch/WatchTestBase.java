package com.example.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.example.ServerTestBase;
import com.example.weijiaxiao.MainActivity;

import schoolserver.SchoolServer;

/** Logs a parent in through the real login screen and offers the small steps the watch tests share. */
abstract class WatchTestBase extends ServerTestBase {

	/** Agrees to the protocol as its dialog does, logs in with the seed password and opens the main screen. */
	static MainActivity login(String mobile) {
		typeLogin(mobile, "123456", false);
		return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
	}

	/** Waits for the next started activity of that class, skipping any other. */
	static Intent started(Class<?> type) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent it = nextStarted(); it != null && found[0] == null; it = nextStarted()) {
				if (it.getComponent() != null && it.getComponent().getClassName().equals(type.getName())) {
					found[0] = it;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void type(Activity a, int id, String text) {
		((android.widget.TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The view showing that text (a button without an id). */
	static View byText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** A tap at the centre of the map view. */
	static void tapMap(MapView view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static <T extends Overlay> List<T> overlays(MapView view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Overlay o : view.getMap().getOverlays()) {
			if (type.isInstance(o)) {
				out.add(type.cast(o));
			}
		}
		return out;
	}

	/** The server's record with that key value in one of its tables. */
	static JSONObject row(String table, String key, String value) throws JSONException {
		JSONArray rows = SchoolServer.store().table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}
}
