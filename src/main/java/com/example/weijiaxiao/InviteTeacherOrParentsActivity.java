/*
 * Builds and sends an SMS-style invitation to a teacher or parent. The invitee's role comes from
 * the "isteacher" extra and the sender's role from the application object; each maps 0 to "家长" and
 * any other value to "老师". Those role names are formatted into the tips, hints and two preview
 * lines. Three TextWatchers keep the name, phone and student fields in step with the inputs and
 * refresh the previews. The contact picker fills the inputs, which also fires the watchers.
 * onOkClick combines the sender's details from the application with these fields and posts them
 * through PostMessageForInviteTask.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mytasks.PostMessageForInviteTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.WjxApp;

public class InviteTeacherOrParentsActivity extends MyActivity {

	private EditText etName;
	private EditText etPhone;
	private EditText etSendName;
	private WjxApp myApp;
	private String inviteString1;
	private String inviteString2;
	private TextView tvInviteMsg1;
	private TextView tvInviteMsg2;

	/**
	 * The sender's role; 0 means parent, as mapped in init.
	 */
	private int isTeacher = 0;
	private String roleName = "";
	/**
	 * The invitee's role, read from the "isteacher" extra with a default of 0 (parent).
	 */
	private int reciveIsTeacher = 0;
	private String reciveRoleName = "";

	/**
	 * For a parent with students, this starts as the first student's name. Later it is replaced by
	 * whatever the sender-name field holds.
	 */
	private String student = "";
	/**
	 * Both stay null until typed or picked, and onOkClick passes them as they are.
	 */
	private String phone;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_teacher_or_parents);

		init();

	}

	// init the view items
	private void init() {

		myApp = (WjxApp) getApplication();
		reciveIsTeacher = getIntent().getIntExtra("isteacher", 0);
		// For example, an extra of 1 gives "老师", so the screen invites a teacher.
		reciveRoleName = reciveIsTeacher == 0 ? "家长" : "老师";

		// 当前用户的身份
		isTeacher = myApp.getIsTeacher();
		roleName = isTeacher == 0 ? "家长" : "老师";

		// Teachers, and parents with no students, keep student as the empty string.
		if (isTeacher == 0) {
			if (myApp.getStudentList().size() > 0) {
				student = myApp.getStudentList().get(0).get("name");
			}
		}

		// “邀请短信”文字显示
		tvInviteMsg1 = (TextView) findViewById(R.id.invite_message_1_tv);
		tvInviteMsg2 = (TextView) findViewById(R.id.invite_message_2_tv);
		
		inviteString1 = getString(R.string.invite_message_1);
		// Until a name is typed, the first preview shows only the role, such as "老师".
		tvInviteMsg1.setText(String.format(inviteString1, "" + reciveRoleName));
		inviteString2 = getString(R.string.invite_message_2);
		tvInviteMsg2.setText(String.format(inviteString2, ""));

		// 联系人姓名，电话显示
		TextView tvTips = (TextView) findViewById(R.id.invite_tips);
		etName = (EditText) findViewById(R.id.invite_name_et);
		etPhone = (EditText) findViewById(R.id.invite_phone_et);

		String content = getString(R.string.invite_tip);
		String nameHint = getString(R.string.invite_hint_name);
		String phoneHint = getString(R.string.invite_hint_phone);

		tvTips.setText(String.format(content, reciveRoleName));
		etName.setHint(String.format(nameHint, reciveRoleName));
		etPhone.setHint(String.format(phoneHint, reciveRoleName));

		etName.addTextChangedListener(nameWatcher);
		etPhone.addTextChangedListener(phoneWatcher);

		// 邀请人姓名等
		etSendName = (EditText) findViewById(R.id.invite_send_name_et);
		// Filled before sendNameWatcher is attached, so this fill does not overwrite student with
		// the user's own name.
		etSendName.setText(myApp.getUserName());
		etSendName.addTextChangedListener(sendNameWatcher);

	}

	// 返回
	public void onGoBackClick(View view) {
		finish();
	}

	// OK发送邀请
	public void onOkClick(View view) {

		// The sender name sent here comes from the application, not from the editable field; edits
		// there reach the request only through student.
		String sendId = myApp.getLoginUserId();
		String sendName = myApp.getUserName();
		String sendMobile = myApp.getMobile();

		String[] params = APIs.postInviteMessage(sendId, sendName, sendMobile, isTeacher, student, phone, name, reciveIsTeacher);

		PostMessageForInviteTask invite = new PostMessageForInviteTask(this);
		invite.execute(params);
	}

	// 获取通讯录联系人
	public void onGetContactsClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, Globals.RequestCode.PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			Uri contactData = data.getData();
			// Reads the row of the picked contact.
			Cursor c = getContentResolver().query(contactData, null, null, null, null);
			if (c.moveToFirst()) {

				name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));

				// Phone._ID is the "_id" column, so on a contact row this is the contact id used
				// as CONTACT_ID in the phone query.
				String id = c.getString(c.getColumnIndexOrThrow(Phone._ID));
				String hasPhone = c.getString(c.getColumnIndex(Phone.HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER is "1" when the contact has at least one number.
				if (hasPhone.equalsIgnoreCase("1")) {
					Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
							new String[] { id }, null);
					phones.moveToFirst();
					// Only the first matching number is taken; "data1" is the column that
					// Phone.NUMBER names.
					phone = phones.getString(phones.getColumnIndex("data1"));
					phones.close();
				}

				// These setText calls fire nameWatcher and phoneWatcher, which reassign name and
				// phone and refresh the preview.
				etName.setText(name);
				// If the contact has no number, phone keeps its earlier value, and that value is
				// what gets shown.
				etPhone.setText(phone);
			}
			c.close();
		}
	}

	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			name = s.toString();
			String input = s.toString();

			// TextUtils.split keeps trailing empty parts. For example, with "老师", the input "王老师"
			// splits into ["王", ""] (length 2), so it is shown as typed. "王" gives ["王"] (length
			// 1), so it becomes "王老师".
			if (TextUtils.split(input, reciveRoleName).length > 1) {
				// 如果输入的姓名里已包含“老师”或“家长”字样，后面将不再拼接
				tvInviteMsg1.setText(String.format(inviteString1, s));
			} else {
				tvInviteMsg1.setText(String.format(inviteString1, s + reciveRoleName));
			}

		}
	};

	TextWatcher sendNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			student = s.toString();

			String input = s.toString();

			// If the sender's name already contains their own role, the placeholder is filled with
			// an empty string; otherwise it gets the role name.
			if (TextUtils.split(input, roleName).length > 1) {
				tvInviteMsg2.setText(String.format(inviteString2, ""));
			} else {
				tvInviteMsg2.setText(String.format(inviteString2, roleName));
			}

		}
	};

	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Keeps phone in step with the field, whether typed or filled by the picker.
			phone = s.toString();

		}
	};

}
