/*
 * Robolectric tests that drive the chat features from a logged-in main screen: the unread badge,
 * the circle screen's friend and class lists, discussions and their settings, the conversation
 * list and input screens, picking a location on the map, and what happens without a token. Each
 * test logs in through the helpers, which wait for the screen the login starts. Each next activity
 * is then built from the intent the previous one started, so screens open in the order a user
 * reaches them. freshChatState runs before every test, so connection events from one test cannot
 * reach listeners left by another.
 */
package com.example.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.example.ServerTestBase;
import com.example.base.GroupFriends;
import com.example.util.RongCloudEvent;
import com.example.util.WjxApp;
import com.example.weijiaxiao.BaiduMapActivity;
import com.example.weijiaxiao.ConversationSettingActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.Main1Activity;
import com.example.weijiaxiao.Main2Activity;
import com.example.weijiaxiao.MainActivity;
import com.example.weijiaxiao.QuanziActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.RCConversationActivity;
import com.example.weijiaxiao.RCConversationListActivity;
import com.example.weijiaxiao.RCDiscussMemberSelectActivity;
import com.example.weijiaxiao.RCFriendListActivity;
import com.example.weijiaxiao.RCMessageInputActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

public class ClassChatTest extends ServerTestBase {

	/**
	 * The running application, cast so tests can read and set the chat token and class list
	 * directly.
	 */
	private WjxApp app;

	@Before
	public void freshChatState() {
		app = (WjxApp) RuntimeEnvironment.getApplication();
		// The chat singletons outlive a test's application; start each test as a fresh process would.
		ReflectionHelpers.setStaticField(RongCloudEvent.class, "mRongCloudInstance", null);
		// Drops any connection-status listener registered earlier, so a status reported in this
		// test reaches only listeners that this test's screens set up.
		RongIMClient.getInstance().setConnectionStatusListener(null);
	}

	/** Logs in as a user does and returns the main screen's intent. */
	private static Intent login(String mobile, boolean teacher) {
		// Every test account shares one password. The screen the login starts depends on the
		// account's role; the teacher account in the last test lands on Main2Activity.
		typeLogin(mobile, "123456", teacher);
		return nextOf(null);
	}

