package com.example.util;

import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * App-wide chat events besides the unread count, which the main screens listen to themselves.
 * It follows the chat connection: when the account is signed in on another device or its token
 * is refused, the cached token in WjxApp is cleared, so the main screens' initRongIM fetches a new
 * one instead of reconnecting with the dead one, and the user is told once.
 */
public class RongCloudEvent implements RongIMClient.ConnectionStatusListener {

	private static RongCloudEvent mRongCloudInstance;

	private final WjxApp myApp;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private RongCloudEvent(WjxApp app) {
		this.myApp = app;
	}

	/**
	 * Makes the instance once; later calls keep it.
	 */
	public static void init(WjxApp app) {
		if (mRongCloudInstance == null) {
			synchronized (RongCloudEvent.class) {
				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(app);
				}
			}
		}
	}

	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * Registers this as the chat client's connection listener.
	 */
	public void setOtherListener() {
		RongIM.getInstance().getRongIMClient().setConnectionStatusListener(this);
	}

	@Override
	public void onChanged(final ConnectionStatus status) {
		// The chat client may report from its own thread; WjxApp and toasts are used on the main
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (status) {
				case KICKED_OFFLINE_BY_OTHER_CLIENT:
					myApp.setToken("");
					UtilsToast.showLongToast(myApp, "您的账号已在其他设备登录，聊天已断开");
					break;
				case TOKEN_INCORRECT:
					myApp.setToken("");
					break;
				default:
					break;
				}
			}
		});
	}
}
