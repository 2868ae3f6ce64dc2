/*
 * Runs the sign-in and registration screen. It restores a remembered number and password, lets the
 * user switch between the parent and teacher roles and between the login and registration panels,
 * and starts network tasks whose results all come back through onTaskCompleted, keyed by a
 * Globals.TaskCompeleteAction code. Login first gets a server host from the cached iplist, a
 * school choice dialog, a host lookup or a fixed host, writes it into Globals.DOMAIN and then
 * sends the request. A successful reply is parsed into WjxApp and SharedPreferences before the
 * matching main activity starts and this one finishes. Registration requests a verification code
 * the same way and compares the typed code with it locally, and Constants.type chooses between the
 * WEIJIAXIAO and NINGXIAYDRRT flows.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetClassAndCourseTask;
import com.example.mytasks.GetIpTask;
import com.example.mytasks.GetUpdateInfoTask;
import com.example.mytasks.GetVerifyCodeTask;
import com.example.mytasks.LoginTask;
import com.example.mytasks.RegistTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.TelephoneInfo;
import com.example.util.UtilStatic;
import com.example.util.UtilsJson;
import com.example.util.UtilsSP;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.util.advRunnable;
import com.example.view.FLoatWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener passed to every task it starts. The confirmations of both dialogs also call
 * onTaskCompleted on this instance, so all results come back through that one method.
 */
public class LoginActivity extends Activity implements OnTaskCompletedListener, View.OnClickListener {
	private WjxApp myApp;
	private EditText mobile;
	private EditText psw;
	private LinearLayout loginPage;
	private LinearLayout regPage;
	private ImageView regBut, loginBut;
	private LinearLayout login_switch;
	private String regUrl;
	private CheckBox xieyi, rem_pwd;
	private TextView login_turnon, login_turnoff;
	private TextView pwd_chk_tip;
	private Context mContext;
	private String reg_pwd;
	private EditText regMobile, yzmText, reg_bt_pwd, reg_bt_pwd_chk;
	/**
	 * Verification code returned by the last GET_VERTIFYCODE result. It stays empty until one
	 * arrives, and onRegistClick refuses to register while it is empty.
	 */
	private String yzm = "";
	private boolean isParentRole = true; // 为true，代表选中家长登录，反之为教师登录
	/**
	 * Number shared by both flows: it is set from the registration field when a code is requested
	 * and from the login field on login. getIPForRegist, login and the REGIST result then read it.
	 */
	private String phone_num;
	private String phone_pwd;
	/**
	 * Set only when an item in the school dialog is picked, and stays null until then.
	 */
	private String selectedHost;
	/**
	 * Every student map from the latest login reply; ACTION_OK filters it by school_grade after
	 * the version dialog.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	/**
	 * Sent with every login request built by login().
	 */
	private String imsi = null;
	/**
	 * Chooses the NINGXIAYDRRT main screen. It stays false unless the version dialog picks its
	 * first item or every student is preschool.
	 */
	private boolean isPreSchool = false;
	private TextView protocalTv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// init must run first, because selectPage and selectRole attach listeners to views that it
		// looks up, and it restores the saved number and password.
		init();
		selectPage();
		selectRole();

		checkUpdateInfo();
		TelephoneInfo telephoneInfo = new TelephoneInfo(this);
		imsi = telephoneInfo.getIMSI();

