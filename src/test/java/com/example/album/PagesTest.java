/*
 * Covers a range of secondary screens against the seeded server: the cookbook, monitor, contacts,
 * store and web pages, sharing from the daily talk, class forum navigation, links to other apps,
 * the video list, and editing a child's school through the picker. The helpers loaded, title and
 * row read a WebView's last URL, a screen's title and a list cell. main1 rebuilds the other
 * edition's main screen, and InvitationTest uses it too. pick walks one level of the school picker
 * and passes its result back, so the child-info test can chain province, city, district and
 * school.
 */
package com.example.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.weijiaxiao.AddressBookActivity;
import com.example.weijiaxiao.ChildInfoSettingActivity;
import com.example.weijiaxiao.ClassChatActivity;
import com.example.weijiaxiao.CookBookActivity;
import com.example.weijiaxiao.DailyShowActivity;
import com.example.weijiaxiao.HappySchoolActivity;
import com.example.weijiaxiao.Main1Activity;
import com.example.weijiaxiao.MainActivity;
import com.example.weijiaxiao.ParentsActivity;
import com.example.weijiaxiao.PromotionVideoActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.SelectListActivity;
import com.example.weijiaxiao.SelectSchoolActivity;
import com.example.weijiaxiao.StoreActivity;
import com.example.weijiaxiao.StudentListActivity;
import com.example.weijiaxiao.VideoListActivity;
import com.example.weijiaxiao.VideoMonotorActivity;
import com.example.weijiaxiao.WebViewActivity;

public class PagesTest extends AlbumTestBase {

