package com.example.base;

/**
 * A server reply of the form {state, state_msg} (keys in MessageState).
 */
public class ServerMessageState {
	private int state;
	private String message;

	public ServerMessageState(int state, String message) {
		super();
		this.state = state;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