	private static <T extends Activity> T start(Class<T> c, Intent it) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views and click listeners exist before a test touches them.
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** Waits for the next started screen (of class c if given, skipping others). */
	private static Intent nextOf(Class<?> c) {
		// A one-element array, because the lambda below cannot assign a local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Once a match is stored, no further intents are pulled, so later started screens stay
			// queued for the test. Intents pulled before a match that do not fit c are dropped.
			Intent it = next[0] != null ? null : nextStarted();
			if (it != null && (c == null || (it.getComponent() != null && c.getName().equals(it.getComponent().getClassName())))) {
				next[0] = it;
			}
			return next[0] != null;
		});
		return next[0];
	}

	/** Opens the conversation screen that a started rong:// intent resolves to. */
	private static RCConversationActivity chat(Intent it) {
		// Checks that the manifest routes the URI to the conversation screen. The screen is then
		// built from the same intent, so its data reaches it unchanged.
		assertEquals(RCConversationActivity.class.getName(),
				it.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
		return start(RCConversationActivity.class, it);
	}

	private static String title(Activity a) {
		// Every chat screen here uses the same title bar view id, so one helper reads any screen's
		// title.
		return ((TextView) a.findViewById(R.id.title_content)).getText().toString();
	}

	/** Main screen (parent, one class) → talk tile → GetFriendsTask → QuanziActivity. */
	private QuanziActivity openCircle(Activity main) {
		main.findViewById(R.id.talk).performClick();
		// The talk tile opens the circle only after a background task, and other screens may start
		// first, so the wait filters on the class instead of taking the next intent.
		return start(QuanziActivity.class, nextOf(QuanziActivity.class));
	}

	@Test
	public void connectUpdatesTheBadgeAndTheCircleOpensAPrivateChat() {
		// A parent account with one class; its circle opens straight to the friend list.
		MainActivity main = start(MainActivity.class, login("13800000001", false));
		TextView mark = (TextView) main.findViewById(R.id.quanzi_mark);
		// Lets the main screen's pending startup work run before any unread count is reported.
		settle();
		RongIM.getInstance().reportUnreadCount(3);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("+3", mark.getText().toString());
		// Counts above 99 are capped, so 150 shows as "+99".
		RongIM.getInstance().reportUnreadCount(150);
		assertEquals("+99", mark.getText().toString());
		// A zero count hides the badge entirely (GONE) instead of showing "+0".
		RongIM.getInstance().reportUnreadCount(0);
		assertEquals(View.GONE, mark.getVisibility());

		QuanziActivity quanzi = openCircle(main);
		ListView friends = (ListView) quanzi.findViewById(R.id.friend_list);
		// The create-discussion button shows for this one-class parent account; the teacher test
		// below finds it hidden.
		assertEquals(View.VISIBLE, quanzi.findViewById(R.id.createD).getVisibility());
		// Tapping the first friend starts a private conversation intent whose targetId is that
		// friend's id.
		shadowOf(friends).performItemClick(0);
		Intent it = nextStarted();
		assertEquals("13800000001", it.getData().getQueryParameter("targetId"));
		assertEquals("张小明家长", title(chat(it)));

		// RongCloudEvent, set up before the circle opened, drops the token when the account signs in elsewhere.
		RongIMClient.getInstance().reportConnectionStatus(
				RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		// Gives the connection listener time to act on the kick before the token and the toast are
		// checked.
		settle();
		// The stored token is emptied rather than nulled.
		assertEquals("", app.getToken());
		assertEquals("您的账号已在其他设备登录，聊天已断开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void severalClassesListClassesThenFriendsAndTheClassTabOpensTheGroupChat() {
		MainActivity main = start(MainActivity.class, login("13900000001", true));
		// The circle opens only once the class list has loaded, so the two-class layout checked
		// below is the one that appears.
		waitFor(() -> app.getClassList() != null);
		QuanziActivity quanzi = openCircle(main);
		ListView classes = (ListView) quanzi.findViewById(R.id.chat_class_select);
		assertEquals(View.VISIBLE, classes.getVisibility());
		assertEquals(View.GONE, quanzi.findViewById(R.id.createD).getVisibility());
		// This teacher account has two classes, so the class picker shows two rows.
		assertEquals(2, classes.getAdapter().getCount());

		// The second class row starts the friend-list screen, passing that class's members as a
		// GroupFriends parcelable.
		shadowOf(classes).performItemClick(1);
		Intent listIt = nextStarted();
		GroupFriends group = listIt.getParcelableExtra("groupfriends");
		assertEquals("二年级 2班", group.getGroupname());
		RCFriendListActivity friendList = start(RCFriendListActivity.class, listIt);
		ListView friends = (ListView) friendList.findViewById(R.id.friend_list);
		// The last row is taken from the adapter count, so the check holds whatever the class size
		// is.
		int last = friends.getAdapter().getCount() - 1;
		shadowOf(friends).performItemClick(last);
		RCConversationActivity conv = chat(nextStarted());
		// The conversation title comes from the same parcel entry the row was built from.
		assertEquals(group.getFriends().get(last).getfName(), title(conv));

		// The classes tab retitles the circle screen and shows a second class list, whose rows
		// open group chats.
		quanzi.findViewById(R.id.tab_classes).performClick();
		assertEquals("我的班级", title(quanzi));
		shadowOf((ListView) quanzi.findViewById(R.id.chat_class_select2)).performItemClick(0);
		Uri group101 = nextStarted().getData();
		// For a group chat, the conversation type is the URI's last path segment, and the class
		// name travels as the title parameter.
		assertEquals("group", group101.getLastPathSegment());
		assertEquals("www.regional-platform.example_101", group101.getQueryParameter("targetId"));
		assertEquals("一年级 1班", group101.getQueryParameter("title"));
	}

	@Test
	public void aDiscussionIsCreatedAndItsSettingsAddMembers() {
		QuanziActivity quanzi = openCircle(start(MainActivity.class, login("13800000001", false)));
		quanzi.findViewById(R.id.createD).performClick();
		RCDiscussMemberSelectActivity select = start(RCDiscussMemberSelectActivity.class, nextStarted());
		ListView rows = (ListView) select.findViewById(R.id.member_select_list_lv);
		// OK with nothing selected starts no conversation.
		select.onSelectOkCLick(null);
		settle();
		assertNull(nextStarted());
		// Rows 1 and 2 are selected; the member count of 2 below shows that only tapped rows join.
		shadowOf(rows).performItemClick(1);
		shadowOf(rows).performItemClick(2);
		select.onSelectOkCLick(null);
		select.onSelectOkCLick(null); // a double tap
		Intent it = nextOf(null);
		// The second tap also started a conversation, and its discussion holds the same two
		// members.
		String twice = nextOf(null).getData().getQueryParameter("targetId");
		assertEquals(2, RongIMClient.getInstance().getDiscussionMembers(twice).size());
		// OK finishes the picker once a conversation is started.
		assertTrue(select.isFinishing());
		String id = it.getData().getQueryParameter("targetId");
		assertEquals("discussion", it.getData().getLastPathSegment());
		List<String> members = RongIMClient.getInstance().getDiscussionMembers(id);
		assertEquals(2, members.size());
		RCConversationActivity conv = chat(it);
		assertEquals("讨论组", title(conv));

		Locale locale = Locale.getDefault();
		// Turkish default casing maps 'i' and 'I' differently. Any locale-dependent case change
		// used in building the settings intent is exercised here; the finally block restores the
		// locale so later tests are unaffected.
		Locale.setDefault(new Locale("tr", "TR")); // a phone set to Turkish
		try {
			conv.findViewById(R.id.talk_setting).performClick();
		} finally {
			Locale.setDefault(locale);
		}
		Intent settingIt = nextStarted();
		assertEquals(ConversationSettingActivity.class.getName(),
				settingIt.resolveActivity(conv.getPackageManager()).getClassName());
		ConversationSettingActivity setting = start(ConversationSettingActivity.class, settingIt);
		View add = setting.findViewById(R.id.add_discuss_member);
		// The add-member entry shows because this conversation is a discussion.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Intent addIt = nextStarted();
		// The isAdd flag puts the member picker into add mode for the existing discussion.
		assertTrue(addIt.getBooleanExtra("isAdd", false));
		RCDiscussMemberSelectActivity addSelect = start(RCDiscussMemberSelectActivity.class, addIt);
		shadowOf((ListView) addSelect.findViewById(R.id.member_select_list_lv)).performItemClick(0);
		addSelect.onSelectOkCLick(null);
		Intent again = nextOf(null);
		// Adding members reopens the same discussion, which now has three members, and the
		// conversation, settings and picker screens all finish.
		assertEquals(id, again.getData().getQueryParameter("targetId"));
		assertEquals(3, RongIMClient.getInstance().getDiscussionMembers(id).size());
		assertTrue(conv.isFinishing() && setting.isFinishing() && addSelect.isFinishing());
	}

	@Test
	public void conversationListAndMessageInputOpenWithTheirTitleBar() {
		// Sets a token directly, so these screens open without going through login.
		app.setToken("rc-p1-13800000001");
		RCConversationListActivity list = start(RCConversationListActivity.class, new Intent());
		assertEquals("会话列表", title(list));
		// The settings button is hidden with INVISIBLE, keeping its space in the title bar, since
		// these screens have no per-conversation settings.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.talk_setting).getVisibility());
		list.findViewById(R.id.goBack).performClick();
		assertTrue(list.isFinishing());
		RCMessageInputActivity input = start(RCMessageInputActivity.class, new Intent());
		assertEquals("输入消息", title(input));
		assertEquals(View.INVISIBLE, input.findViewById(R.id.talk_setting).getVisibility());
	}

	@Test
	public void aLocationIsPickedOnTheMapAndHandedToTheChat() {
		// The map SDK must be initialized before the map activity is built.
		SDKInitializer.initialize(app);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "银川市兴庆区解放东街1号");
		// The platform geocoder returns this one address for any position, giving the map a known
		// text to show.
		shadowOf(GeoCoder.getPlatformGeocoder()).setFromLocation(Arrays.asList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.4872);
		fix.setLongitude(106.2309);
		// A last known GPS fix that the map can read without waiting for a live update.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		LocationMessage[] sent = new LocationMessage[1];
		// Asking the location provider for a location starts the map screen. The callback is kept
		// until the user sends or cancels.
		RongIM.getLocationProvider().onStartLocation(app, new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				sent[0] = message;
			}

			@Override
			public void onFailure(String message) {
			}
		});
		BaiduMapActivity map = start(BaiduMapActivity.class, nextOf(BaiduMapActivity.class));
		TextView addressTv = (TextView) map.findViewById(R.id.location_address);
		// The address appears only after the reverse lookup finishes, so the test waits for it
		// before sending.
		waitFor(() -> "银川市兴庆区解放东街1号".equals(addressTv.getText().toString()));
		map.findViewById(R.id.location_send).performClick();
		// Sending hands the fix and the looked-up address to the callback and closes the map; 1e-9
		// tolerates double rounding.
		assertEquals(38.4872, sent[0].getLatitude(), 1e-9);
		assertEquals(106.2309, sent[0].getLongitude(), 1e-9);
		assertEquals("银川市兴庆区解放东街1号", sent[0].getAddress());
		assertTrue(map.isFinishing());
	}

	@Test
	public void withoutAFixTheMapSendsNothingAndBackCancelsTheRequest() {
		SDKInitializer.initialize(app);
		String[] failed = new String[1];
		RongIM.getLocationProvider().onStartLocation(app, new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				throw new AssertionError("nothing to send");
			}

			@Override
			public void onFailure(String message) {
				failed[0] = message;
			}
		});
		BaiduMapActivity map = start(BaiduMapActivity.class, nextOf(BaiduMapActivity.class));
		// No last known fix is set in this test, so after settling, the map shows its failure
		// text.
		settle();
		assertEquals("定位失败，请检查定位设置", ((TextView) map.findViewById(R.id.location_address)).getText().toString());
		// With no fix, sending shows a toast and keeps the map open instead of calling either
		// callback.
		map.findViewById(R.id.location_send).performClick();
		assertEquals("还没有定位到位置", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		// Going back reports a cancel through onFailure and closes the map, so the chat's request
		// is never left pending.
		map.findViewById(R.id.goBack).performClick();
		assertEquals("取消发送位置", failed[0]);
		assertTrue(map.isFinishing());
	}

	@Test
	public void withoutATokenChatGoesToLoginAndMainScreensFetchOne() {
		app.setToken(null);
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.example.weijiaxiao/conversation/private?targetId=1&title=x"));
		// Without a token, the conversation screen starts login and finishes at once instead of
		// opening a chat.
		RCConversationActivity conv = start(RCConversationActivity.class, it);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(conv.isFinishing());

		Intent main2 = login("13900000003", true);
		assertEquals(Main2Activity.class.getName(), main2.getComponent().getClassName());
		// An empty token, like null, makes the main screen fetch a new one when it opens.
		app.setToken("");
		Main2Activity m2 = start(Main2Activity.class, main2);
		// The fetched token is tied to the logged-in account.
		waitFor(() -> "rc-t3-13900000003".equals(app.getToken()));
		// Main2Activity also shows the unread badge.
		RongIM.getInstance().reportUnreadCount(5);
		assertEquals("+5", ((TextView) m2.findViewById(R.id.quanzi_mark)).getText().toString());

		app.setToken("");
		// Main1Activity, started with a bare intent, fetches the token for the logged-in account
		// in the same way.
		start(Main1Activity.class, new Intent());
		waitFor(() -> "rc-t3-13900000003".equals(app.getToken()));
	}
}
