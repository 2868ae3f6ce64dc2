/*
 * Shared key names for a state value and its message.
 */
package com.example.util;

public class MessageState {

	public static final String STATE = "state";
	public static final String MSG = "state_msg";
}
