/*
 * Stand-in for the RongCloud IM kit, a chat cloud and its sign-in. connect answers onSuccess for a
 * non-empty token (the user id is derived from the token) and onTokenIncorrect for an empty one,
 * posted on the main looper, and reports CONNECTED or TOKEN_INCORRECT to the client's connection
 * status listener. start*Chat opens the app's conversation screen with the VIEW intent
 * rong://<package>/conversation/<type>?targetId=..&title=.. that the manifest routes to
 * RCConversationActivity. The unread-count listener and the location provider are kept; the chat
 * side calls them through reportUnreadCount and getLocationProvider.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

public class RongIM {

	private static RongIM instance;
	private static Context appContext;
	private static LocationProvider locationProvider;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnReceiveUnreadCountChangedListener unreadListener;

	private RongIM() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		getInstance();
	}

	public static synchronized RongIM getInstance() {
		if (instance == null) {
			instance = new RongIM();
		}
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				RongIMClient client = RongIMClient.getInstance();
				if (TextUtils.isEmpty(token)) {
					client.reportConnectionStatus(
							RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
					callback.onTokenIncorrect();
				} else {
					client.reportConnectionStatus(
							RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
					callback.onSuccess(UUID.nameUUIDFromBytes(
							token.getBytes(StandardCharsets.UTF_8)).toString());
				}
			}
		});
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	/** The provider the chat asks for a place to send, or null. */
	public static LocationProvider getLocationProvider() {
		return locationProvider;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startGroupChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
	}

	public void startDiscussionChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.DISCUSSION, targetId, title);
	}

	private void startConversation(Context context, Conversation.ConversationType type,
			String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Keeps the listener that hears the unread count of conversations of these types. */
	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... types) {
		unreadListener = listener;
	}

	/** The chat side reports a new unread count to the kept listener. */
	public void reportUnreadCount(int count) {
		if (unreadListener != null) {
			unreadListener.onMessageIncreased(count);
		}
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	/** Picks a place when the user wants to send a location in a chat. */
	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		/** Where the picked place, or the reason there is none, goes back to the chat. */
		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String message);
		}
	}
}
