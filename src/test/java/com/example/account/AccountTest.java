/*
 * End-to-end tests of the account screens against the school server replacement. Each test drives
 * real activities through Robolectric and waits for the app's background HTTP calls with settle or
 * waitFor. It then checks toasts, dialogs, started intents, WjxApp state or the server's store.
 * The cases cover login with the service protocol, grade choice, teacher login, remembered
 * password, registration, version update, the three-step password reset, password change and
 * logout. Tests read or change the server's data directly through SchoolServer.store() and
 * serverData.
 */
package com.example.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.example.util.UtilsSP;
import com.example.view.CommonDialog;
import com.example.weijiaxiao.ChangePwdActivity;
import com.example.weijiaxiao.ForgetPwdSecondActivity;
import com.example.weijiaxiao.ForgetPwdThirdActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.SettingActvity;

import schoolserver.SchoolServer;

public class AccountTest extends LoginTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Text of the latest toast, or null if none yet. Callers compare against the constant with
	 * equals, so a null result simply fails the condition.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads the password the server now stores for a parent number from the parents table. The
	 * loop has no end test, so it ends only by returning or by getJSONObject throwing past the
	 * last row.
	 */
	private static String password(String mobile) throws Exception {
		org.json.JSONArray t = SchoolServer.store().table("parents");
		for (int i = 0;; i++) {
			if (t.getJSONObject(i).getString("mobile").equals(mobile)) {
				return t.getJSONObject(i).getString("password");
			}
		}
	}

	@Test
	public void parentLogsInOnceTheProtocolIsAgreedAndAnUnknownNumberIsRefused() {
		// has_protocol is not set here, so the first tap on the login button shows the protocol
		// dialog instead of logging in.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.mobile, "13800000001");
		type(a, R.id.psw, "123456");
		a.findViewById(R.id.login_btn).performClick();
		settle();
		// No screen starts while the protocol is not agreed.
		assertNull(nextStarted());
		AlertDialog protocol = ShadowAlertDialog.getLatestAlertDialog();
		protocol.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("已同意《服务协议》", ((TextView) a.findViewById(R.id.protocal_tv)).getText().toString());

		type(a, R.id.mobile, "13811111111");
		type(a, R.id.psw, "123456");
		a.findViewById(R.id.login_btn).performClick();
		// A number the server does not know is refused with a toast. waitFor polls because the
		// request runs on a background thread.
		waitFor(() -> "该用户不存在".equals(toast()));
		type(a, R.id.mobile, "13800000001");
		type(a, R.id.psw, "123456");
		a.findViewById(R.id.login_btn).performClick();
		// With one child and no choice dialog, the login goes straight to MainActivity. It leaves
		// the token, two banners and the typed password in WjxApp.
		assertEquals("MainActivity", target(started()));
		assertEquals("[张小明]", app().getStudentList().stream().map(m -> m.get("name")).collect(java.util.stream.Collectors.toList()).toString());
		assertEquals("rc-p1-13800000001", app().getToken());
		assertEquals(2, app().getBannerList().size());
		assertEquals("123456", app().getPassword());
	}

	@Test
	public void gradeChoiceKeepsTheLastPickedGrade() {
		LoginActivity login = typeLogin("13800000002", "123456", false);
		// This parent gets a choice dialog instead of a started screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling keeps the login screen open, so the same button can be tapped again.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		login.findViewById(R.id.login_btn).performClick(); // logs in again on the same screen
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != cancelled);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is tapped and then item 1. Only the last tap counts, so the single kept student
		// has id 3 and MainActivity opens.
		choice.getListView().performItemClick(null, 0, 0);
		choice.getListView().performItemClick(null, 1, 1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("MainActivity", target(started()));
		assertEquals(1, app().getStudentList().size());
		assertEquals("3", app().getStudentList().get(0).get("id"));

		typeLogin("13800000002", "123456", false);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != choice);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		again.getListView().performItemClick(null, 0, 0);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Picking item 0, student id 2, opens Main2Activity instead, so the chosen child decides
		// the main screen.
		assertEquals("Main2Activity", target(started()));
		assertEquals("2", app().getStudentList().get(0).get("id"));
	}

	@Test
	public void teacherOpensTheScreenOfTheSchoolsGradeWithClassesLoaded() {
		Intent main = login("13900000001", "123456", true);
		assertEquals("MainActivity", target(main));
		// The class lists arrive after the intent is started, so the test waits for both before
		// starting MainActivity.
		waitFor(() -> app().getRenk_classList() != null && app().getClassList() != null);
		assertEquals(2, app().getRenk_classList().length());
		// Starting the main screen is what stores teacherid and schoolid in the teacherinfo
		// preferences.
		start(main);
		assertEquals("1", app().getSharedPreferences("teacherinfo", 0).getString("teacherid", ""));
		assertEquals("1", app().getSharedPreferences("teacherinfo", 0).getString("schoolid", ""));

		// This teacher's login leads to Main2Activity, and its teacherid replaces the earlier one.
		Intent main2 = login("13900000003", "123456", true);
		assertEquals("Main2Activity", target(main2));
		start(main2);
		assertEquals("3", app().getSharedPreferences("teacherinfo", 0).getString("teacherid", ""));
	}

	@Test
	public void rememberedPasswordIsFilledNextTime() {
		UtilsSP.put(app(), "has_protocol", true);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.mobile, "13800000001");
		type(a, R.id.psw, "123456");
		((CheckBox) a.findViewById(R.id.rem_pwd)).setChecked(true);
		a.findViewById(R.id.login_btn).performClick();
		// Consumes the MainActivity intent so that the next started() waits for a new one.
		started();
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh login screen fills in the remembered password.
		assertEquals("123456", ((EditText) next.findViewById(R.id.psw)).getText().toString());
		((CheckBox) next.findViewById(R.id.rem_pwd)).setChecked(false);
		next.findViewById(R.id.login_btn).performClick();
		started();
		next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) next.findViewById(R.id.mobile)).getText().toString());
		// After logging in with 记住密码 unchecked, the number is kept but the password field is left
		// empty.
		assertEquals("", ((EditText) next.findViewById(R.id.psw)).getText().toString());
	}

	/** Opens the register page and gets a code for the number. */
	private static LoginActivity registerPage(String mobile) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login_but shows the register fields within the same LoginActivity.
		a.findViewById(R.id.login_but).performClick();
		type(a, R.id.reg_mobile, mobile);
		a.findViewById(R.id.get_yzm_btn).performClick();
		waitFor(() -> "发送验证码成功".equals(toast()));
		return a;
	}

	private static void fillRegister(LoginActivity a, String code, String pwd, String pwd2, boolean agree) {
		type(a, R.id.yzm, code);
		type(a, R.id.reg_pwd, pwd);
		type(a, R.id.reg_pwd_chk, pwd2);
		((CheckBox) a.findViewById(R.id.xieyi)).setChecked(agree);
		a.findViewById(R.id.regist_btn).performClick();
	}

	@Test
	public void registeredUserLogsInWithTheNewPassword() throws Exception {
		LoginActivity a = registerPage("13800000009");
		// The code is read from the server's store, since the app never shows it. The password
		// contains an ampersand and a space, and the store must hold it unchanged.
		fillRegister(a, SchoolServer.store().lastCode("13800000009"), "65&4 321", "65&4 321", true);
		waitFor(() -> "恭喜注册成功！".equals(toast()));
		// A successful registration returns to the login page of the same activity.
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_page).getVisibility());
		assertEquals("65&4 321", password("13800000009"));
		assertEquals("MainActivity", target(login("13800000009", "65&4 321", false)));
	}

	@Test
	public void registerRefusals() {
		LoginActivity a = registerPage("13800000001");
		String code = SchoolServer.store().lastCode("13800000001");
		// The protocol box, matching passwords (shown in pwd_chk_tip) and the code are asserted
		// without waiting, so the app checks these three locally in that order.
		fillRegister(a, code, "1", "1", false);
		assertEquals("请阅读服务协议！", toast());
		fillRegister(a, code, "1", "2", true);
		assertEquals("提示：密码不一致", ((TextView) a.findViewById(R.id.pwd_chk_tip)).getText().toString());
		// Any code other than the real one: 1000, or 1001 when the real code happens to be 1000.
		fillRegister(a, code.equals("1000") ? "1001" : "1000", "1", "1", true);
		assertEquals("验证码输入错误！", toast());
		fillRegister(a, code, "1", "1", true);
		// A number already registered is refused by the server; 13700000000 is then refused as
		// unknown to the current school.
		waitFor(() -> "该用户已被注册，亲。！".equals(toast()));
		type(a, R.id.reg_mobile, "13700000000");
		fillRegister(a, code, "1", "1", true);
		waitFor(() -> "当前学校的该用户不存在！".equals(toast()));
	}

	@Test
	public void newerVersionOffersTheUpdateAndForcedOneDownloadsIt() throws Exception {
		JSONObject version = serverData("version");
		version.put("number", "2.4.1");
		Robolectric.buildActivity(LoginActivity.class).setup();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 2.4.1 brings no dialog but 2.10.0 does. As text, "2.10.0" would sort below "2.4.1", so
		// the versions are compared part by part as numbers.
		version.put("number", "2.10.0").put("status", "0");
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// status 0 gives an optional update whose dialog can be dismissed.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		version.put("number", "3.0.0").put("status", "1");
		// External storage is mounted so the forced download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// status 1 makes the dialog non-cancelable.
		assertFalse(shadowOf(forced).isCancelable());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After downloading, the app starts ACTION_VIEW on the saved file; here that file is the
		// server replacement's download.html.
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals("download.html", apk.getName());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("2.4.1"));
	}

	/** Opens 找回密码 from the login screen, types the number and confirms that the code is to be sent there. */
	private static Activity forgetPassword(String mobile) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.onForgetPwdClick(null);
		Activity first = start(nextStarted());
		type(first, R.id.forget_pwd_phone_et, mobile);
		first.findViewById(R.id.forget_pwd_next_tv).performClick();
		((CommonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
		return first;
	}

	@Test
	public void forgottenPasswordIsReplacedInThreeSteps() throws Exception {
		forgetPassword("13800000001");
		ForgetPwdSecondActivity second = start(started());
		// Step two takes the code from the server's store.
		type(second, R.id.forgetpwd_secondpager_verificode_et, SchoolServer.store().lastCode("13800000001"));
		second.onPositiveClick(null);
		ForgetPwdThirdActivity third = start(nextStarted());
		type(third, R.id.forgetpwd_thirdpager_childname_et, "李四");
		type(third, R.id.forgetpwd_thirdpager_pwd1_et, "77&7 77");
		type(third, R.id.forgetpwd_thirdpager_pwd2_et, "77&7 77");
		third.onSendClick(null);
		// Step three checks the child's name on the server; a wrong name gets a toast and the form
		// stays open.
		waitFor(() -> "孩子姓名与账号不符".equals(toast()));
		type(third, R.id.forgetpwd_thirdpager_childname_et, "张小明");
		third.onSendClick(null);
		assertEquals("LoginActivity", target(started()));
		assertEquals("密码修改成功", toast());

		// The old password is refused after the reset.
		typeLogin("13800000001", "123456", false);
		waitFor(() -> "密码不正确".equals(toast()));
		assertEquals("MainActivity", target(login("13800000001", "77&7 77", false)));
	}

	@Test
	public void forgottenPasswordOfAParentAtTwoSchoolsNeedsTheSchoolChosen() {
		Activity first = forgetPassword("13800000002");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming without picking a school acts like cancelling: the next button stays enabled,
		// and there is no toast and no new screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no school chosen
		settle();
		assertTrue(first.findViewById(R.id.forget_pwd_next_tv).isEnabled()); // as after cancelling: no code is asked for
		assertNull(toast());
		assertNull(nextStarted());
	}

	@Test
	public void passwordChangesTwiceInOneRunAndAWrongOldOneIsRefused() throws Exception {
		Activity main = start(login("13800000003", "123456", false));
		main.findViewById(R.id.setting).performClick();
		SettingActvity settings = start(nextStarted());
		settings.findViewById(R.id.change_pwd).performClick();
		Intent change = nextStarted();
		ChangePwdActivity c = start(change);
		type(c, R.id.old_pwd, "000000");
		// A wrong old password is refused at once with a toast.
		c.onSaveChangedClick(null);
		assertEquals("原密码错误，请重新输入", toast());
		String old = "123456";
		for (String next : new String[] { "111111", "2&2 22" }) {
			// Each round starts a new screen from the same intent and uses the previous round's
			// password as the old one. The second round therefore passes only if the app checks
			// against the password set in the first.
			c = start(change);
			type(c, R.id.old_pwd, old);
			type(c, R.id.new_pwd, next);
			type(c, R.id.vertify_pwd, next);
			c.onSaveChangedClick(null);
			waitFor(() -> "修改密码成功！".equals(toast()));
			// Reset so the next round's waitFor cannot match this round's toast.
			ShadowToast.reset();
			assertEquals(next, password("13800000003"));
			old = next;
		}
	}

	@Test
	public void logoutClosesEveryScreenAndOpensLogin() {
		Activity main = start(login("13800000001", "123456", false));
		main.findViewById(R.id.setting).performClick();
		SettingActvity settings = start(nextStarted());
		settings.onLogoutClick(null);
		settings.onExitClick(null);
		// Both screens opened during the test are finishing after logout, and LoginActivity is
		// started.
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals("LoginActivity", target(nextStarted()));
	}
}
