/*
 * Shows the settings of one chat. The title comes from the extra "title" and the targetId from the
 * opening URI's query. Only for a discussion is the add-member row shown. Pressing it gathers the
 * friends of all class groups in WjxApp, once per friend id, and opens
 * RCDiscussMemberSelectActivity in add mode with them, the targetId and the title.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.base.Friend;
import com.example.base.GroupFriends;
import com.example.util.WjxApp;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话设置：由 RCConversationActivity 以 demo://<包名>/conversationSetting/<类型>?targetId=&targetIds=
 * 打开，extra "title" 和 "mConversationType"；讨论组可添加成员。
 */
public class ConversationSettingActivity extends MyActivity {

	/**
	 * RCDiscussMemberSelectActivity 添加成员后用它关闭本界面
	 */
	public static ConversationSettingActivity conversationSettingActivity_Instace = null;

	private String title;
	private String targetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on each create, so the field refers to the newest instance.
		conversationSettingActivity_Instace = this;
		setContentView(R.layout.activity_conversation_setting);

		Intent it = getIntent();
		title = it.getStringExtra("title");
		// The target id is read from the URI query, not from an extra.
		targetId = it.getData().getQueryParameter("targetId");
		((TextView) findViewById(R.id.title_content)).setText(title);

		Conversation.ConversationType type = (Conversation.ConversationType) it.getSerializableExtra("mConversationType");
		// 只有讨论组可以添加成员
		if (type == Conversation.ConversationType.DISCUSSION) {
			findViewById(R.id.add_discuss_member).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加讨论组成员：可选的是班级群中的好友
	 */
	public void onAddMemberClick(View view) {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		Map<String, Boolean> added = new HashMap<String, Boolean>();
		WjxApp myApp = (WjxApp) getApplication();
		// With no groups loaded, the selection screen receives an empty list.
		if (myApp.getGroup_Friends() != null) {
			for (GroupFriends group : myApp.getGroup_Friends()) {
				for (Friend friend : group.getFriends()) {
					// The first group that lists a friend id decides which Friend object is passed
					// on.
					if (!added.containsKey(friend.getfId())) {
						added.put(friend.getfId(), true);
						friends.add(friend);
					}
				}
			}
		}
		Intent it = new Intent(this, RCDiscussMemberSelectActivity.class);
		it.putParcelableArrayListExtra("friends", friends);
		it.putExtra("isAdd", true);
		it.putExtra("targetId", targetId);
		it.putExtra("title", title);
		startActivity(it);
	}

	public void onGoBackClick(View view) {
		finish();
	}
}
