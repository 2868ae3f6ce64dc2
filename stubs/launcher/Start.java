/*
 * Stand-in for the phone that hosts the app: the launcher and the screen. It starts the school
 * server replacement, runs the app in Robolectric as the launcher would (AppStartupActivity, then
 * each screen the app starts), lets a person's taps through (the guide's last page; the login form
 * when start.mobile and start.password are given) and leaves a PNG of each screen it reaches under
 * target/screens/. The host's part only: no assertions, no job logic.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.example.weijiaxiao.AppStartupActivity;
import com.example.weijiaxiao.R;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) throws Exception {
		schoolserver.SchoolServer.start();
		Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		schoolserver.SchoolServer.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private int shot = 0;

	@Test
	public void run() throws Exception {
		Activity current = Robolectric.buildActivity(AppStartupActivity.class).setup().get();
		for (int i = 0; i < 8 && current != null; i++) {
			settle(current);
			screenshot(current);
			userStep(current);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				// the splash waits before it moves on
				shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/** What a person does on a screen: leaves the guide from its last page, fills and sends the login form when given. */
	private void userStep(Activity a) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.welcome_pager);
		if (pager != null) {
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			settle(a);
			screenshot(a);
			a.findViewById(R.id.welcome_start_btn).performClick();
		}
		String mobile = System.getProperty("start.mobile"), password = System.getProperty("start.password");
		if (a.findViewById(R.id.psw) != null && mobile != null && !mobile.isEmpty() && password != null) {
			if ("teacher".equals(System.getProperty("start.role"))) {
				a.findViewById(R.id.login_switch1).performClick();
			}
			((EditText) a.findViewById(R.id.mobile)).setText(mobile);
			((EditText) a.findViewById(R.id.psw)).setText(password);
			View protocol = a.findViewById(R.id.protocal_tv);
			if (protocol.getVisibility() == View.VISIBLE && !((TextView) protocol).getText().toString().startsWith("已")) {
				protocol.performClick();
				settle(a);
				android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
				d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
				// the dialog's button hands its click to the main looper: let it run before logging in
				settle(a);
			}
			a.findViewById(R.id.login_btn).performClick();
			for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
				settle(a);
			}
		}
	}

	/** Lets the main looper and the app's background tasks run a while. */
	private void settle(Activity a) throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void screenshot(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}
