/*
 * Runs the device screens end to end against SchoolServer. The settings button leads through
 * SettingActvity and ImeiActivity, or through StudentListActivity for a parent whose screen lists
 * students, to DeviceSettingActivity. Its edits are saved and then checked both in the server's
 * tables and on a newly opened screen. The helpers find whitelist rows by their position between
 * the title view and the add button, tap the seek bar at a fraction of its track, and wait for a
 * toast after saving. Two more tests cover the older NewDeviceSettingActivity and binding a second
 * guardian through BindActivity.
 */
package com.example.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.weijiaxiao.BindActivity;
import com.example.weijiaxiao.DeviceSettingActivity;
import com.example.weijiaxiao.ImeiActivity;
import com.example.weijiaxiao.MainActivity;
import com.example.weijiaxiao.NewDeviceSettingActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.SettingActvity;
import com.example.weijiaxiao.StudentListActivity;

/** The watch's number, type and settings, and the second guardian's binding, against the school server replacement. */
public class WatchDeviceTest extends WatchTestBase {

	/** From the main screen's settings through the device-number screen; returns DeviceSettingActivity's intent. */
	private static Intent imeiToSettings(MainActivity main, String imei) {
		// Each click records a started intent, which started() consumes. Each screen is built from
		// that intent so its extras carry on to the next screen.
		main.findViewById(R.id.setting).performClick();
		SettingActvity setting = Robolectric.buildActivity(SettingActvity.class, started(SettingActvity.class)).setup().get();
		setting.findViewById(R.id.device_settings).performClick();
		ImeiActivity imeiScreen = Robolectric.buildActivity(ImeiActivity.class, started(ImeiActivity.class)).setup().get();
		// With null the field keeps what the screen filled in. The first test relies on this to
		// reach the account's own watch.
		if (imei != null) {
			type(imeiScreen, R.id.imei_et, imei);
		}
		imeiScreen.findViewById(R.id.rightBtn).performClick();
		// The device screen starts only after the number is looked up, so started() polls for it.
		return started(DeviceSettingActivity.class);
	}

