/*
 * Stand-in for the RongCloud IM client, a chat cloud. Discussions are kept in memory: creating one
 * gives it a new unique id and its members, adding members adds them to the kept list. Answers are
 * posted on the main looper, as the cloud's would arrive. The connection status listener is kept
 * and hears the connection changes reported to reportConnectionStatus.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {

	private static RongIMClient instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, List<String>> discussions = new HashMap<String, List<String>>();
	private ConnectionStatusListener connectionStatusListener;

	private RongIMClient() {
	}

	public static synchronized RongIMClient getInstance() {
		if (instance == null) {
			instance = new RongIMClient();
		}
		return instance;
	}

	public void createDiscussion(String name, List<String> userIds,
			final CreateDiscussionCallback callback) {
		final String id = UUID.randomUUID().toString();
		synchronized (discussions) {
			discussions.put(id, new ArrayList<String>(userIds));
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(id);
			}
		});
	}

	/**
	 * Adds the users to the discussion's members. A discussion this process has not seen (made in
	 * an earlier run) starts its kept list with them.
	 */
	public void addMemberToDiscussion(String discussionId, List<String> userIds,
			final OperationCallback callback) {
		synchronized (discussions) {
			List<String> members = discussions.get(discussionId);
			if (members == null) {
				members = new ArrayList<String>();
				discussions.put(discussionId, members);
			}
			for (String userId : userIds) {
				if (!members.contains(userId)) {
					members.add(userId);
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/** The members kept for a discussion, or null if it is unknown here. */
	public List<String> getDiscussionMembers(String discussionId) {
		synchronized (discussions) {
			List<String> members = discussions.get(discussionId);
			return members == null ? null : new ArrayList<String>(members);
		}
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	/**
	 * The cloud reports a change of the connection (RongIM.connect reports CONNECTED or
	 * TOKEN_INCORRECT; the chat side reports a sign-in elsewhere) to the kept listener.
	 */
	public void reportConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(status);
		}
	}

	/** Why a call failed. The stand-in cloud fails no call, so it gives no code. */
	public enum ErrorCode {
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			CONNECTED, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT
		}
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class CreateDiscussionCallback {
		public abstract void onSuccess(String discussionId);

		public abstract void onError(ErrorCode errorCode);
	}
}
