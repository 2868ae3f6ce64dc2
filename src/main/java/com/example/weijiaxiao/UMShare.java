package com.example.weijiaxiao;

import android.content.Context;
import android.text.TextUtils;

import com.example.util.WjxApp;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a title, a content and a link through the Umeng share service. Made without them (the
 * floating share button), it shares the app: its name and the share link that login gave.
 */
public class UMShare {

	private Context mContext;
	private UMSocialService mController;
	private String title;
	private String content;
	private String url;

	public UMShare(Context context, UMSocialService controller) {
		this(context, controller, context.getString(R.string.app_name), null,
				((WjxApp) context.getApplicationContext()).getShareUrl());
	}

	public UMShare(Context context, UMSocialService controller, String title, String content,
			String url) {
		this.mContext = context;
		this.mController = controller;
		this.title = title;
		this.content = content;
		this.url = url;
	}

	/**
	 * 设置分享内容并打开分享面板：标题、内容、链接各占一行，空的不写
	 */
	public void ShareContent() {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { title, content, url }) {
			if (!TextUtils.isEmpty(part)) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(part);
			}
		}
		mController.setShareContent(text.toString());
		mController.openShare(mContext);
	}
}