	static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_content)).getText().toString();
	}

	/**
	 * getView is called with a null convertView, so any position can be read even if it has not
	 * been laid out on screen.
	 */
	static String row(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Logs in, fills WjxApp with what the other edition's login also reads (all children), and starts Main1Activity as that login does. */
	static Main1Activity main1(String mobile, boolean teacher) throws Exception {
		// After the normal login, the login request is sent again directly, and its reply is
		// copied into WjxApp for the values Main1Activity reads.
		login(mobile, teacher);
		JSONObject reply = new JSONObject(HttpRequestUtil.getRequest(APIs.login(mobile, "123456", teacher ? 1 : 0, 1, "")));
		app().setInterfaceType(reply.getInt("interface"));
		app().setTalkTitle(reply.getString("talktitle"));
		app().setTalkcount(reply.getString("talkcount"));
		app().setTalkUrl(reply.getString("talkurl"));
		app().setShareUrl(reply.getString("shareurl"));
		// Only parents get a child list. The student field is a JSON array held in a string. Each
		// object becomes a map whose values are read with getString, so numeric fields are stored
		// as text.
		if (!teacher) {
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			JSONArray list = new JSONArray(reply.getString("student"));
			for (int i = 0; i < list.length(); i++) {
				Map<String, String> child = new HashMap<String, String>();
				for (Iterator<String> k = list.getJSONObject(i).keys(); k.hasNext();) {
					String key = k.next();
					child.put(key, list.getJSONObject(i).getString(key));
				}
				children.add(child);
			}
			app().setStudentList(children);
		}
		return Robolectric.buildActivity(Main1Activity.class, new Intent(app(), Main1Activity.class)).setup().get();
	}

	@Test
	public void cookbookListsTheWeeksMeals() {
		login("13800000003", false);
		Intent it = new Intent(app(), StudentListActivity.class).putExtra("activityname", CookBookActivity.class.getName());
		StudentListActivity children = Robolectric.buildActivity(StudentListActivity.class, it).setup().get();
		shadowOf((ListView) children.findViewById(R.id.student_list)).performItemClick(0);
		CookBookActivity cookbook = follow(CookBookActivity.class);
		ListView lv = (ListView) cookbook.findViewById(R.id.cook_book_list);
		waitFor(() -> lv.getAdapter() != null);
		// Five rows are expected, the first being Monday's breakfast and lunch.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("星期一", row(lv, 0, R.id.week_day));
		assertEquals("牛奶 鸡蛋", row(lv, 0, R.id.breakfast));
		assertEquals("米饭 番茄炒蛋", row(lv, 0, R.id.lunch));
	}

	@Test
	public void parentMainScreenOpensMonitorContactsAndHappySchool() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001", false)).setup().get();
		// settle lets the main screen finish its start-up work before its tiles are tapped.
		settle();
		main.findViewById(R.id.bang).performClick();
		VideoMonotorActivity monitor = follow(VideoMonotorActivity.class);
		ListView cameras = (ListView) monitor.findViewById(R.id.monitor_lv);
		waitFor(() -> cameras.getAdapter().getCount() == 1);
		assertEquals("一年级1班教室", cameras.getAdapter().getItem(0));

		main.findViewById(R.id.address_book).performClick();
		AddressBookActivity book = follow(AddressBookActivity.class);
		ListView contacts = (ListView) book.findViewById(R.id.address_book_lv);
		waitFor(() -> contacts.getAdapter().getCount() > 0);
		// The index stays -1 if no row carries the teacher's name, and the item click below would
		// then fail. The loop also checks that one seeded parent name never appears in this
		// parent's book.
		int teacher = -1;
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			assertTrue(!row(contacts, i, R.id.address_book_name).equals("刘小刚家长"));
			if (row(contacts, i, R.id.address_book_name).equals("王丽老师")) {
				teacher = i;
			}
		}
		shadowOf(contacts).performItemClick(teacher);
		// Tapping the teacher's row should open the dialer, with a tel: URI holding that teacher's
		// number.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());

		main.findViewById(R.id.happy_school).performClick();
		assertEquals("开心校园", title(follow(HappySchoolActivity.class)));
	}

	@Test
	public void teacherContactsCoverAllTheirClassesOnce() {
		login("13900000001", true);
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, new Intent(app(), AddressBookActivity.class)).setup().get();
		ListView contacts = (ListView) book.findViewById(R.id.address_book_lv);
		waitFor(() -> contacts.getAdapter().getCount() > 0);
		java.util.Set<String> numbers = new java.util.HashSet<String>();
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			// Set.add returns false for a number already present. This makes each mobile unique
			// across all of the teacher's classes, and parents from different classes must both be
			// present.
			assertTrue(numbers.add(row(contacts, i, R.id.address_book_mobile)));
		}
		assertTrue(numbers.contains("13800000001"));
		assertTrue(numbers.contains("13800000002"));
	}

	@Test
	public void storeAndParentsHelpLoadTheServersPages() throws Exception {
		Main1Activity main = main1("13800000001", false);
		main.onStoreClick(null);
		StoreActivity store = follow(StoreActivity.class);
		// The store page's URL is set after the screen starts, so the test waits for it before
		// comparing.
		waitFor(() -> loaded(store, R.id.store) != null);
		assertEquals(Globals.DOMAIN + "page/store.html", loaded(store, R.id.store));

		main.onParentGroupClick(null);
		WebViewActivity help = follow(WebViewActivity.class);
		assertEquals("家长帮", title(help));
		waitFor(() -> loaded(help, R.id.web_view) != null);
		assertEquals(Globals.DOMAIN + "page/babyback.html", loaded(help, R.id.web_view));
	}

	@Test
	public void dailyShowSharesTheTalkWhenItsPageAsks() throws Exception {
		Main1Activity main = main1("13800000001", false);
		main.onDailyShowClick(null);
		DailyShowActivity show = follow(DailyShowActivity.class);
		WebView wv = (WebView) show.findViewById(R.id.daily_show_wv);
		assertEquals(app().getTalkUrl(), shadowOf(wv).getLastLoadedUrl());
		// Starting to load the plain talk URL launches nothing. The same URL with a type=share
		// query instead launches a chooser whose text joins the title, the line and the share URL
		// with newlines.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, app().getTalkUrl(), null);
		assertEquals(null, nextStarted());
		shadowOf(wv).getWebViewClient().onPageStarted(wv, app().getTalkUrl() + "?type=share", null);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("每日一说\n今天和孩子聊一聊学校里的新鲜事。\n" + app().getShareUrl(), text);
	}

	@Test
	public void classForumRepliesInPlaceAndBackReturnsToTheBoard() {
		login("13800000001", false);
		Intent it = new Intent(app(), ClassChatActivity.class).putExtra("classId", "101");
		ClassChatActivity chat = Robolectric.buildActivity(ClassChatActivity.class, it).setup().get();
		WebView wv = (WebView) chat.findViewById(R.id.talk);
		String board = Globals.DOMAIN + "index.php?r=circle/index&classid=101";
		assertEquals(board, shadowOf(wv).getLastLoadedUrl());
		// A link that ends in the post parameter is loaded in the same WebView, and the title
		// switches to the reply caption.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, board + "&post=1");
		assertEquals("回帖", title(chat));
		assertEquals(board + "&post=1", shadowOf(wv).getLastLoadedUrl());
		// Back is consumed, returning true, and takes the WebView back to the board with the post
		// caption rather than leaving the screen.
		assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("发帖", title(chat));
		assertEquals(board, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void parentsAppLinksOpenTheInstalledAppOrOfferTheDownload() throws Exception {
		login("13800000001", false);
		ParentsActivity parents = Robolectric.buildActivity(ParentsActivity.class).setup().get();
		WebView wv = (WebView) parents.findViewById(R.id.bang_web_view);
		assertEquals(Globals.DOMAIN + "/101yc.html", shadowOf(wv).getLastLoadedUrl());
		// The page the WebView was given must also answer 200 when fetched directly over HTTP from
		// the test server.
		assertEquals(200, ((HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection()).getResponseCode());
		File apk = new File("/sdcard/wjx/101/sxzzl_wjx.apk");
		// The APK is removed first so that the download path is taken. The link is then handled in
		// the app, and a download prompt appears.
		apk.delete();
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.101sx.com/"));
		assertEquals("下载提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button, the test waits for the file to be written. An install intent
		// with the package-archive MIME type should then follow.
		waitFor(apk::exists);
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());

		PackageInfo dayi = new PackageInfo();
		dayi.packageName = "com.cedu.dayi";
		// Once the package is known to the package manager, the second link opens that app through
		// its custom-scheme URI instead of offering a download.
		shadowOf(parents.getPackageManager()).installPackage(dayi);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.prcedu.com/");
		assertEquals("dayi://dayi101.com/open", nextStarted().getDataString());
	}

	@Test
	public void videosListAndPlayInLandscape() throws Exception {
		Main1Activity main = main1("13800000001", false);
		main.onShowVideosClick(null);
		VideoListActivity videos = follow(VideoListActivity.class);
		ListView lv = (ListView) videos.findViewById(R.id.video_lv);
		// The list loads in the background, so the test waits for both videos. The second one is
		// then played.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("家庭教育讲座", lv.getAdapter().getItem(1));
		shadowOf(lv).performItemClick(1);
		PromotionVideoActivity player = follow(PromotionVideoActivity.class);
		assertEquals("家庭教育讲座", title(player));
		assertEquals(Globals.DOMAIN + "video/2.html", loaded(player, R.id.web_view_video));
		// The player must show the video's title, load its page and ask for landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
	}

	@Test
	public void childInfoShowsTheChildAndTheSchoolPickedLevelByLevel() {
		login("13800000003", false);
		Intent it = new Intent(app(), StudentListActivity.class).putExtra("activityname", ChildInfoSettingActivity.class.getName());
		StudentListActivity children = Robolectric.buildActivity(StudentListActivity.class, it).setup().get();
		// Position 1 is the second child, whose name, class and school are checked below.
		shadowOf((ListView) children.findViewById(R.id.student_list)).performItemClick(1);
		ChildInfoSettingActivity info = follow(ChildInfoSettingActivity.class);
		assertEquals("陈小雪", ((TextView) info.findViewById(R.id.child_info_name_tv)).getText().toString());
		assertEquals("二年级 2班", ((TextView) info.findViewById(R.id.child_info_class_tv)).getText().toString());
		TextView school = (TextView) info.findViewById(R.id.child_info_school_tv);
		assertEquals("银川市实验小学", school.getText().toString());

		((View) school.getParent()).performClick();
		Intent toPicker = shadowOf(info).getNextStartedActivityForResult().intent;
		SelectSchoolActivity picker = Robolectric.buildActivity(SelectSchoolActivity.class, toPicker).setup().get();
		// Choosing a city before a province only shows a toast and does not open a list.
		picker.findViewById(R.id.city).performClick();
		assertEquals("请先选择省份。亲！", ShadowToast.getTextOfLatestToast());
		pick(picker, R.id.province, "宁夏回族自治区");
		pick(picker, R.id.city, "银川市");
		pick(picker, R.id.street, "兴庆区");
		pick(picker, R.id.select_final_school, "银川市实验小学");
		// Confirming finishes the picker. Its result is passed back by hand, and the child screen
		// then shows all four levels joined by spaces.
		picker.findViewById(R.id.select_ok).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(info).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("1", shadowOf(picker).getResultIntent().getStringExtra("schoolid"));
		assertEquals("宁夏回族自治区 银川市 兴庆区 银川市实验小学", school.getText().toString());
	}

	@Test
	public void schoolPickerListShowsTheRowsThatArriveAfterItsFirstLayout() {
		login("13800000001", false);
		SelectSchoolActivity picker = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		picker.findViewById(R.id.province).performClick();
		Intent toList = shadowOf(picker).getNextStartedActivityForResult().intent;
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is collected into held instead of running, so the list can be laid out
		// before any rows exist.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		SelectListActivity list = Robolectric.buildActivity(SelectListActivity.class, toList).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.select_list);
		shadowOf(getMainLooper()).idle();
		// With the task held and the main looper idle, the list has no rows.
		assertEquals(0, lv.getChildCount());
		// Running the held task on another thread delivers the rows after the first layout. The
		// list must still show the one province row.
		new Thread(held.get(0)).start();
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("宁夏回族自治区", ((TextView) lv.getChildAt(0)).getText().toString());
		shadowOf(lv).performItemClick(0);
		// Tapping the row returns that province's id, "64", in the result intent.
		assertEquals("64", shadowOf(list).getResultIntent().getStringExtra("id"));
	}

	/** Opens one level of the school picker, waits for its list and taps the named row. */
	private static void pick(SelectSchoolActivity picker, int level, String name) {
		picker.findViewById(level).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(picker).getNextStartedActivityForResult();
		SelectListActivity list = Robolectric.buildActivity(SelectListActivity.class, next.intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.select_list);
		// Each level's rows load in the background, so the test waits for at least one before
		// searching.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		int i = 0;
		// Items are maps holding a "name" key. The loop has no upper bound, so a name that is not
		// present runs past the list's end and throws.
		while (!name.equals(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get("name"))) {
			i++;
		}
		shadowOf(lv).performItemClick(i);
		// The list's result is passed back to the picker, as the framework would deliver it, so
		// the next level can open.
		shadowOf(picker).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}
}
