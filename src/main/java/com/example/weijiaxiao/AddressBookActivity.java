/*
 * Shows a contact list built from the class groups held in WjxApp. If the groups are already
 * loaded, the list is filled at once; otherwise GetFriendsTask is started and the list is filled
 * when onTaskCompleted reports GET_FRIENDS. The row maps are shared with the SimpleAdapter, so
 * showContacts rebuilds them in place and then notifies the adapter. Contacts are kept once per
 * friend id, and that id is the number shown and dialed.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.base.Friend;
import com.example.base.GroupFriends;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetFriendsTask;
import com.example.util.Globals;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：家长看孩子所在班级的联系人（extra "position" 为孩子在学生列表中的序号），
 * 老师看自己所有班级的联系人；点击一行拨打该号码。
 */
public class AddressBookActivity extends MyActivity implements OnTaskCompletedListener {

	private WjxApp myApp;
	/**
	 * Backs the adapter directly, so it must be cleared and refilled in place, never replaced by a
	 * new list.
	 */
	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		myApp = (WjxApp) getApplication();
		((TextView) findViewById(R.id.title_content)).setText("通讯录");

		ListView listView = (ListView) findViewById(R.id.address_book_lv);
		// The keys "name" and "mobile" of each row map feed the two text views of the row layout,
		// in that order.
		adapter = new SimpleAdapter(this, contacts, R.layout.list_item_address_book,
				new String[] { "name", "mobile" }, new int[] { R.id.address_book_name, R.id.address_book_mobile });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 拨打联系人电话
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacts.get(position).get("mobile")));
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				startActivity(it);
			}
		});

		// 班级好友已在内存中则直接显示，否则按班级列表向服务器获取
		if (myApp.getGroup_Friends() != null) {
			showContacts();
		} else if (myApp.getRenk_classList() == null) {
			// With no friends loaded and no class list there is nothing to ask the server for, so
			// only a toast is shown and the list stays empty.
			UtilsToast.showShortToast(this, "班级为空");
		} else {
			// The task gets this activity as its listener and answers through onTaskCompleted.
			new GetFriendsTask(myApp, this, this).execute();
		}
	}

	/**
	 * 列出联系人：有 position 时只列该孩子所在班级，否则列出全部班级；同一号码只列一次
	 */
	private void showContacts() {
		String groupId = null;
		if (getIntent().hasExtra("position")) {
			// The index must lie within the student list. The default 0 is never used, because the
			// extra was checked first.
			Map<String, String> student = myApp.getStudentList().get(getIntent().getIntExtra("position", 0));
			// GetFriendsTask 以 "<host>_<classid>" 作为班级群的 id
			groupId = Uri.parse(Globals.DOMAIN).getHost() + "_" + student.get("classid");
		}
		contacts.clear();
		// Keyed by friend id, so a friend in two class groups is listed once, under the first
		// group that holds them.
		Map<String, Boolean> added = new HashMap<String, Boolean>();
		for (GroupFriends group : myApp.getGroup_Friends()) {
			// With a groupId, every group except the child's class is skipped; without one, all
			// groups are listed.
			if (groupId != null && !groupId.equals(group.getGroupid())) {
				continue;
			}
			for (Friend friend : group.getFriends()) {
				if (added.containsKey(friend.getfId())) {
					continue;
				}
				added.put(friend.getfId(), true);
				Map<String, String> contact = new HashMap<String, String>();
				contact.put("name", friend.getfName());
				contact.put("mobile", friend.getfId());
				contacts.add(contact);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTaskCompleted(int taskResult, String query) {
		// Other task results are ignored.
		switch (taskResult) {
		case Globals.TaskCompeleteAction.GET_FRIENDS:
			showContacts();
			break;
		}
	}

	public void onGoBackClick(View view) {
		finish();
	}
}