		if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
			findViewById(R.id.support_tv).setVisibility(View.GONE);
		}
		/*---------------------宁夏人人通-----------------*/
		if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
			findViewById(R.id.login_but).setVisibility(View.GONE);
			findViewById(R.id.ningxia_icon).setVisibility(View.VISIBLE);
			protocalTv = (TextView) findViewById(R.id.protocal_tv);
			protocalTv.setVisibility(View.VISIBLE);
			protocalTv.setOnClickListener(this);
			// has_protocol holds the agreement stored by showProtocol; the label shows whether the
			// agreement has been given.
			Boolean has_protocol = (Boolean) UtilsSP.get(mContext,"has_protocol",false);
			if (has_protocol){
				protocalTv.setText(getResources().getString(R.string.ck_protocal_true));
			}else {
				protocalTv.setText(getResources().getString(R.string.ck_protocal_false));
			}
		}

	}
	/*--------------协议显示对话框-----------------*/

	private void showProtocol() {
		// Only the positive button stores has_protocol=true and relabels protocalTv, which
		// onLoginClick requires before logging in under NINGXIAYDRRT. Agreeing does not log in, so
		// the user taps login again.
		final String xieyi = getResources().getString(R.string.xieyi);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("服务协议");
		builder.setMessage(xieyi);
		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UtilsSP.put(mContext,"has_protocol",true);
				protocalTv.setText(getResources().getString(R.string.ck_protocal_true));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void checkUpdateInfo() {
		// Uses Main_DOMAIN rather than the per-school Globals.DOMAIN that login() sets.
		String url = Globals.Main_DOMAIN + "version.php?act=select&type=1";
		GetUpdateInfoTask getUpdateInfoTask = new GetUpdateInfoTask(this);
		getUpdateInfoTask.execute(new String[] { url });
	}

	private void selectRole() {
		login_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isParentRole and swaps the backgrounds and colours of the two
				// labels. The flag becomes the isteacher value, 0 for parent and 1 for teacher, in
				// the login, register, host and code requests.
				if (isParentRole) {
					login_turnoff.setBackgroundResource(R.drawable.swoffbg1);
					login_turnon.setBackgroundResource(R.drawable.swoffbg2);
					login_turnon.setTextColor(getResources().getColor(R.color.grey));
					login_turnoff.setTextColor(getResources().getColor(R.color.white));
					isParentRole = false;
				} else {
					login_turnon.setBackgroundResource(R.drawable.swoffbg1);
					login_turnoff.setBackgroundResource(R.drawable.swoffbg2);
					login_turnon.setTextColor(getResources().getColor(R.color.white));
					login_turnoff.setTextColor(getResources().getColor(R.color.grey));
					isParentRole = true;
				}
			}
		});
	}

	private void selectPage() {
		regBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both panels live on one screen and only their visibility changes, so typed text
				// survives switching.
				loginPage.setVisibility(View.GONE);
				regPage.setVisibility(View.VISIBLE);
			}
		});

		loginBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginPage.setVisibility(View.VISIBLE);
				regPage.setVisibility(View.GONE);
			}
		});
	}

	private void init() {
		mContext = this;

		myApp = (WjxApp) getApplication();
		mobile = (EditText) findViewById(R.id.mobile);
		psw = (EditText) findViewById(R.id.psw);

		loginPage = (LinearLayout) findViewById(R.id.login_page);
		regPage = (LinearLayout) findViewById(R.id.reg_pag);
		login_switch = (LinearLayout) findViewById(R.id.login_switch1);
		regBut = (ImageView) findViewById(R.id.login_but);
		regMobile = (EditText) findViewById(R.id.reg_mobile);
		loginBut = (ImageView) findViewById(R.id.cancel_reg);

		yzmText = (EditText) findViewById(R.id.yzm);
		login_turnon = (TextView) findViewById(R.id.login_turn_on);
		login_turnoff = (TextView) findViewById(R.id.login_turn_off);

		xieyi = (CheckBox) findViewById(R.id.xieyi);
		reg_bt_pwd = (EditText) findViewById(R.id.reg_pwd);
		reg_bt_pwd_chk = (EditText) findViewById(R.id.reg_pwd_chk);
		pwd_chk_tip = (TextView) findViewById(R.id.pwd_chk_tip);
		rem_pwd = (CheckBox) findViewById(R.id.rem_pwd);

		// 监听输入账户的变化，就将密码编辑框置空
		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit of the account number clears the password, so a remembered password
				// does not stay next to a changed number.
				psw.setText("");
			}
		});

		String localMobile = (String) UtilsSP.get(this, "mobile", "");
		String localPwd = (String) UtilsSP.get(this, "psw", "");
		myApp.setPassword(psw.getText().toString());
		if (!TextUtils.isEmpty(localMobile)) {
			// The number must be set before the password, because setText on mobile fires the
			// watcher above and would wipe a password set earlier.
			mobile.setText(localMobile);
			if (!TextUtils.isEmpty(localPwd)) {
				psw.setText(localPwd);
				// Shown checked only when a password was stored, which matches onLoginClick
				// storing an empty one when the box is unchecked.
				rem_pwd.setChecked(true);
			}
		}

		xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement text is shown only when the box becomes checked; unchecking shows
				// nothing.
				if (xieyi.isChecked()) {
					String xieyi = getResources().getString(R.string.xieyi);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("服务协议");
					builder.setMessage(xieyi);
					builder.setPositiveButton("已阅读", null);
					builder.show();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps only the last entry of myApp.activityList and finishes the rest. With 3 entries,
		// indices 0 and 1 are finished; with one entry or none, nothing happens.
		if (myApp.activityList.size() > 1) {
			for (int i = 0, count = myApp.activityList.size() - 1; i < count; i++) {
				myApp.activityList.get(i).finish();
			}
		}
	}

	public void onTechSupportClick(View view) {
		Intent it = new Intent(this, WebViewActivity.class);
		String url = "http://www.vendor.example/about/";
		it.putExtra("url", url);
		it.putExtra("title", "微家校");
		startActivity(it);
	}

	/**
	 * @param result
	 *            登录服务器返回来的jsonobject
	 * @param mContext
	 *            上下文
	 * @param myApp
	 *            全局变量
	 * @return 如果解析成功 返回true 否则返回false
	 */
	public boolean initLoginData(String result, Context mContext, WjxApp myApp) {
		// Any missing key or wrong type below throws JSONException. The catch then shows a toast
		// and returns false, and no activity starts; values already written into myApp stay.
		try {
			JSONObject jObject = new JSONObject(result);
			// a login after a cancelled version choice starts from no students
			listMap.clear();
			// initCommonData sets isTeacher in myApp, so it must run before the getIsTeacher check
			// below.
			initCommonData(myApp, jObject);
			if (myApp.getIsTeacher() == 1) { // 如果是教师登录
				// Class and course lists load in the background while the main activity starts.
				getClassListAndCourseList();
			}

			if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
				// These four keys are read with getInt and must be present under WEIJIAXIAO; the
				// talk and share keys that follow are optional.
				myApp.setIsguangdong(jObject.getInt("isguangdong"));
				myApp.setInterfaceType(jObject.getInt("interface"));
				myApp.setIsFuncOpen(jObject.getInt("isopen"));
				myApp.setIsHavePartner(jObject.getInt("ishave_partner"));
				if (jObject.has("talktitle")) {
					myApp.setTalkTitle(jObject.getString("talktitle"));
				}
				if (jObject.has("talkcount")) {
					myApp.setTalkcount(jObject.getString("talkcount"));
				}
				if (jObject.has("talkurl")) {
					myApp.setTalkUrl(jObject.getString("talkurl"));
				}
				if (jObject.has("shareurl")) {
					myApp.setShareUrl(jObject.getString("shareurl"));
				}

				// 学生信息对象
				if (myApp.getIsTeacher() == 0) {
					JSONArray jsonStudent = new JSONArray(jObject.getString("student"));
					// An empty student array only shows a toast, and the flow continues with an
					// empty list.
					if (jsonStudent.length() <= 0) {
						UtilsToast.showLongToast(mContext, "孩子信息为空");
					}

					// Collects the ad image URLs of all students; for example, two students with
					// one and two ads give three URLs. advRunnable saves them into the adv
					// preferences on a separate thread.
					List<String> adv_list = new ArrayList<String>();
					for (int i = 0; i < jsonStudent.length(); i++) {
						JSONObject objStudent = jsonStudent.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// Each student object is flattened to string values, so nested fields such
						// as ads stay as JSON text in the map and are parsed again below.
						for (Iterator<String> it = objStudent.keys(); it.hasNext();) {
							String key = it.next();
							String value = objStudent.getString(key);
							map.put(key, value);
						}
						listMap.add(map);

						JSONArray jsonArray = new JSONArray(objStudent.getString("ads"));
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = new JSONObject(jsonArray.getString(j));
							adv_list.add(jsonObject.getString("imgurl"));
						}
					}

					SharedPreferences advSP = mContext.getSharedPreferences("adv", Context.MODE_PRIVATE);
					new Thread(new advRunnable(advSP, adv_list)).start();

					initStudentInfo(myApp, listMap);
					startWeiJiaXiaoAcitvity();
				} else {
					startWeiJiaXiaoAcitvity();
				}// end of if(myApp.getIsTeacher()==0)...

			}// end if(Constants.type==Constants.VersionType.WEIJIAXIAO)...

			else if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
				// This branch reads isteacher directly from the reply, and teachers skip the
				// student list entirely.
				if (jObject.getInt("isteacher") == 0) {
					boolean hasPreschool = false, hasUnPreschool = false;
					JSONArray jsonStudent = new JSONArray(jObject.getString("student"));
					List<String> adv_list = new ArrayList<String>();
					for (int i = 0; i < jsonStudent.length(); i++) {
						JSONObject objStudent = jsonStudent.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						for (Iterator<String> it = objStudent.keys(); it.hasNext();) {
							String key = it.next();
							String value = objStudent.getString(key);
							map.put(key, value);
						}

						// Any school_grade other than PreSchool counts as non-preschool here.
						String schoolGrade = map.get("school_grade");
						if (schoolGrade.equals(Globals.NingXiaRRT.PreSchool)) {
							hasPreschool = true;
						} else {
							hasUnPreschool = true;
						}
						listMap.add(map);

						JSONArray jsonArray = new JSONArray(objStudent.getString("ads"));
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = new JSONObject(jsonArray.getString(j));
							adv_list.add(jsonObject.getString("imgurl"));
						}
					}

					SharedPreferences advSP = mContext.getSharedPreferences("adv", Context.MODE_PRIVATE);
					new Thread(new advRunnable(advSP, adv_list)).start();

					// Mixed grades ask the user which version to open, while all-preschool or
					// all-other lists go straight on with the whole list. An empty array sets
					// neither flag, so none of the branches runs and no screen starts.
					if (hasPreschool && hasUnPreschool) {
						// No item is preselected (-1), so confirming without a choice leaves
						// isPreSchool unchanged, which is false on a first login. Confirming posts
						// ACTION_OK, which filters listMap by grade; cancel only closes the
						// dialog.
						new AlertDialog.Builder(mContext).setSingleChoiceItems(new String[] { "幼教版", "中小学版" }, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isPreSchool = which == 0;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((LoginActivity) mContext).onTaskCompleted(Globals.TaskCompeleteAction.ACTION_OK, "");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					} else if (hasPreschool && (!hasUnPreschool)) {
						isPreSchool = true;
						initStudentInfo(myApp, listMap);
						selectActivityToStart();
					} else if ((!hasPreschool) && hasUnPreschool) {
						initStudentInfo(myApp, listMap);
						selectActivityToStart();
					}

				} else {
					String schoolGrade = jObject.getString("school_grade");
					// For a teacher, the top-level school_grade decides the screen: PreSchool
					// opens Main2Activity and anything else opens MainActivity.
					startNingXiaRRTActivity(schoolGrade.equals(Globals.NingXiaRRT.PreSchool));
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			UtilsToast.showLongToast(mContext, "analysis server data error");
			return false;
		}

		return true;
	}

	// 登录成功后做一些公共的初始化操作
	private void initCommonData(WjxApp myApp, JSONObject jObject) throws JSONException {
		// Persists the host that login() put into Globals.DOMAIN.
		UtilsSP.put(mContext, "domain", Globals.DOMAIN);

		// 获取logoArr 转换为List<HashMap> 的集合
		JSONArray jsonArray = jObject.getJSONArray("logoarr");
		List<HashMap<String, String>> list = UtilsJson.convertJsonArray2List(jsonArray);
		myApp.setBannerList(list);
		myApp.setBannerUrl(jObject.getString("logourl"));
		// Parent details come from a nested parents object and are also persisted to
		// SharedPreferences. Teacher details come from the top level and go only into myApp,
		// together with the whole reply. Any other isteacher value sets only the banners.
		if (jObject.getInt("isteacher") == 0) // 家长登录
		{
			JSONObject jsonParents = new JSONObject(jObject.getString("parents"));

			String mobile = jsonParents.getString("mobile");
			String userId = jsonParents.getString("id");
			String userName = jsonParents.getString("name");
			String status = jsonParents.getString("status");
			int isTeacher = jObject.getInt("isteacher");

			// The stored mobile is what checkLocalIp compares against when it decides whether to
			// reuse the cached host list.
			UtilsSP.put(mContext, "mobile", mobile);
			UtilsSP.put(mContext, "parentid", userId);
			UtilsSP.put(mContext, "parentname", userName);
			UtilsSP.put(mContext, "status", status);
			UtilsSP.put(mContext, "isteacher", isTeacher);

			myApp.setUserId(userId);
			myApp.setUserName(userName);
			myApp.setMobile(mobile);
			myApp.setStatus(status);
			myApp.setIsTeacher(isTeacher);
			myApp.setToken(jsonParents.getString("rctoken"));
		}

		else if (jObject.getInt("isteacher") == 1) // 如果是教师登录
		{
			myApp.setUserId(jObject.getString("id"));
			myApp.setUserName(jObject.getString("name"));
			myApp.setMobile(jObject.getString("mobile"));
			myApp.setIsTeacher(jObject.getInt("isteacher"));
			myApp.setToken(jObject.getString("rctoken"));
			myApp.setJsonTeacher(jObject);

            // Teacher ads sit at the top level, whereas parent ads come with each student in
            // initLoginData.
            JSONArray adsArray = new JSONArray(jObject.getString("ads"));
            List<String> adv_list = new ArrayList<String>();
            for (int j = 0; j < adsArray.length(); j++) {
                JSONObject jsonObject = new JSONObject(adsArray.getString(j));
                adv_list.add(jsonObject.getString("imgurl"));
            }
            SharedPreferences advSP = mContext.getSharedPreferences("adv", Context.MODE_PRIVATE);
            new Thread(new advRunnable(advSP, adv_list)).start();
		}
	}

	// 初始化学生信息
	private static void initStudentInfo(WjxApp myApp, List<Map<String, String>> globalStudentList) throws JSONException {
		// Stores the students in myApp both as maps and as a JSON list, and persists that JSON as
		// studentsinfo. It also builds one {id, name} class object per student from classid and
		// classname. Two children in the same class give two identical class entries, and an empty
		// list gives an empty class array.
		myApp.setStudentList(globalStudentList);

		myApp.setStudent(UtilStatic.convertHashListToJsonStudenInfoList(globalStudentList));

		List<Map<String, String>> stuList = myApp.getStudentList();
		JSONArray classArray = new JSONArray();
		for (final Map<String, String> map : stuList) { // 班级信息
			String classid = map.get("classid");
			String classname = map.get("classname");
			JSONObject clasJsonObject = new JSONObject();
			clasJsonObject.put("id", classid);
			clasJsonObject.put("name", classname);
			classArray.put(clasJsonObject);
		}
		myApp.setRenk_classList(classArray);
		UtilsSP.put(myApp.getApplicationContext(), "studentsinfo", UtilStatic.convertHashListToJsonStudenInfoList(globalStudentList));

	}

	// 到相应的界面操作
	private void selectActivityToStart() {
		// Routes by Constants.type; the NINGXIAYDRRT branch reads the isPreSchool field.
		if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
			startNingXiaRRTActivity(isPreSchool);
		}

		else if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
			startWeiJiaXiaoAcitvity();
		}
	}

	// 启动宁夏人人通的主界面
	private void startNingXiaRRTActivity(boolean isPreSchool) {
		if (isPreSchool) {
			startActivity(new Intent(this, Main2Activity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finishing removes the login screen once the main screen has started.
		finish();
	}

	// 启动微家校的主界面
	private void startWeiJiaXiaoAcitvity() {
		// Created with the application context and kept in myApp, because this activity finishes
		// below.
		FLoatWindow fLoatWindow = new FLoatWindow(this.getApplicationContext(), myApp);
		myApp.setfLoatWindow(fLoatWindow);

		Intent it = new Intent();
		// The interface key read in initLoginData decides the screen: WEIJIAXIAO opens
		// MainActivity and DITUI opens Main1Activity.
		if (myApp.getInterfaceType() == WjxApp.InterfaceType.WEIJIAXIAO)
			it.setClass(mContext, MainActivity.class);
		else if (myApp.getInterfaceType() == WjxApp.InterfaceType.DITUI)
			it.setClass(mContext, Main1Activity.class);

		startActivity(it);
		finish();
	}

	private void getClassListAndCourseList() {
		String url = APIs.getClassAndCourseInfo(myApp.getLoginUserId(), 0);
		// The task gets only myApp and no listener, so its result does not reach onTaskCompleted.
		new GetClassAndCourseTask(myApp).execute(new String[] { url });
	}

	// 忘记密码点击事件
	public void onForgetPwdClick(View view) {
		Intent intent = new Intent(this, ForgetPwdFirstActivity.class);
		// Passes the current role as isteacher: 0 for parent, 1 for teacher.
		intent.putExtra("isteacher", isParentRole ? 0 : 1);// 告诉下一个Activity是教师还是家长登录
		startActivity(intent);
	}

	// 获取验证码按钮的点击事件
	public void onGetVerifyCodeClick(View view) {
		phone_num = regMobile.getText().toString();
		// An empty number only shows a toast and focuses the field; no request is sent.
		if (phone_num.isEmpty()) {
			UtilsToast.showLongToast(mContext, "请输入电话号码");
			regMobile.setFocusable(true);
			regMobile.setFocusableInTouchMode(true);
			regMobile.requestFocus();
			regMobile.requestFocusFromTouch();
		} else if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
			// NINGXIAYDRRT asks a fixed host for the code. Other versions first look up the host
			// by number and role, and the GET_IP result then calls getVerifyCode.
			getVerifyCode("www.regional-platform.example");
		} else {
			getIPForRegist();
		}
	}

	// 登录按钮的点击事件
	public void onLoginClick(View view) {
		if (!UtilStatic.isConnect(mContext)) {
			Toast.makeText(mContext, "当前无网络，请查看网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		phone_num = mobile.getText().toString();
		phone_pwd = psw.getText().toString();

		// An empty number or password just moves the focus, with no message and no request.
		if (TextUtils.isEmpty(phone_num)) {
			mobile.requestFocus();
		} else if (TextUtils.isEmpty(phone_pwd)) {
			psw.requestFocus();
		} else {
			// The password is saved or blanked before the request is sent, whatever the login
			// result.
			if (rem_pwd.isChecked()) {
				UtilsSP.put(mContext, "psw", phone_pwd);
			} else {
				UtilsSP.put(mContext, "psw", "");
			}

			// NINGXIAYDRRT logs in against a fixed host only after the agreement has been
			// accepted; otherwise the agreement dialog opens and no login happens.
			if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
                Boolean has_protocol = (Boolean) UtilsSP.get(mContext,"has_protocol",false);
                if (has_protocol){
                    login("www.regional-platform.example");
                }else {
                    showProtocol();
                }
			}

			else {
				checkLocalIp();
			}
			// Stored after checkLocalIp, which compares the number with the one whose servers are
			// stored.
			UtilsSP.put(mContext, "mobile", phone_num);
		}
	}

	// 注册
	public void onRegistClick(View view) {
		String pwd = reg_bt_pwd.getText().toString();
		String pwd2 = reg_bt_pwd_chk.getText().toString();
		// Checks run in order and stop at the first failure: blank passwords, mismatch, unchecked
		// agreement, empty typed code, no code received yet, wrong code.
		if (pwd.trim().equals("") || pwd2.trim().equals("")) {
			Toast.makeText(mContext, "请检查密码是否为空", Toast.LENGTH_LONG).show();
		} else {
			if (pwd.equals(pwd2)) {
				pwd_chk_tip.setTextColor(getResources().getColor(R.color.pass));
				pwd_chk_tip.setText("提示：密码一致");
				reg_pwd = pwd;
				if (xieyi.isChecked()) {
					if (yzmText.getText().toString().equals("")) {
						Toast.makeText(mContext, "验证码为空！", Toast.LENGTH_LONG).show();
					} else if (yzm.equals("")) {
						Toast.makeText(mContext, "请重新获取验证码！", Toast.LENGTH_LONG).show();
					} else if (!yzmText.getText().toString().equals(yzm)) {
						Toast.makeText(mContext, "验证码输入错误！", Toast.LENGTH_LONG).show();
						yzmText.setFocusable(true);
						yzmText.setFocusableInTouchMode(true);
						yzmText.requestFocus();
						yzmText.requestFocusFromTouch();
					} else {
						// Built on Globals.DOMAIN, which getVerifyCode set to the host that sent
						// the code. The number comes from the registration field and only the
						// password is Uri-encoded.
						regUrl = Globals.DOMAIN + "index.php?r=webInterface/register" + "&mobile=" + regMobile.getText().toString() + "&password=" + Uri.encode(reg_pwd) + "&isteacher=" + (isParentRole ? 0 : 1);
						RegistTask registTask = new RegistTask(this, Globals.TaskCompeleteAction.REGIST, this);
						registTask.execute(new String[] { regUrl });
					}
				} else {
					Toast.makeText(mContext, "请阅读服务协议！", Toast.LENGTH_LONG).show();
				}
			} else {
				pwd_chk_tip.setText("提示：密码不一致");
				pwd_chk_tip.setTextColor(getResources().getColor(R.color.warning));
			}
		}

	}

	// 转到获取服务器的地址，目的是根据服务器的地址获取验证码
	private void getIPForRegist() {
		String getIpUrl;
		// Looks up the school host on Main_DOMAIN; flag is 0 for a parent and 1 for a teacher.
		getIpUrl = Globals.Main_DOMAIN + "index.php?act=select" + "&mobile=" + phone_num + "&flag=" + (isParentRole ? 0 : 1);
		GetIpTask ipTask = new GetIpTask(this, Globals.TaskCompeleteAction.GET_IP, this);
		ipTask.execute(new String[] { getIpUrl });
	}

	// 检查本地sharedPreference中存储的ip信息，如果手机号与本地存储的一致则直接进行登录，否则从网络获取IP
	private void checkLocalIp() {
		String ipList = (String) UtilsSP.get(mContext, "iplist", "");
		String mobile = (String) UtilsSP.get(mContext, "mobile", "");
		try {
			// The cached host list is reused only when the typed number equals the stored mobile.
			if (!ipList.equals("") && phone_num.equals(mobile)) {
				JSONArray ipArray = new JSONArray(ipList);
				int lenght = ipArray.length();
				// One host logs in directly and two or more open selectSchool; an empty array does
				// nothing.
				if (lenght == 1) {
					String host = ipArray.getJSONObject(0).getString("host");
					login(host);
				} else if (lenght >= 2) {
					selectSchool(ipArray, lenght);
				}
			} else {
				String url = APIs.getIp(phone_num, isParentRole==false?1:0);
				// The looked-up host comes back as GET_IP_FOR_LOGIN, which calls login(host).
				new GetIpTask(this, Globals.TaskCompeleteAction.GET_IP_FOR_LOGIN, this).execute(new String[] { url });
			}
		} catch (JSONException e) {
			// A malformed cached list is only logged, and no login request is made.
			e.printStackTrace();
		}
	}

	private void selectSchool(JSONArray ipArray, int lenght) {
		// items and hostList are filled in the same order, so a picked index maps to its host.
		List<String> hostList = new ArrayList<String>();
		String[] items = new String[lenght];
		for (int i = 0; i < lenght; i++) {
			try {
				items[i] = ipArray.getJSONObject(i).getString("name");
				hostList.add(ipArray.getJSONObject(i).getString("host"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		new AlertDialog.Builder(mContext).setTitle("请选择学校").setIcon(R.drawable.home).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking only records the host; the positive button starts the login.
				selectedHost = hostList.get(which);
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// confirming without choosing a school does nothing
				if (selectedHost != null) {
					((LoginActivity) mContext).onTaskCompleted(Globals.TaskCompeleteAction.GET_IP_FOR_LOGIN, selectedHost);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void login(String host) {
		myApp.setPassword(phone_pwd);
		Globals.DOMAIN = "http://" + host + "/";
		String url = APIs.login(phone_num, phone_pwd, isParentRole ? 0 : 1, Globals.ANDROID, imsi);
		new LoginTask(this, Globals.TaskCompeleteAction.LOGIN, this).execute(new String[] { url });
	}

	// 获取验证码
	private void getVerifyCode(String domain) {
		// Also sets Globals.DOMAIN, which onRegistClick uses to build the register URL.
		Globals.DOMAIN = "http://" + domain + "/";
		String url = APIs.getVerifyCode(regMobile.getText().toString(), isParentRole ? 0 : 1);
		new GetVerifyCodeTask(this, Globals.TaskCompeleteAction.GET_VERTIFYCODE, this).execute(new String[] { url });
	}

	@Override
	public void onTaskCompleted(int which, String result) {
		// The meaning of result depends on which: a verification code, a host, the raw login
		// reply, or empty for ACTION_OK.
		switch (which) {
		case Globals.TaskCompeleteAction.GET_VERTIFYCODE: // 获取到验证码
			UtilsToast.showLongToast(mContext, "发送验证码成功");
			// Stored for the local comparison in onRegistClick, and the domain that issued it is
			// persisted alongside.
			yzm = String.valueOf(result);
			UtilsSP.put(mContext, "domain", Globals.DOMAIN);
			break;
		case Globals.TaskCompeleteAction.GET_IP: // 获取了ip
			getVerifyCode(result);
			break;

		case Globals.TaskCompeleteAction.LOGIN: // 登录请求返回
			// Only a reply that passes checkLoginOk is parsed; parse failures show their own toast
			// inside initLoginData.
			if (checkLoginOk(result)) {
				initLoginData(result, this, myApp);
			}
			break;
		case Globals.TaskCompeleteAction.GET_IP_FOR_LOGIN: // 从网络获取IP成功
			login(result);
			break;
		case Globals.TaskCompeleteAction.REGIST: // 注册成功，回到登录页
			loginPage.setVisibility(View.VISIBLE);
			regPage.setVisibility(View.GONE);
			// phone_num still holds the registration number from onGetVerifyCodeClick. Setting it
			// fires the watcher and clears the password field.
			mobile.setText(phone_num);
			break;
		case Globals.TaskCompeleteAction.ACTION_OK:
			// Builds the list for the version chosen in the dialog: PreSchool grades when
			// isPreSchool is set, otherwise only grades equal to UnPreSchool. Grades matching
			// neither constant are dropped, and the flow then continues as on the single-grade
			// paths.
			List<Map<String, String>> globalStudentList = new ArrayList<Map<String, String>>();
			if (isPreSchool) {
				for (int i = 0; i < listMap.size(); i++) {
					Map<String, String> map = listMap.get(i);
					if (map.get("school_grade").equals(Globals.NingXiaRRT.PreSchool)) {
						globalStudentList.add(map);
					}
				}
				try {
					initStudentInfo(myApp, globalStudentList);
					selectActivityToStart();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				for (int i = 0; i < listMap.size(); i++) {
					Map<String, String> map = listMap.get(i);
					if (map.get("school_grade").equals(Globals.NingXiaRRT.UnPreSchool)) {
						globalStudentList.add(map);
					}
				}
				try {
					initStudentInfo(myApp, globalStudentList);
					selectActivityToStart();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		}
	}

	// 从jsonObject中判断用户登录是否成功
	private boolean checkLoginOk(String result) {
		try {
			JSONObject jObject = new JSONObject(result);

			// Only the password and noexist errors fail here; a reply with no error key, or with
			// any other error value, counts as success. Unparsable text returns false without a
			// message.
			if (jObject.has("error")) {
				if (jObject.getString("error").equals("password")) {
					Toast.makeText(mContext, "密码不正确，请重新输入", Toast.LENGTH_LONG).show();
					psw.setText("");
					psw.requestFocus();
					return false;
				} else if (jObject.getString("error").equals("noexist")) {
					Toast.makeText(mContext, "用户名不正确，请重新输 入", Toast.LENGTH_LONG).show();
					// Clearing the number also clears the password through the watcher.
					mobile.setText("");
					mobile.requestFocus();
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the agreement label is handled, and it gets this listener only under NINGXIAYDRRT.
		switch (v.getId()) {
		case R.id.protocal_tv:
			showProtocol();
			break;
		default:
			break;
		}
	}
}
