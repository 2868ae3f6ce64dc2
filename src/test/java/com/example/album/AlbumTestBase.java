package com.example.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.ServerTestBase;
import com.example.util.WjxApp;
import com.example.weijiaxiao.LoginActivity;

import schoolserver.SchoolServer;

/** Logs in through LoginActivity as a user does; the screens under test are then started as their callers start them. */
abstract class AlbumTestBase extends ServerTestBase {

	/** Each test starts from the seeded data, as the tests post, delete and invite. */
	@Before
	public void freshServer() throws Exception {
		SchoolServer.start();
	}

	/** Logs in (a teacher after the parent/teacher switch) and returns the intent of the main screen the login opens. */
	static Intent login(String mobile, boolean teacher) {
		typeLogin(mobile, "123456", teacher);
		Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = nextStarted()) != null || gradeChoice() != null);
		if (next[0] == null) {
			shadowOf(gradeChoice()).clickOnItem(1);
			gradeChoice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> next[0] != null || (next[0] = nextStarted()) != null);
		}
		if (teacher) {
			waitFor(() -> app().getClassList() != null);
		}
		return next[0];
	}

	/** The edition choice a parent with a preschool and a primary child gets at login. */
	private static AlertDialog gradeChoice() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && shadowOf(d).getItems() != null ? d : null;
	}

	static WjxApp app() {
		return (WjxApp) RuntimeEnvironment.getApplication();
	}

	/** Starts the screen of the next started intent, which must be of the given class. */
	static <T extends Activity> T follow(Class<T> expected) {
		Intent next = nextStarted();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
