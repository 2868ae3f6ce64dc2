/*
 * Checks the invitation flows started from Main1Activity, using the main screen that
 * PagesTest.main1 builds. A teacher invites a parent, the invitation is stored as a new row in the
 * server's invites table, and the school's invite count reflects that table's length. A parent
 * whose children attend two schools must choose a school before seeing a count. The last test
 * covers the live preview texts that follow the typed names, and the toast shown when no phone
 * number is entered.
 */
package com.example.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.weijiaxiao.InviteTeacherOrParentsActivity;
import com.example.weijiaxiao.Main1Activity;
import com.example.weijiaxiao.R;

import schoolserver.SchoolServer;

/** Invitations from Main1Activity, the other edition's main screen. */
public class InvitationTest extends AlbumTestBase {

	private static String text(InviteTeacherOrParentsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void teacherInvitesAParentAndTheSchoolCountGrows() throws Exception {
		Main1Activity main = PagesTest.main1("13900000001", true);
		main.onInviteParentsClick(null);
		InviteTeacherOrParentsActivity invite = follow(InviteTeacherOrParentsActivity.class);
		((EditText) invite.findViewById(R.id.invite_name_et)).setText("张三");
		((EditText) invite.findViewById(R.id.invite_phone_et)).setText("13700000005");
		// The greeting line updates as the invitee's name is typed. The sender field is already
		// filled with the logged-in teacher's name.
		assertEquals("尊敬的张三家长：您好！", text(invite, R.id.invite_message_1_tv));
		assertEquals("王丽", text(invite, R.id.invite_send_name_et));
		invite.onOkClick(null);
		waitFor(() -> "邀请已发送给张三".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray invites = SchoolServer.store().table("invites");
		// The newest invitation is the last row. Its flags record a teacher as sender ("1") and a
		// parent as receiver ("0").
		JSONObject sent = invites.getJSONObject(invites.length() - 1);
		assertEquals("13700000005", sent.getString("mobile_receive"));
		assertEquals("1", sent.getString("istch_send"));
		assertEquals("0", sent.getString("istch_receive"));

		// The expected count is built from the length of the invites table read above. The wait
		// lasts until the dialog message shows that number.
		main.onInviteSchoolClick(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ("该校邀请人数（" + invites.length() + "）人").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void parentWithChildrenInTwoSchoolsPicksTheSchoolToCount() throws Exception {
		Main1Activity main = PagesTest.main1("13800000002", false);
		main.onInviteParentsClick(null);
		InviteTeacherOrParentsActivity invite = follow(InviteTeacherOrParentsActivity.class);
		((EditText) invite.findViewById(R.id.invite_phone_et)).setText("13700000006");
		invite.onOkClick(null);
		waitFor(() -> "邀请已发送给".equals(ShadowToast.getTextOfLatestToast()));

		main.onInviteSchoolClick(null);
		AlertDialog schools = ShadowAlertDialog.getLatestAlertDialog();
		// With children in two schools, a list of two schools appears first. Choosing the first
		// one shows its count of 1.
		assertEquals("银川市第一幼儿园", shadowOf(schools).getItems()[0]);
		assertEquals(2, shadowOf(schools).getItems().length);
		shadowOf(schools).clickOnItem(0);
		waitFor(() -> "该校邀请人数（1）人".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void invitePreviewRulesAndAMissingNumber() throws Exception {
		Main1Activity main = PagesTest.main1("13800000001", false);
		main.onInviteTeacherClick(null);
		InviteTeacherOrParentsActivity invite = follow(InviteTeacherOrParentsActivity.class);
		EditText name = (EditText) invite.findViewById(R.id.invite_name_et);
		// The title suffix is added only once: a bare name gets it, and a name that already ends
		// with it is shown unchanged.
		name.setText("李");
		assertEquals("尊敬的李老师：您好！", text(invite, R.id.invite_message_1_tv));
		name.setText("李老师");
		assertEquals("尊敬的李老师：您好！", text(invite, R.id.invite_message_1_tv));
		((EditText) invite.findViewById(R.id.invite_send_name_et)).setText("张小明家长");
		assertEquals("邀请您使用本软件，与学校和家庭保持联系。", text(invite, R.id.invite_message_2_tv));
		((EditText) invite.findViewById(R.id.invite_send_name_et)).setText("张小明");
		assertEquals("家长邀请您使用本软件，与学校和家庭保持联系。", text(invite, R.id.invite_message_2_tv));
		// Sending with no phone number shows a toast asking for the invitee's number.
		invite.onOkClick(null);
		waitFor(() -> "请填写被邀请人的手机号".equals(ShadowToast.getTextOfLatestToast()));
	}
}
