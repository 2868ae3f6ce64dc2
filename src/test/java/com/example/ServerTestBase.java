package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.example.util.UtilsSP;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.R;

import schoolserver.SchoolServer;

/** Runs the app's screens against the school server replacement, started fresh for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		SchoolServer.start();
	}

	@AfterClass
	public static void stopServer() {
		SchoolServer.stop();
	}

	/** Lets the main looper and the background tasks (real HTTP) run until the main looper stays idle. */
	protected static void settle() {
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and waits for the background tasks until the condition holds (10 s at most). */
	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		org.junit.Assert.assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Opens the login screen with the protocol agreed (as its dialog stores it), types the account and taps 登录. */
	protected static LoginActivity typeLogin(String mobile, String password, boolean teacher) {
		UtilsSP.put(RuntimeEnvironment.getApplication(), "has_protocol", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		if (teacher) {
			login.findViewById(R.id.login_switch1).performClick();
		}
		((EditText) login.findViewById(R.id.mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.psw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Keeps the AsyncTasks started from now on from running until letGo. */
	protected static List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held tasks (each on its own thread) and lets later ones run as usual. */
	protected static void letGo(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held) {
			new Thread(r).start();
		}
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen an intent names, as the system would, and lets it load. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
