/*
 * Stand-in for the Umeng share SDK's UMSocialService. Sharing is handed on to Android: openShare
 * starts the ACTION_SEND chooser with the share content as plain text. No platform sign-in (SSO)
 * is rebuilt, so none is ever pending.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

	private final String descriptor;
	private final Config config = new Config();
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Opens the system share chooser for the share content. */
	public void openShare(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	@Override
	public String toString() {
		return "UMSocialService(" + descriptor + ")";
	}

	public static class Config {

		/**
		 * The handler of the SSO sign-in waiting for this activity result: none, as the stand-in
		 * starts no sign-in.
		 */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