	private static DeviceSettingActivity openLoaded(Intent it) {
		DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class, it).setup().get();
		// The form fills in asynchronously. A non-empty first SOS field marks the end of the load,
		// and earlier asserts would see empty fields.
		waitFor(() -> text(a, R.id.hc_sos1).length() > 0);
		return a;
	}

	/** The whitelist rows: the views between the title and the add button. */
	private static int whiteRows(android.app.Activity a) {
		View title = a.findViewById(R.id.white_name_title);
		LinearLayout parent = (LinearLayout) title.getParent();
		// Rows are the siblings between the title and the add button. With the title at index 4
		// and the add button at 6, this gives 6 - 4 - 1 = 1 row.
		return parent.indexOfChild(a.findViewById(R.id.hc_white_name_add)) - parent.indexOfChild(title) - 1;
	}

	private static View whiteRow(android.app.Activity a, int i) {
		View title = a.findViewById(R.id.white_name_title);
		LinearLayout parent = (LinearLayout) title.getParent();
		// Row i sits at the title's index + 1 + i, so row 0 is directly after the title.
		return parent.getChildAt(parent.indexOfChild(title) + 1 + i);
	}

	private static void fillWhiteRow(View row, String name, String number) {
		((EditText) row.findViewById(R.id.hc_white_name)).setText(name);
		((EditText) row.findViewById(R.id.hc_white_phone)).setText(number);
	}

	/** A tap on the seek bar at that fraction of its track, as a finger lifts from it. */
	private static void slide(SeekBar bar, float fraction) {
		long t = SystemClock.uptimeMillis();
		// x is the left padding plus the fraction of the track between the paddings. For a width
		// of 200 with 10 px padding on each side, 0.68 gives 10 + 0.68 × 180 = 132.4.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// A down and an up at the same point, 50 ms apart, let the SeekBar set its progress from
		// the touch position.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	private static void saveAndWaitFor(android.app.Activity a, String toast) {
		a.findViewById(R.id.hc_submit).performClick();
		// This polls until the latest toast has that text. A toast left from earlier with the same
		// text would end the wait at once.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deviceNumberOpensItsSettingsWhichSaveAndLoadAgain() throws Exception {
		Intent it = imeiToSettings(login("13800000001"), null);
		assertEquals("860000000000001", it.getStringExtra("imei"));
		// phonetype defaults to 0 here, so 1 proves the extra was set.
		assertEquals(1, it.getIntExtra("phonetype", 0));
		assertEquals("", it.getStringExtra("phonetypeurl"));
		assertEquals("", it.getStringExtra("phonetypepackage"));
		assertEquals("1", it.getStringExtra("studentid"));

		DeviceSettingActivity a = openLoaded(it);
		assertEquals("13800000001", text(a, R.id.hc_sos1));
		assertEquals("爸爸", text(a, R.id.hc_qin_name1));
		// The watch record starts with one whitelist entry, which the load turns into one row.
		assertEquals(1, whiteRows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.voice_set_container).getVisibility());
		type(a, R.id.hc_sos2, "13600000002");
		type(a, R.id.hc_qin_name2, "妈妈");
		type(a, R.id.hc_qin_phone2, "13600000003");
		a.findViewById(R.id.hc_white_name_add).performClick();
		fillWhiteRow(whiteRow(a, 1), "外婆", "13500000005");
		// The test expects a tap at 68% of the track to show a 30-minute interval. The save then
		// stores 30 as the device's "fixed" value.
		slide((SeekBar) a.findViewById(R.id.hc_switch), 0.68f);
		assertEquals("30分钟", text(a, R.id.hc_switch_num));
		a.findViewById(R.id.voice_set_container).performClick();
		// The second item in the sound dialog is vibrate. It is saved as alarm 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("震动", text(a, R.id.voice_set_tv));
		saveAndWaitFor(a, "设置成功");

		// Reads the record straight from the server's devices table, bypassing the app.
		JSONObject dev = row("devices", "imei", "860000000000001");
		assertEquals("13600000002", dev.getJSONArray("sos").getString(1));
		assertEquals(30, dev.getInt("fixed"));
		assertEquals(1, dev.getInt("alarm"));
		// Index 1 of the stored whitelist is the row added above, after the loaded one.
		assertEquals("13500000005", dev.getJSONArray("white").getJSONObject(1).getString("number"));

		// Opening the same intent again reloads everything from the server.
		DeviceSettingActivity again = openLoaded(it);
		assertEquals("13600000002", text(again, R.id.hc_sos2));
		assertEquals("13600000003", text(again, R.id.hc_qin_phone2));
		assertEquals(2, whiteRows(again));
		assertEquals("震动", text(again, R.id.voice_set_tv));
		assertEquals("30分钟", text(again, R.id.hc_switch_num));
		// Clears the earlier success toast so the next wait needs a new one.
		ShadowToast.reset();
		saveAndWaitFor(again, "设置成功");
		// Saving the reloaded form unchanged keeps 30, so the seek bar's loaded position maps back
		// to the same value.
		assertEquals(30, row("devices", "imei", "860000000000001").getInt("fixed"));
	}

	@Test
	public void unknownNumberTypeTwoLimitAndSaveRefusalsEachShowTheirMessage() throws Exception {
		MainActivity main = login("13800000003");
		main.findViewById(R.id.setting).performClick();
		SettingActvity setting = Robolectric.buildActivity(SettingActvity.class, started(SettingActvity.class)).setup().get();
		setting.findViewById(R.id.device_settings).performClick();
		// This parent's path goes through the student list, and picking its first entry passes
		// student id 4 on to the number screen.
		StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class, started(StudentListActivity.class)).setup().get();
		shadowOf((ListView) list.findViewById(R.id.student_list)).performItemClick(0);
		Intent imeiIntent = started(ImeiActivity.class);
		assertEquals("4", imeiIntent.getStringExtra("studentid"));
		ImeiActivity imei = Robolectric.buildActivity(ImeiActivity.class, imeiIntent).setup().get();
		type(imei, R.id.imei_et, "860000000000777");
		imei.findViewById(R.id.rightBtn).performClick();
		// An unknown number shows its toast and leaves the number screen open.
		waitFor(() -> "该设备号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!imei.isFinishing());

		type(imei, R.id.imei_et, "860000000000004");
		imei.findViewById(R.id.rightBtn).performClick();
		Intent it = started(DeviceSettingActivity.class);
		// This watch is type 2. The screen changes one label and hides a table row for that type.
		assertEquals(2, it.getIntExtra("phonetype", 0));
		DeviceSettingActivity a = openLoaded(it);
		assertEquals("监听号", text(a, R.id.textView5));
		assertEquals(View.GONE, a.findViewById(R.id.TableRow07).getVisibility());
		// Six clicks leave five rows. The sixth click only shows the limit toast.
		for (int i = 0; i < 6; i++) {
			a.findViewById(R.id.hc_white_name_add).performClick();
		}
		assertEquals(5, whiteRows(a));
		assertEquals("最多可以添加5个好友号码", ShadowToast.getTextOfLatestToast());

		// Each save below uses a different number: one registered to another device, one offline,
		// one unknown. Each gets its own refusal toast.
		type(a, R.id.hc_imei, "860000000000001");
		saveAndWaitFor(a, "该定位设备唯一标识号已被注册！");
		type(a, R.id.hc_imei, "860000000000098");
		saveAndWaitFor(a, "设备不在线");
		type(a, R.id.hc_imei, "860000000000777");
		saveAndWaitFor(a, "设备不存在");
		// After all three refusals the stored record still belongs to student 4.
		assertEquals("4", row("devices", "imei", "860000000000004").getString("studentid"));
	}

	@Test
	public void olderDeviceSettingsScreenSavesAndShowsItsHistory() throws Exception {
		login("13800000001");
		// The older screen is opened directly with the child's position 0. It fills the watch
		// number itself.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NewDeviceSettingActivity.class).putExtra("position", 0);
		NewDeviceSettingActivity a = Robolectric.buildActivity(NewDeviceSettingActivity.class, it).setup().get();
		assertEquals("860000000000001", text(a, R.id.hc_imei));
		type(a, R.id.hc_sos1, "13600000009");
		a.findViewById(R.id.hc_white_name_add).performClick();
		// This screen shows no whitelist rows before the add click, so the new row is row 0.
		fillWhiteRow(whiteRow(a, 0), "舅舅", "13500000008");
		saveAndWaitFor(a, "设置成功");
		JSONArray white = row("devices", "imei", "860000000000001").getJSONArray("white");
		// The stored list now holds only the row added here, so the save sends the form's rows as
		// the whole list.
		assertEquals(1, white.length());
		assertEquals("舅舅", white.getJSONObject(0).getString("name"));
		assertEquals("13600000009", row("devices", "imei", "860000000000001").getJSONArray("sos").getString(0));

		NewDeviceSettingActivity again = Robolectric.buildActivity(NewDeviceSettingActivity.class, it).setup().get();
		assertEquals("13600000009", text(again, R.id.hc_sos1));
		assertEquals(1, whiteRows(again));
		assertEquals("13500000008", ((EditText) whiteRow(again, 0).findViewById(R.id.hc_white_phone)).getText().toString());
	}

	@Test
	public void secondGuardianIsBoundAndListed() throws Exception {
		login("13800000001");
		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();
		// Lets the screen's initial load finish before the form is filled.
		settle();
		type(a, R.id.user_name, "李娜");
		type(a, R.id.mobile_number, "13800000021");
		type(a, R.id.password, "654321");
		type(a, R.id.ok_password, "654320");
		a.findViewById(R.id.add_relation).performClick();
		// The toast is checked without waiting, so the mismatch is caught on the click itself.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.ok_password, "654321");
		a.findViewById(R.id.add_relation).performClick();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject account = row("parents", "mobile", "13800000021");
		// The new account stores boundby as "1" and the password as typed.
		assertEquals("1", account.getString("boundby"));
		assertEquals("654321", account.getString("password"));

		BindActivity again = Robolectric.buildActivity(BindActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.relation_list);
		// The list of bound guardians loads asynchronously, so the test waits for an adapter
		// holding one entry.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Each entry reads as the name, " : ", then the mobile number.
		assertEquals("李娜 : 13800000021", list.getAdapter().getItem(0));

		// a long press offers unbind: the row stays while the menu is open or dismissed, and goes once unbind is picked
		shadowOf(list).populateItems();
		// populateItems lays out the rows so getChildAt(0) exists for the long press.
		list.getChildAt(0).performLongClick();
		assertEquals(1, list.getAdapter().getCount());
		// Item id 1 is passed straight to the menu callback, as if unbind were picked.
		again.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("解绑成功!", ShadowToast.getTextOfLatestToast());
	}
}
