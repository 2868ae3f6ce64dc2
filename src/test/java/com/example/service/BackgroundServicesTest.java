/*
 * Exercises the app's background services against the test server: post reminders and badge
 * counts, fence alerts from both services, fence broadcasts during a poll, thread shutdown on
 * destroy, and the socket relay that rebroadcasts what clients send. Fence tests drive a service's
 * sleeping poll thread directly: pollFence interrupts it and waits until it has logged a new wake
 * and slept again, then the newest notification is checked. Because these threads outlive a test,
 * the @After hook stops each thread whose class is nested in either service.
 */
package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.example.ServerTestBase;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsSP;
import com.example.weijiaxiao.FenceManagerActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.MainActivity;
import com.example.weijiaxiao.NoticeListActivity;
import com.example.weijiaxiao.R;

public class BackgroundServicesTest extends ServerTestBase {
	/** The watch 860000000000001's latest seeded position (nowpos), and a point about 1.1 km north of it. */
	private static final double LAT = 38.49250, LNG = 106.23410, FAR_LAT = 38.50250;

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	@SuppressWarnings("deprecation")
	public void stopPollingThreads() throws InterruptedException {
		// The services' polling threads outlive a test that does not destroy them; stop them so they do not poll into later tests.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are picked by class name: any class nested in either service, which is how
			// their polling threads are declared.
			if (t.getClass().getName().startsWith(NewNotifyService.class.getName() + "$")
					|| t.getClass().getName().startsWith(AttendanceService.class.getName() + "$")) {
				t.stop();
				// a stopped thread may still log a wake on its way out: let it end before the next test counts wakes
				t.join(10000);
			}
		}
	}

	private Intent loginParent() {
		// Logs in as a parent and returns the screen the login starts without starting it.
		typeLogin("13800000001", "123456", false);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	private void appRunning() {
		// Makes the activity manager report MainActivity on top of the only running task; the
		// fence test without this call expects its alert to open the login screen.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private Notification lastNotification() {
		Notification[] all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().toArray(new Notification[0]);
		// The newest notification, or null when none has been posted.
		return all.length == 0 ? null : all[all.length - 1];
	}

	private static Intent opens(Notification n) {
		// The intent the notification's PendingIntent would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Log tag the fence thread writes on each wake; a rise in its count marks a new poll.
	 */
	private static final String FENCE_WAKE_TAG = "---fence---lock-------";

	private void fence(String op, double lat) {
		Intent it = new Intent("bdfence").putExtra("op", op).putExtra("studentid", "1");
		// Only "add" carries a centre (given latitude, fixed LNG) and a 300 m radius; "remove"
		// sends just the op and student id.
		app.sendBroadcast(op.equals("add") ? it.putExtra("center_lat", lat).putExtra("center_lng", LNG).putExtra("radius", 300) : it);
		settle();
	}

	private static void pollFence() {
		pollFence(NewNotifyService.class);
	}

	/** The newest of the service's threads of that class. */
	private static Thread thread(Class<?> service, String name) {
		// Thread ids rise as threads are created, so the highest id is the newest; get() throws if
		// no such thread exists.
		return Thread.getAllStackTraces().keySet().stream().filter(x -> x.getClass().getName().equals(service.getName() + "$" + name))
				.max(Comparator.comparingLong(Thread::getId)).get();
	}

	/**
	 * Wakes the service's fence thread from its sleep (it polls on waking, logging "lock" first) and waits until it
	 * has logged that wake and is back in that sleep.
	 */
	private static void pollFence(Class<?> service) {
		Thread t = thread(service, "BDNOticeThread");
		// Counted before the interrupt, so any later entry belongs to this wake.
		int wakes = ShadowLog.getLogsForTag(FENCE_WAKE_TAG).size();
		// The interrupt ends the thread's sleep as its period would.
		t.interrupt();
		BooleanSupplier asleep = () -> {
			// the wake log is read before the stack, so a sleep seen after it is the loop's next one, not the one just interrupted
			if (ShadowLog.getLogsForTag(FENCE_WAKE_TAG).size() <= wakes) {
				return false;
			}
			// The top frame must be sleep and the next frame the thread's own class.
			StackTraceElement[] st = t.getStackTrace();
			// asleep in the loop's own sleep, not in one that a poll step makes on the way
			return st.length > 1 && st[0].getMethodName().equals("sleep") && st[1].getClassName().equals(t.getClass().getName());
		};
		// Up to 90 s, settling the main looper meanwhile so work the poll posts can run.
		for (long until = System.currentTimeMillis() + 90000; !asleep.getAsBoolean() && System.currentTimeMillis() < until;) {
			settle();
		}
		assertTrue(asleep.getAsBoolean());
	}

	@Test
	public void newPostsRemindTheParentAndUpdateTheBadges() throws Exception {
		// Starts MainActivity from the intent the login produced.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, loginParent()).setup().get();
		settle();
		// MainActivity starts the reminder service; its intent is reused below to run it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NewNotifyService.class.getName(), service.getComponent().getClassName());
		appRunning();
		// Two homework posts and one class notice for class 101 should show as +2 and +1.
		for (String kind : new String[] { "homework", "homework", "classInform" }) {
			JSONObject post = new JSONObject().put("senduid", "1").put("classid", "101").put("title", "t").put("content", "c");
			HttpRequestUtil.postRequest(Globals.DOMAIN + "index.php?r=webInterface/publish", new JSONObject().put(kind, post));
		}
		// create and then startCommand(flags 0, startId 1) run the service as a start would.
		Robolectric.buildService(NewNotifyService.class, service).create().startCommand(0, 1);
		// the reminder thread's first poll comes after its 60 s sleep
		long until = System.currentTimeMillis() + 75000;
		TextView homeworkMark = (TextView) main.findViewById(R.id.homework_mark);
		while (!"+2".equals(homeworkMark.getText().toString()) && System.currentTimeMillis() < until) {
			settle();
		}
		assertEquals("+2", homeworkMark.getText().toString());
		assertEquals("+1", ((TextView) main.findViewById(R.id.notice_mark)).getText().toString());
		// The stored count of notice notifications is also 1.
		assertEquals(1, app.getSharedPreferences("message_mark", 0).getInt("notice_notif_mark", 0));
		// The newest notification is the notice's, and it opens the notice list for student 1.
		Intent open = opens(lastNotification());
		assertEquals(NoticeListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("studentid"));
	}

	@Test
	public void leavingTheFenceAlertsOnceAndARemovedFenceNever() throws Exception {
		loginParent();
		appRunning();
		Robolectric.buildService(NewNotifyService.class).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fence added and removed before any poll must produce no alert.
		fence("add", FAR_LAT);
		fence("remove", 0);
		pollFence();
		assertNull(lastNotification());

		// The fence centred at FAR_LAT leaves the child at LAT outside, so this poll alerts.
		fence("add", FAR_LAT);
		pollFence();
		Notification n = lastNotification();
		assertEquals("您的孩子已经走出电子围栏。", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = opens(n);
		assertEquals(FenceManagerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("studentid"));
		assertEquals("860000000000001", open.getStringExtra("imei"));
		// The saved fence entry records the position seen at this poll in preLat.
		JSONObject saved = new JSONArray(app.getSharedPreferences("fenceinfo", 0).getString("fenceinfo", "")).getJSONObject(0);
		assertEquals(LAT, saved.getDouble("preLat"), 1e-9);

		// With the child still outside, a second poll posts nothing: the alert comes only on
		// crossing the edge.
		nm.cancelAll();
		pollFence();
		assertNull(lastNotification());
	}

	@Test
	public void enteringASavedFenceAlertsThroughLoginWhenTheAppIsNotRunning() throws Exception {
		loginParent();
		// a child whose record has no watch field is passed over
		JSONArray students = new JSONArray(UtilsSP.get(app, "studentsinfo", "").toString());
		// Prepends a record with id 9 and no watch field ahead of the real child; the service must
		// skip it and still check student 1.
		UtilsSP.put(app, "studentsinfo", new JSONArray().put(new JSONObject().put("id", "9").put("name", "无表")).put(students.get(0)).toString());
		// Previous position outside at FAR_LAT, centre at LAT: the seeded current position is
		// inside, so the poll reports entering.
		JSONObject saved = new JSONObject().put("studentid", "1").put("center_lat", LAT).put("center_lng", LNG).put("radius", 300)
				.put("preLat", FAR_LAT).put("preLng", LNG);
		app.getSharedPreferences("fenceinfo", 0).edit().putString("fenceinfo", new JSONArray().put(saved).toString()).commit();
		Robolectric.buildService(NewNotifyService.class).create();
		pollFence();
		Notification n = lastNotification();
		assertEquals("您的孩子已经进入电子围栏。", n.extras.getString(Notification.EXTRA_TEXT));
		// appRunning() was not called, so the notification opens the login screen.
		assertEquals(LoginActivity.class.getName(), opens(n).getComponent().getClassName());

		fence("remove", 0);
		// Removing student 1's fence empties the saved list to "[]".
		assertEquals("[]", app.getSharedPreferences("fenceinfo", 0).getString("fenceinfo", ""));
	}

	@Test
	public void fenceBroadcastDoesNotWaitForAPollInProgress() throws Exception {
		loginParent();
		NewNotifyService service = Robolectric.buildService(NewNotifyService.class).create().get();
		// The same lock the fence thread holds during its position requests.
		java.util.concurrent.locks.ReentrantLock lock = ReflectionHelpers.getField(service, "reentrantLock");
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		Thread poll = new Thread(() -> {
			lock.lock(); // as the fence thread holds it through its position requests
			held.countDown();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			lock.unlock();
		});
		poll.start();
		// Waits until the helper thread really holds the lock.
		held.await();
		long start = System.currentTimeMillis();
		fence("add", FAR_LAT);
		// The broadcast must return in under 2 s while the lock is held for 3 s, so it did not
		// wait for the lock.
		assertTrue(System.currentTimeMillis() - start < 2000);
		poll.join();
	}

	@Test
	public void stoppedServicesEndTheirPollingThreads() throws Exception {
		loginParent();
		ServiceController<NewNotifyService> notify = Robolectric.buildService(NewNotifyService.class).create();
		ServiceController<AttendanceService> attendance = Robolectric.buildService(AttendanceService.class).create();
		// Six threads in all: two from the reminder service and four from the attendance service.
		Thread[] threads = { thread(NewNotifyService.class, "AllNotification"), thread(NewNotifyService.class, "BDNOticeThread"),
				thread(AttendanceService.class, "MyThread"), thread(AttendanceService.class, "HomeWorkInformThread"),
				thread(AttendanceService.class, "NoticeInformThread"), thread(AttendanceService.class, "BDNOticeThread") };
		notify.destroy();
		attendance.destroy();
		for (Thread t : threads) {
			t.interrupt(); // ends its sleep as its period would
			t.join(5000);
			// Each thread must have ended within 5 s of its wake after the service was destroyed.
			assertTrue(t.getClass().getName(), !t.isAlive());
		}
	}

	@Test
	public void attendanceServiceAlertsWhenTheChildEntersASavedFence() throws Exception {
		loginParent();
		appRunning();
		JSONObject saved = new JSONObject().put("studentid", "1").put("center_lat", LAT).put("center_lng", LNG).put("radius", 300)
				.put("preLat", FAR_LAT).put("preLng", LNG);
		app.getSharedPreferences("fenceinfo", 0).edit().putString("fenceinfo", new JSONArray().put(saved).toString()).commit();
		Robolectric.buildService(AttendanceService.class).create();
		pollFence(AttendanceService.class);
		Notification n = lastNotification();
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).endsWith("您的孩子进入电子围栏"));
		assertEquals("1", opens(n).getStringExtra("studentid"));
	}

	@Test
	public void socketRelayBroadcastsWhatAClientSends() throws Exception {
		ServiceController<AttendanceSocketService> relay = Robolectric.buildService(AttendanceSocketService.class).create();
		// The relay listens on port 6661; this ASCII message is sent and the connection closed at
		// once.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 6661)) {
			s.getOutputStream().write("1001,1".getBytes(StandardCharsets.US_ASCII));
		}
		// relayed looks for a broadcast with the relay's action and the text in its "str" extra.
		waitFor(() -> relayed("1001,1"));
		// a client that keeps its connection open holds up no other, and UTF-8 text arrives whole
		try (Socket open = new Socket(InetAddress.getLoopbackAddress(), 6661);
				Socket s = new Socket(InetAddress.getLoopbackAddress(), 6661)) {
			s.getOutputStream().write("1002,1,张小明".getBytes(StandardCharsets.UTF_8));
			// Shutting down output ends the stream, so the relay can read the whole UTF-8 message
			// while the other connection stays open and idle.
			s.shutdownOutput();
			waitFor(() -> relayed("1002,1,张小明"));
		}
		relay.destroy();
		waitFor(BackgroundServicesTest::relayPortFree); // a stopped relay frees its port (the accept thread lets it go on waking)
	}

	/** No one listens on the relay's port any more (its closed connections may still wait out TIME_WAIT there). */
	private static boolean relayPortFree() {
		// Reuse-address lets the bind succeed despite closed connections in TIME_WAIT, so it fails
		// only while a listener still holds the port.
		try (ServerSocket again = new ServerSocket()) {
			again.setReuseAddress(true);
			again.bind(new InetSocketAddress(6661));
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private boolean relayed(String text) {
		// Any broadcast with the relay's action whose "str" extra equals the text counts.
		return shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.jone.receiver".equals(i.getAction()) && text.equals(i.getStringExtra("str")));
	}
}
