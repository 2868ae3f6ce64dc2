/*
 * Exercises the map screens for one logged-in parent and that parent's first watch: the child's
 * and the phone's position on the track screen, the current-position screen, track playback over a
 * picked span, and the geo-fence editor. The watch's positions come from the server's records,
 * addresses from the shadow geocoder, and the phone's own fix from the shadow LocationManager.
 * Each test sets these before the screen asks for them. Assertions read the map's overlays, info
 * window and centre, together with toasts, dialogs, shared preferences and recorded broadcasts.
 * Several screens work on background threads, so the tests wait with waitFor or settle before
 * asserting.
 */
package com.example.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.example.view.TimePickerAlertDialog;
import com.example.weijiaxiao.CurrentPositionActivity;
import com.example.weijiaxiao.FenceManagerActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.TrajectoryPlaybackActivity;

/** The child's position, the track and the geo-fence, on the map stand-in, for parent 13800000001 (watch 860000000000001). */
public class WatchMapTest extends WatchTestBase {

	/**
	 * The track button opens playback for the child at position 0, the parent's first watch.
	 */
	private TrajectoryPlaybackActivity openTrack() {
		login("13800000001").findViewById(R.id.trajectory_playback).performClick();
		Intent it = started(TrajectoryPlaybackActivity.class);
		// -1 is only the fallback, so 0 proves the extra was set.
		assertEquals(0, it.getIntExtra("position", -1));
		return Robolectric.buildActivity(TrajectoryPlaybackActivity.class, it).setup().get();
	}

