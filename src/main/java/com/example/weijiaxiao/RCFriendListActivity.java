/*
 * Lists the friends of one class group, passed in as the "groupfriends" Parcelable extra. Tapping
 * a friend records "privateChat" as talkType in the "talk_info" preferences and then opens a
 * private chat. The create label hands the whole friend list to RCDiscussMemberSelectActivity to
 * start a new discussion. Both listeners read groupFriend, which onCreate sets before either can
 * fire.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.ChatFriendsAdapter;
import com.example.base.Friend;
import com.example.base.GroupFriends;

import io.rong.imkit.RongIM;

public class RCFriendListActivity extends Activity {

	private GroupFriends groupFriend;
	private SharedPreferences talk_sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_activity_friend_list);
		Intent it = getIntent();
		// getParcelableExtra returns null when the extra is absent, and getFriends() is called on
		// the result on the next lines.
		groupFriend = it.getParcelableExtra("groupfriends");
		
		ListView listView = (ListView) findViewById(R.id.friend_list);
		ChatFriendsAdapter mAdapter = new ChatFriendsAdapter(this, R.layout.chat_friends_item, groupFriend.getFriends());
		listView.setOnItemClickListener(selectFriendListener);
		listView.setAdapter(mAdapter);
		
		TextView createD = (TextView) findViewById(R.id.createD);
    	createD.setOnClickListener(createdListener);
    	
    	ImageView setting = (ImageView) findViewById(R.id.talk_setting);
 		setting.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 返回主窗口
	 */
	public void onGoBackClick(View v){
		this.finish();
	}
	//选择群中好友时进入聊天窗口
	AdapterView.OnItemClickListener selectFriendListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the same friends list that was given to the adapter.
			Friend mFriend = groupFriend.getFriends().get(position);
			String friendId = mFriend.getfId();
			String name = mFriend.getfName();
			
			talk_sharedPreferences = RCFriendListActivity.this.getSharedPreferences("talk_info", MODE_PRIVATE);
    		SharedPreferences.Editor editor = talk_sharedPreferences.edit();
            editor.putString("talkType", "privateChat");
            // commit() writes to storage synchronously, so the value is saved before the chat
            // starts.
            editor.commit();
			RongIM.getInstance().startPrivateChat(RCFriendListActivity.this, friendId, name);
		}
	};

	//点击按钮创建讨论组
	View.OnClickListener createdListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent it = new Intent(RCFriendListActivity.this,RCDiscussMemberSelectActivity.class);
			// No "isAdd" extra is passed, so the picker takes its false default and creates a new
			// discussion.
			it.putParcelableArrayListExtra("friends", groupFriend.getFriends());
			startActivity(it);
		}
	};
}
