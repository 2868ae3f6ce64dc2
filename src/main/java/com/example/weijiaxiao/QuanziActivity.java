/*
 * Lists the user's chat circles in three tabs that a radio group switches: chat, friends and
 * classes. After a token check, the groups come from the application object, and their count
 * decides how friends are reached. With one group they are listed directly; otherwise the user
 * picks a class first. Each item listener indexes back into group_Friends by position and opens a
 * private chat, a group chat or one class's friend list. The create label passes the first group's
 * friends to the discussion member picker. Every listener relies on group_Friends having been set
 * in onCreate.
 */
package com.example.weijiaxiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.adapter.ChatFriendsAdapter;
import com.example.adapter.ChatSelectClassAdapter;
import com.example.base.Friend;
import com.example.base.GroupFriends;
import com.example.util.WjxApp;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuanziActivity extends FragmentActivity {
	
	private TextView title_content;
	private ImageView setting_Image;
	public ListView classFriendsListView,friendListView,classGroupListView;
	/**
	 * Each group with its friends, read from WjxApp in onCreate; every adapter and listener here
	 * uses this same list, so positions in the views match indexes in it.
	 */
	private List<GroupFriends> group_Friends;
	private Context mContext;
	public TextView created_tv;
    private RadioGroup main_radiogroup;  
    private RadioButton tab_icon_chat,tab_icon_class,tab_icon_friend; 
    private HashMap<String, String> class_list = new HashMap<String, String>();
    private TabHost tabhost;
    private WjxApp mApp;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (WjxApp) getApplication();
        // A null token sends the user to LoginActivity and closes this screen.
        if(mApp.getToken() == null){
	 		Intent it = new Intent(this,LoginActivity.class);
	 		startActivity(it);
	 		finish();
		}
        setContentView(R.layout.quanzi);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        mContext = this;
        
        // size() is called on this list below, so getGroup_Friends() is expected to return a list,
        // possibly an empty one.
        group_Friends = mApp.getGroup_Friends();
		title_content = (TextView) findViewById(R.id.title_content);
 		setting_Image = (ImageView) findViewById(R.id.talk_setting);
 		// INVISIBLE rather than GONE, so the icon keeps its space in the title bar.
 		setting_Image.setVisibility(View.INVISIBLE);
 		
 		created_tv = (TextView) findViewById(R.id.createD);
 		created_tv.setOnClickListener(createdListener);
 		
		ImageView imageView = (ImageView) findViewById(R.id.goBack);
		imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuanziActivity) mContext).finish();
            }
        });
 		friendListView = (ListView) findViewById(R.id.friend_list);
		classFriendsListView = (ListView) findViewById(R.id.chat_class_select);
		classGroupListView = (ListView) findViewById(R.id.chat_class_select2);
		
		main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);  
		tab_icon_chat = (RadioButton) findViewById(R.id.tab_chat);
		tab_icon_friend = (RadioButton) findViewById(R.id.tab_friends);
		tab_icon_class = (RadioButton) findViewById(R.id.tab_classes);
		
        tabhost = (TabHost) findViewById(R.id.chat_tabhost);
        //在下面才可以调用TabHost的addTab（）方法
        tabhost.setup(); 
        // Tab indexes follow the order of addTab: 0 shows view1, 1 shows view2 and 2 shows view3;
        // the radio group listener selects tabs by these indexes.
        tabhost.addTab(tabhost.newTabSpec("tag1")
				.setIndicator("0")
				.setContent(R.id.view1));
		tabhost.addTab(tabhost.newTabSpec("tag2")
				.setIndicator("1")
				.setContent(R.id.view2));
		tabhost.addTab(tabhost.newTabSpec("tag3")
				.setIndicator("2")
				.setContent(R.id.view3));
		
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {                     
			@Override  
			public void onCheckedChanged(RadioGroup group, int checkedId) {  
				// Each button selects a tab by index and sets the title to match; any other id
				// leaves both tab and title unchanged.
				switch (checkedId) {  
					case R.id.tab_chat:  
						tabhost.setCurrentTab(0);
						title_content.setText(QuanziActivity.this.getResources().getString(R.string.app_name));
						break;  
					case R.id.tab_friends:  
						tabhost.setCurrentTab(1);  
						title_content.setText("我的好友");
						break;  
					case R.id.tab_classes:  
						tabhost.setCurrentTab(2);
						title_content.setText("我的班级");
						break;  
				}  
			}  
		});
        // With exactly one group, its friends are listed directly and the discussion button is
        // shown. Otherwise, including an empty list, classes are listed first and friends are
        // reached by picking a class. classGroupListView always gets an adapter built with 0, and
        // classFriendsListView gets one built with 1.
        if(group_Friends.size()==1){
			GroupFriends groupFriend = group_Friends.get(0);
			friendListView.setVisibility(View.VISIBLE);
			created_tv.setVisibility(View.VISIBLE);
			classFriendsListView.setVisibility(View.GONE);
			// Only the first group's friends are shown, matching selectFriendListener and
			// createdListener, which also read index 0.
			ChatFriendsAdapter mAdapter = new ChatFriendsAdapter(mContext, R.layout.chat_friends_item, groupFriend.getFriends());
			friendListView.setAdapter(mAdapter);
			friendListView.setOnItemClickListener(selectFriendListener);
			
			ChatSelectClassAdapter adapter = new ChatSelectClassAdapter(mContext, R.layout.chat_select_class, group_Friends,0);
			classGroupListView.setAdapter(adapter);
			classGroupListView.setOnItemClickListener(classGroupListener);
		}else{
			friendListView.setVisibility(View.GONE);
			created_tv.setVisibility(View.GONE);
			classFriendsListView.setVisibility(View.VISIBLE);
			
			ChatSelectClassAdapter adapter = new ChatSelectClassAdapter(mContext, R.layout.chat_select_class, group_Friends,1);
			classFriendsListView.setAdapter(adapter);
			classFriendsListView.setOnItemClickListener(classFriendsListener);
			
			ChatSelectClassAdapter adapter1 = new ChatSelectClassAdapter(mContext, R.layout.chat_select_class, group_Friends,0);
			classGroupListView.setAdapter(adapter1);
			classGroupListView.setOnItemClickListener(classGroupListener);
		}
    }
	
	//选择群中好友时进入聊天窗口
	AdapterView.OnItemClickListener selectFriendListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the friends of group 0, the list the friendListView adapter was
			// given; this listener is attached only when there is exactly one group.
			Friend mFriend = group_Friends.get(0).getFriends().get(position);
			String friendId = mFriend.getfId();
			String name = mFriend.getfName();
			RongIM.getInstance().startPrivateChat(mContext, friendId, name);
		}
		
	};
	
	//点击按钮创建讨论组
	View.OnClickListener createdListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Always group 0, matching the only case in which the create label is visible: exactly
			// one group.
			ArrayList<Friend> groupList = group_Friends.get(0).getFriends();
			Intent it = new Intent(QuanziActivity.this,RCDiscussMemberSelectActivity.class);
			it.putParcelableArrayListExtra("friends", groupList);
			//它接受的参数是ArrayList<? extends Parcelable>类型的字段，而Friend是实现了Parcelable接口
			//不过这里必须保证ArrayList里面装的是实现了Parcelable的Friend对象
			startActivity(it);
		}
	};

	//选择班级时显示班级中好友
	AdapterView.OnItemClickListener classFriendsListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes group_Friends, the same list given to classFriendsListView's adapter.
			// RCFriendListActivity reads the whole group back under "groupfriends".
			GroupFriends groupFriend = group_Friends.get(position);
			Intent it = new Intent();
			it.putExtra("groupfriends", groupFriend);
			it.setClass(QuanziActivity.this, RCFriendListActivity.class);
			startActivity(it);
		}
	};
    //选择班级群时
	AdapterView.OnItemClickListener classGroupListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// classGroupListView's adapter also wraps group_Friends, so position picks the group
			// whose chat opens.
			GroupFriends groupFriend = group_Friends.get(position);
			RongIM.getInstance().startGroupChat(mContext, groupFriend.getGroupid(), groupFriend.getGroupname());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Fills the options menu from de_conversation_menu; returning the superclass result leaves
		// the decision on showing the menu to it.
		getMenuInflater().inflate(R.menu.de_conversation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