	private static void setFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is set on the GPS provider, which the screens read as the last known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Picks a time in one of the time fields: its TimePickerAlertDialog gets the date and time as its pickers hand them on. */
	private static void pick(TrajectoryPlaybackActivity a, int field, Calendar at) {
		a.findViewById(field).performClick();
		// The field's click opens this dialog, so it is the latest one shown.
		TimePickerAlertDialog d = (TimePickerAlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's own change callbacks receive the values, so the dialog keeps them and uses
		// them on OK. Calendar.MONTH and DatePicker both count months from 0, so the value passes
		// through unchanged.
		d.onDateChanged((DatePicker) d.findViewById(R.id.datePicker1), at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		d.onTimeChanged((TimePicker) d.findViewById(R.id.timePicker1), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the field shows the pick before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Times relative to the current moment keep each span the same length whenever the test runs.
	 */
	private static Calendar minutesFromNow(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	@Test
	public void childPositionShowsMarkerWithInfoWindowAndMyPositionCentresTheMap() {
		TrajectoryPlaybackActivity track = openTrack();
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "银川市兴庆区解放西街1号");
		// Every reverse lookup now returns this one address.
		shadowOf(GeoCoder.getPlatformGeocoder()).setFromLocation(Collections.singletonList(address));
		MapView map = (MapView) track.findViewById(R.id.map_view);

		// These buttons have no ids, so they are found by their label.
		byText(track, "孩子位置").performClick();
		// The position comes from the server and the address from a lookup, so the window appears
		// later.
		waitFor(() -> map.getMap().getInfoWindow() != null);
		List<Marker> markers = overlays(map, Marker.class);
		assertEquals(1, markers.size());
		// The marker sits at the watch's latest stored point.
		assertEquals(38.4925, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(106.2341, markers.get(0).getPosition().longitude, 1e-6);
		String info = ((TextView) map.getMap().getInfoWindow().getView()).getText().toString();
		// The window lists power, signal, fix type and time, then the address. The time varies
		// between runs, so only the start and the end are checked.
		assertTrue(info, info.startsWith("电力：80\n信号：4\n定位类型：GPS\n时间："));
		assertTrue(info, info.endsWith("位置：银川市兴庆区解放西街1号"));
		tapMap(map); // on the marker, which the map centres
		// The tap closes the info window.
		assertNull(map.getMap().getInfoWindow());

		setFix(38.47, 106.27);
		byText(track, "我的位置").performClick();
		settle();
		// The target equals the fix exactly, hence the tight tolerance.
		assertEquals(38.47, map.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(106.27, map.getMap().getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void currentPositionScreenShowsTheWatchsSignalPowerAddressAndTime() {
		login("13800000001");
		SDKInitializer.initialize(RuntimeEnvironment.getApplication());
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "银川市金凤区北京中路2号");
		shadowOf(GeoCoder.getPlatformGeocoder()).setFromLocation(Collections.singletonList(address));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CurrentPositionActivity.class).putExtra("position", 0);
		CurrentPositionActivity a = Robolectric.buildActivity(CurrentPositionActivity.class, it).setup().get();
		// This screen has its own text layout, with signal first and power as a percentage. Only
		// the part before the varying time is matched.
		waitFor(() -> text(a, R.id.pos_content).startsWith("信号:4\n电量:80%\n当前地址:银川市金凤区北京中路2号\n时间:"));
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertEquals(106.2341, overlays(map, Marker.class).get(0).getPosition().longitude, 1e-6);
		// Both the marker and the map's centre are at the watch's point.
		assertEquals(106.2341, map.getMap().getMapStatus().target.longitude, 1e-6);
	}

	@Test
	public void trackInThePickedSpanIsDrawnAsMarkersAndALine() {
		TrajectoryPlaybackActivity track = openTrack();
		MapView map = (MapView) track.findViewById(R.id.map_view);
		// The span runs from 70 minutes ago to now, which covers both stored track points.
		pick(track, R.id.selectStartTimeEt, minutesFromNow(-70));
		pick(track, R.id.selectEndTimeEt, minutesFromNow(0));
		track.findViewById(R.id.searchTrajectoryImg).performClick();

		// the points of 60 and 10 minutes ago, one every two seconds, then the line through them
		waitFor(() -> !overlays(map, Polyline.class).isEmpty());
		// The single polyline holds the points in time order, the older one first.
		List<LatLng> line = overlays(map, Polyline.class).get(0).getPoints();
		assertEquals(2, line.size());
		assertEquals(38.4912, line.get(0).latitude, 1e-6);
		assertEquals(38.4925, line.get(1).latitude, 1e-6);
		// Each marker must equal a line point exactly, because contains compares LatLng values.
		for (Marker m : overlays(map, Marker.class)) {
			assertTrue(line.contains(m.getPosition()));
		}
		// The map ends centred on the last point drawn.
		assertEquals(38.4925, map.getMap().getMapStatus().target.latitude, 1e-6);
	}

	@Test
	public void leavingTheTrackScreenStopsThePlotting() throws Exception {
		login("13800000001").findViewById(R.id.trajectory_playback).performClick();
		// The controller is kept so the screen's lifecycle can be driven mid-plot.
		ActivityController<TrajectoryPlaybackActivity> screen = Robolectric.buildActivity(TrajectoryPlaybackActivity.class,
				started(TrajectoryPlaybackActivity.class)).setup();
		TrajectoryPlaybackActivity track = screen.get();
		MapView map = (MapView) track.findViewById(R.id.map_view);
		pick(track, R.id.selectStartTimeEt, minutesFromNow(-70));
		pick(track, R.id.selectEndTimeEt, minutesFromNow(0));
		track.findViewById(R.id.searchTrajectoryImg).performClick();
		waitFor(() -> !overlays(map, Marker.class).isEmpty()); // the first of the two points
		// Tears the screen down while the second point is still pending.
		screen.pause().stop().destroy();
		Thread.sleep(3000); // past the second point's turn
		settle();
		// Even the first marker is gone, and nothing arrives after the sleep, so the destroyed
		// screen's map stays empty.
		assertTrue(map.getMap().getOverlays().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void trackPointsWithoutUsableCoordinatesAreSkipped() throws Exception {
		TrajectoryPlaybackActivity track = openTrack();
		MapView map = (MapView) track.findViewById(R.id.map_view);
		// Four points: a complete one, one without lat, one with empty strings, and a second
		// complete one. Only the first and the last are usable.
		JSONArray points = new JSONArray().put(new JSONObject().put("lat", "38.4912").put("lng", "106.2326"))
				.put(new JSONObject().put("lng", "106.2330")).put(new JSONObject().put("lat", "").put("lng", ""))
				.put(new JSONObject().put("lat", "38.4925").put("lng", "106.2341"));
		// the screen's plotting thread, handed the server's points as the search hands them on
		Thread plot = ReflectionHelpers.callConstructor((Class<Thread>) Class.forName(TrajectoryPlaybackActivity.class.getName() + "$InsertMapThread"),
				ClassParameter.from(TrajectoryPlaybackActivity.class, track), ClassParameter.from(JSONArray.class, points));
		// The thread runs directly, and the join is capped at 10 s so a hang fails the test
		// instead of blocking it.
		plot.start();
		plot.join(10000);
		assertTrue(!plot.isAlive());
		// Runs the map updates the thread posted.
		settle();
		// The line holds just the two usable points. The two bad ones are skipped without ending
		// the thread.
		assertEquals(2, overlays(map, Polyline.class).get(0).getPoints().size());
	}

	@Test
	public void currentPositionStopsLookingUpAnAddressThatCannotBeFound() throws Exception {
		login("13800000001");
		SDKInitializer.initialize(RuntimeEnvironment.getApplication());
		// An empty result makes every address lookup fail.
		shadowOf(GeoCoder.getPlatformGeocoder()).setFromLocation(Collections.<Address>emptyList());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CurrentPositionActivity.class).putExtra("position", 0);
		List<Runnable> held = holdTasks(); // the position arrives once the screen is up, and the looper is then run a task at a time
		CurrentPositionActivity a = Robolectric.buildActivity(CurrentPositionActivity.class, it).setup().get();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		letGo(held);
		// Up to 500 rounds: run one task while the looper is busy, or sleep 20 ms while it is idle
		// so background work can post. This stops once a marker is shown and the looper is idle,
		// and the sleeps add up to 10 s at most.
		for (int i = 0; i < 500 && (overlays(map, Marker.class).isEmpty() || !looper.isIdle()); i++) {
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue(looper.isIdle()); // a few failed lookups, then no more
		// With no address found, the text is never filled in.
		assertEquals("", text(a, R.id.pos_content));
	}

	@Test
	public void spansEndingBeforeTheStartOrLongerThanThreeDaysAreRefused() {
		TrajectoryPlaybackActivity track = openTrack();
		// An end an hour before the start is refused with the same message as an over-long span.
		pick(track, R.id.selectStartTimeEt, minutesFromNow(0));
		pick(track, R.id.selectEndTimeEt, minutesFromNow(-60));
		track.findViewById(R.id.searchTrajectoryImg).performClick();
		assertEquals("查询时间请在3天以内", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clears the dialog record so the next assertion sees a new dialog.
		ShadowAlertDialog.reset();

		// A start four days back is more than three days before the end.
		pick(track, R.id.selectStartTimeEt, minutesFromNow(-4 * 24 * 60));
		pick(track, R.id.selectEndTimeEt, minutesFromNow(0));
		track.findViewById(R.id.searchTrajectoryImg).performClick();
		assertEquals("查询时间请在3天以内", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void fenceIsSetSavedShownAgainAndDeleted() throws Exception {
		TrajectoryPlaybackActivity track = openTrack();
		// The fence button passes the child's student id and watch number on to the editor.
		track.findViewById(R.id.btnf).performClick();
		Intent it = started(FenceManagerActivity.class);
		assertEquals("1", it.getStringExtra("studentid"));
		assertEquals("860000000000001", it.getStringExtra("imei"));
		FenceManagerActivity fence = Robolectric.buildActivity(FenceManagerActivity.class, it).setup().get();
		MapView map = (MapView) fence.findViewById(R.id.bmapView);
		// Waits for the watch's marker, which comes from the server.
		waitFor(() -> !overlays(map, Marker.class).isEmpty());

		// A tap places a circle of radius 300 at the tapped point.
		tapMap(map);
		Circle circle = overlays(map, Circle.class).get(0);
		assertEquals(300, circle.getRadius());
		((SeekBar) fence.findViewById(R.id.seekBarf)).setProgress(800);
		// Moving the seek bar replaces the circle rather than adding one, so there is still one
		// circle, now of radius 800.
		assertEquals(1, overlays(map, Circle.class).size());
		assertEquals(800, overlays(map, Circle.class).get(0).getRadius());
		fence.findViewById(R.id.add_btndf).performClick();
		assertEquals("保存电子围栏成功", ShadowToast.getTextOfLatestToast());
		// The fence is saved as a JSON array under key "fenceinfo" in the private preferences file
		// of the same name.
		JSONArray saved = new JSONArray(fence.getSharedPreferences("fenceinfo", 0).getString("fenceinfo", "[]"));
		assertEquals(1, saved.length());
		assertEquals(800, saved.getJSONObject(0).getInt("radius"));
		// The saved centre is the tapped circle's centre.
		assertEquals(circle.getCenter().latitude, saved.getJSONObject(0).getDouble("center_lat"), 1e-9);
		// The add broadcast arrives asynchronously, so the test waits for it.
		waitFor(() -> broadcast("add") != null);
		assertEquals(800, broadcast("add").getIntExtra("radius", 0));
		assertEquals("1", broadcast("add").getStringExtra("studentid"));

		// A new editor draws the saved fence from preferences.
		FenceManagerActivity again = Robolectric.buildActivity(FenceManagerActivity.class, it).setup().get();
		MapView map2 = (MapView) again.findViewById(R.id.bmapView);
		assertEquals(800, overlays(map2, Circle.class).get(0).getRadius());
		assertEquals(circle.getCenter().longitude, overlays(map2, Circle.class).get(0).getCenter().longitude, 1e-9);

		// Delete removes the circle, stores an empty array and broadcasts a remove for the
		// student.
		again.findViewById(R.id.del_btnaf).performClick();
		assertTrue(overlays(map2, Circle.class).isEmpty());
		assertEquals("[]", again.getSharedPreferences("fenceinfo", 0).getString("fenceinfo", null));
		assertEquals("1", broadcast("remove").getStringExtra("studentid"));
	}

	@Test
	public void fenceScreenCentresOnTheOwnFixWhenTheWatchHasNoPosition() {
		login("13800000001");
		setFix(38.46, 106.25);
		// The server has no position for this watch number, so the screen shows the failure toast
		// and centres on the phone's fix.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FenceManagerActivity.class)
				.putExtra("studentid", "1").putExtra("imei", "860000000000099");
		FenceManagerActivity fence = Robolectric.buildActivity(FenceManagerActivity.class, it).setup().get();
		waitFor(() -> "获取孩子当前的位置失败".equals(ShadowToast.getTextOfLatestToast()));
		MapView map = (MapView) fence.findViewById(R.id.bmapView);
		assertEquals(38.46, map.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(106.25, map.getMap().getMapStatus().target.longitude, 1e-9);
	}

	/**
	 * Returns the first recorded broadcast with action "bdfence" and that op, or null if there is
	 * none. An earlier match wins over a later one.
	 */
	private static Intent broadcast(String op) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("bdfence".equals(i.getAction()) && op.equals(i.getStringExtra("op"))) {
				return i;
			}
		}
		return null;
	}
}
