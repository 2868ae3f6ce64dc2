/*
 * Stand-in for the RongCloud IM library's Conversation, here only for its ConversationType.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	/**
	 * The kinds of conversation. getName() is the lower-case name used as the last path segment
	 * of a conversation URI (RCConversationActivity upper-cases it back with valueOf). An enum, so
	 * Serializable and not Parcelable.
	 */
	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}
}
