package com.example.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.example.ServerTestBase;
import com.example.util.WjxApp;
import com.example.weijiaxiao.LoginActivity;

import schoolserver.SchoolServer;

/** Logs in through LoginActivity as a user does, and starts the screens the app starts. */
abstract class LoginTestBase extends ServerTestBase {

	static WjxApp app() {
		return (WjxApp) RuntimeEnvironment.getApplication();
	}

	/** Logs in and answers the intent of the screen the login opens. */
	static Intent login(String mobile, String password, boolean teacher) {
		typeLogin(mobile, password, teacher);
		return started();
	}

	/** Waits for the next screen the app starts and answers its intent. */
	static Intent started() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return nextStarted();
	}

	static String target(Intent it) {
		String name = it.getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** Live data of the school server replacement's store, for tests that set up what the seed does not hold. */
	@SuppressWarnings("unchecked")
	static <T> T serverData(String name) throws Exception {
		java.lang.reflect.Field f = schoolserver.Store.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(SchoolServer.store());
	}
}
