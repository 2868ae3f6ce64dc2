package com.example.weijiaxiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout.IndicatorPosition;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView.OnSliderClickListener;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetFriendsTask;
import com.example.mytasks.GetRongCloudTokenTask;
import com.example.service.NewNotifyService;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.RongCloudEvent;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.umeng.socialize.sso.UMSsoHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen whose behaviour splits on getIsTeacher(): 0 takes the parent paths, 1 the teacher
 * paths, and most click handlers do nothing for any other value.
 */
public class Main2Activity extends MyActivity implements OnTaskCompletedListener,OnSliderClickListener{
	
	private WjxApp myApp;
	private boolean isConnectRongIM = false;
	private InfiniteIndicatorLayout mDefaultIndicator;
	private Main2Activity activity;
	private TextView noticeMark,homeworkMark,attenceMark,commentMark,mUnreadNumView;
	private SharedPreferences sharedPreferences,sharedPreference_count;
	String teachername = "";
    private String schoolid = "";
    private String teacherid = "";
	private Boolean isFirst = true;
	private Context mContext;
	private ReceiveBroadCast receiveBroadCast;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_main_2);
		myApp = (WjxApp) getApplication();
		activity = Main2Activity.this;
		mContext = this;
		homeworkMark = (TextView) findViewById(R.id.homework_mark);	
		noticeMark = (TextView) findViewById(R.id.notice_mark);
		attenceMark = (TextView) findViewById(R.id.attence_mark);
		commentMark = (TextView) findViewById(R.id.comment_mark);
	    mUnreadNumView = (TextView) findViewById(R.id.quanzi_mark);
	    TextView title_content = (TextView) findViewById(R.id.title_content);
	    title_content.setText("宁夏人人通(幼教版)");
	    
	     Intent itService = new Intent();
	     itService =itService.setClass(this, 
	            NewNotifyService.class);
	     // Only parents get the notification service and the badges. For teachers the badges are
	     // hidden and the service is stopped.
	     if(myApp.getIsTeacher() == 0){
	    	
	    		showMark();
	         startService(itService);
	    	
	     }
	     if(myApp.getIsTeacher() == 1){
	         homeworkMark.setVisibility(View.GONE);
	         noticeMark.setVisibility(View.GONE);
	         attenceMark.setVisibility(View.GONE);
	         commentMark.setVisibility(View.GONE);
	         stopService(itService);
	     }
	     
		//从token获得融云token
		initRongIM();
		
	    // The "notice" broadcast redraws the badges. This registration must stay paired with the
	    // unregister in onDestroy.
	    receiveBroadCast = new ReceiveBroadCast();//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("notice");
		registerReceiver(receiveBroadCast, filter);
	
		initCircleIndicator();
		
		if(myApp.getIsTeacher() == 1){
			initTeacherinfo();
		}
		
	}


	private void initTeacherinfo(){
		JSONObject jsonTeacher = myApp.getJsonTeacher();
        //将信息存放到sharedPreferences
        try {
			teacherid = jsonTeacher.getString("id");
			schoolid = jsonTeacher.getString("schoolid");
			teachername = jsonTeacher.getString("name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        sharedPreferences = getSharedPreferences("teacherinfo", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("teacherid",teacherid);
        editor.putString("schoolid",schoolid);
        editor.putString("teachername",teachername);
        // "isFirst" is reset to true here and before the wonderful-time and notice screens open.
        editor.putBoolean("isFirst",true);
        editor.commit();
	}
	public void onStoreClick(View v){
		Intent it = new Intent(mContext,StoreActivity.class);
		startActivity(it);
	}
	private void initCircleIndicator() {
		mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.indicator_default_circle);
 	 
		List<HashMap<String,String>> list = myApp.getBannerList();
		// With no banners from the server, four bundled images are shown without click handling.
		// HashMap iteration does not fix their order.
		if(list.size() < 1){
        HashMap<String,Integer> url_maps = new HashMap<String,Integer>();
        url_maps.put("Page A", R.drawable.banner1);
        url_maps.put("Page B", R.drawable.banner2);
        url_maps.put("Page C", R.drawable.banner3);
        url_maps.put("Page D", R.drawable.banner4);

        for(String name : url_maps.keySet()){
        	DefaultSliderView textSliderView = new DefaultSliderView(Main2Activity.this);
            textSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mDefaultIndicator.addSlider(textSliderView);
        }
		}
		else {
			for(int i = 0;i < list.size();i++){
				DefaultSliderView textSliderView = new DefaultSliderView(Main2Activity.this);
				textSliderView.image(list.get(i).get("img"))
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(this);
				// The banner's "url" is kept under "extra" in the slider bundle, where
				// onSliderClick reads it back.
				textSliderView.getBundle().putString("extra", list.get(i).get("url"));
				mDefaultIndicator.addSlider(textSliderView);			 
			}
			
		}
		mDefaultIndicator.setIndicatorPosition(IndicatorPosition.Center_Bottom);
	}
   public void onKnowAllClick(View v){
	   Intent it = new Intent(mContext,VideoListActivity.class);
	   startActivity(it);
   }

	public void onMonitoringClick(View v) {
		Intent it = new Intent();
		
		if (myApp.getIsTeacher() == 0) {
			// Child routing used by most handlers: more than one child opens StudentListActivity
			// with the target class name in "activityname", one child opens the target directly,
			// and none shows the setup tip.
			if(myApp.getStudentList().size()>1){
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname",
						VideoMonotorActivity.class.getName());
				startActivity(it);
			}else if(myApp.getStudentList().size()==1){
				// "monitoropen" must parse as an integer, and only 1 allows monitoring. A null or
				// non-numeric value makes parseInt throw.
				if(Integer.parseInt(myApp.getStudentList().get(0).get("monitoropen"))==Globals.MONITOR_OPENED){
					it.setClass(this, VideoMonotorActivity.class);
					it.putExtra("schoolid", myApp.getStudentList().get(0).get("schoolid"));
					startActivity(it);
				}else{
					UtilsToast.showShortToast(mContext, "该学校未开通视频监控");
				}
				
			}else{
				showTips();
			}
		} else {
			UtilsToast.showShortToast(mContext, "老师不提供服务");
		}

	}
	
	public void onEasyBringUpClick(View v){
		Intent intent = new Intent(this,WebViewActivity.class);
		String url = Globals.DOMAIN+ "index.php?r=webInterface/easychildcare";
		intent.putExtra("isrequest", true);
		intent.putExtra("url", url);
		intent.putExtra("title", "轻松育儿");
		startActivity(intent);
	}

	/**
	 * 实时监听消息数目
	 */
	private void listeningQuanZiMsgCount() {
		Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION,
				Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.PUBLIC_SERVICE};
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
			@Override
			public void onMessageIncreased(int count) {
				// 0 hides the badge; a count of 100 or more shows "+99".
				if (count == 0) {
					mUnreadNumView .setVisibility(View.GONE);
				} else if (count > 0) {
					mUnreadNumView.setVisibility(View.VISIBLE);
					mUnreadNumView.setText(count < 100 ? "+"+count : "+99");
				}
			}
		}, conversationTypes);

	}

	/**
	 * 用已有的融云token连接，没有时从服务器获取
	 */
	private void initRongIM() {
		String token = myApp.getToken();
		// An empty token means none was stored yet, so one is fetched from the server instead of
		// connecting.
		if (!TextUtils.isEmpty(token)) {
			// 连接融云服务器
			try {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String s) {
						Log.d("Connect:", "融云服务器连接成功！");
						isConnectRongIM = true;

						// 实时监听消息数目
						listeningQuanZiMsgCount();
					}

					// The stored token failed, so a new one is requested. Its result returns
					// through onTaskCompleted with id 11.
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						//从服务器中获取token值
						String url = APIs.getRongIM(myApp.getMobile(),myApp.getIsTeacher(),1);
						GetRongCloudTokenTask task = new GetRongCloudTokenTask(mContext, activity);
						task.execute(url);

						Log.d("Connect:", "Login failed.");
					}

					@Override
					public void onTokenIncorrect() {
						// The cached token has expired: a fresh one is fetched, as in onError.
						String url = APIs.getRongIM(myApp.getMobile(),myApp.getIsTeacher(),1);
						new GetRongCloudTokenTask(mContext, activity).execute(url);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			//从服务器中获取token值
			String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
			GetRongCloudTokenTask task = new GetRongCloudTokenTask(this, this);
			task.execute(url);
		}
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		Bundle bundle = slider.getBundle();
		// Banners with an empty or absent link ignore clicks.
		if(!TextUtils.isEmpty(bundle.getString("extra"))){
			Intent it = new Intent(this,WebViewActivity.class);
			it.putExtra("url",bundle.getString("extra"));
			it.putExtra("title","精彩内容");
			startActivity(it);
		}
		
	}
	
	public void showMark(){
	     // The mark counts are kept per account. If the stored "mobile" differs from the current
	     // user, everything is cleared so badges from another login never show.
	     SharedPreferences sharedPreferences = Main2Activity.this.getSharedPreferences("message_mark", Context.MODE_PRIVATE); 
		 if(myApp.getMobile().equals(sharedPreferences.getString("mobile", ""))){
			  // The default of -1 hides the badge when the key is absent. Counts of 99 or more all
			  // show as "+99", e.g. 150 shows "+99" and 7 shows "+7".
			  if(sharedPreferences.getInt("homework_notif_mark", -1)>0){
		        	 int count = sharedPreferences.getInt("homework_notif_mark", 1);
		         	homeworkMark.setVisibility(View.VISIBLE);
		         	if(count>=99)
		         	    homeworkMark.setText("+99");
		         	else
		         		homeworkMark.setText("+"+count);
		        }else{
		        	homeworkMark.setVisibility(View.GONE);
		        }
		     
		        if(sharedPreferences.getInt("notice_notif_mark", -1)>0){
		        	 int count = sharedPreferences.getInt("notice_notif_mark", 1);
		         	noticeMark.setVisibility(View.VISIBLE);
		         	if(count>=99)
		        	  noticeMark.setText("+99");
		         	else
		        		noticeMark.setText("+"+count);
		        }else{
		        	noticeMark.setVisibility(View.GONE);
		        }
		     
		        if(sharedPreferences.getInt("attence_notif_mark", -1)>0){
		        	 int count = sharedPreferences.getInt("attence_notif_mark", 1);
		         	attenceMark.setVisibility(View.VISIBLE);
		         	if(count >= 99)
		        	  attenceMark.setText("+99");
		         	else
		         		attenceMark.setText("+"+count);
		        }else{
		        	attenceMark.setVisibility(View.GONE);
		        }
		     
		        if(sharedPreferences.getInt("comment_notif_mark", -1)>0){
		        	 int count = sharedPreferences.getInt("comment_notif_mark", 1);
		         	commentMark.setVisibility(View.VISIBLE);
		         	if(count >= 99)
		        	 commentMark.setText("+99");
		         	else
		         		commentMark.setText("+"+count);
		        }else{
		        	commentMark.setVisibility(View.GONE);
		        }
		 }else{
			 SharedPreferences.Editor editor  =	sharedPreferences.edit();
			 editor.clear(); 
			 editor.commit();
			 homeworkMark.setVisibility(View.GONE);
		     noticeMark.setVisibility(View.GONE);
		     attenceMark.setVisibility(View.GONE);
		     commentMark.setVisibility(View.GONE);
		 }
	}
 
	public void onWonderfulTimeClick(View v) {
		Intent it = new Intent();

		if (myApp.getIsTeacher() == 0) {
			sharedPreferences = this.getSharedPreferences("teacherinfo",
					Context.MODE_PRIVATE); // 获取sharePreferences
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isFirst", true);
			editor.commit();
			if (myApp.getStudentList().size() > 1) {
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname",
						WonderfulShowActivity.class.getName());
				startActivity(it);
			} else if (myApp.getStudentList().size() == 1) {
				it.setClass(this, WonderfulShowActivity.class);
				it.putExtra("classid", myApp.getStudentList().get(0)
						.get("classid"));
				startActivity(it);
			} else {
				showTips();
			}
		} else {
			try {
				sharedPreferences = this.getSharedPreferences("teacherinfo",
						Context.MODE_PRIVATE); // 获取sharePreferences
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirst", true);
				editor.commit();
				// The "cameraimage" count is reset to 0 before the teacher opens the screen.
				sharedPreference_count = this.getSharedPreferences("cameraimage", Context.MODE_PRIVATE);
			    Editor editor_count = sharedPreference_count.edit();
			    editor_count.putInt("count",0);
			    editor_count.commit();
				// One class or fewer goes straight to the first class. An empty array makes
				// getJSONObject(0) throw JSONException, which ends in the error toast.
				if (myApp.getRenk_classList().length() > 1) {
					it.setClass(this, ClassSelectActivity.class);
					it.putExtra("activityname",
							WonderfulShowActivity.class.getName());
					startActivity(it);
				} else {
					it.setClass(this, WonderfulShowActivity.class);
					it.putExtra("classid", myApp.getRenk_classList()
							.getJSONObject(0).getString("id"));
					startActivity(it);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				UtilsToast.showShortToast(this,
						"get weijiaxiaoapp variable error");
			}
		}

	}

	public void onClassCourseClick(View v) {
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if(myApp.getStudentList().size()>1){
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname",
						SyllabusActivity.class.getName());
				startActivity(it);
			}else if(myApp.getStudentList().size()==1){
				it.setClass(this, SyllabusActivity.class);
				it.putExtra("studentid",
						myApp.getStudentList().get(0).get("id"));
				it.putExtra("schoolid", myApp.getStudentList().get(0)
						.get("schoolid"));
				startActivity(it);
			}else{
				showTips();
			}

		}
		// This is a separate if, not an else, so a role other than 0 or 1 falls through both
		// branches and does nothing.
		if (myApp.getIsTeacher() == 1) {
			try {
				// This uses getClassList(), while the wonderful-time handler decides by
				// getRenk_classList().
				if (myApp.getClassList().length() > 1) {
					it.setClass(this, ClassSelectActivity.class);
					it.putExtra("activityname",
							SyllabusActivity.class.getName());
					it.putExtra("schoolid", myApp.getJsonTeacher().getString("schoolid"));
					startActivity(it);
				} else {
					it.setClass(this, SyllabusActivity.class);
					JSONObject jsonObject = myApp.getJsonTeacher();
					it.putExtra("classid", myApp.getClassList()
							.getJSONObject(0).getString("id"));
					it.putExtra("schoolid", jsonObject.getString("schoolid"));
					startActivity(it);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onAttendanceClick(View v) {
		if (myApp.getIsTeacher() == 0) {
			if(myApp.getStudentList().size()>1){
				Intent it = new Intent(mContext, StudentListActivity.class);
				it.putExtra("activityname",
						StudentAttendanceActivity.class.getName());
				startActivity(it);
			}else if(myApp.getStudentList().size()==1){
				Intent it = new Intent(mContext, StudentAttendanceActivity.class);
				it.putExtra("studentid",
						myApp.getStudentList().get(0).get("id"));
				startActivity(it);
			}else{
				showTips();
			}

		} else {
			try {
				if (myApp.getIsTeacher() == 1
						&& myApp.getJsonTeacher().getInt("isheader") == 1) {
					Intent it = new Intent(mContext, AttendancListeActivity.class);
					startActivity(it);
				} else {
					Toast.makeText(mContext, "只有班主任有权限查看。", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void onNoticeClick(View v) {

		if (myApp.getIsTeacher() == 0) {
			if(myApp.getStudentList().size()>1){
					Intent it = new Intent(this, StudentListActivity.class);
					it.putExtra("activityname",
							NoticeListActivity.class.getName());
					startActivity(it);
			}else if(myApp.getStudentList().size()==1){
				Intent it = new Intent(this, NoticeListActivity.class);
				it.putExtra("studentid",myApp.getStudentList().get(0).get("id"));
				startActivity(it);
			}else{
				showTips();
			}
		}
		if (myApp.getIsTeacher() == 1) {
			Intent it = new Intent(this, NoticePostActivity.class);
			sharedPreferences = this.getSharedPreferences("teacherinfo",
					Context.MODE_PRIVATE); // 获取sharePreferences
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isFirst", true);
			editor.commit();
			sharedPreference_count = this.getSharedPreferences("cameraimage", Context.MODE_PRIVATE);
		    Editor editor_count = sharedPreference_count.edit();
		    editor_count.putInt("count",0);
		    editor_count.commit();
			startActivity(it);
		}
	}

	public void onCookBookClick(View v) {
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {

			// Every branch only prepares the intent. Paths that must not navigate return before
			// the shared startActivity at the end.
			if (myApp.getStudentList().size() > 1) {
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname", CookBookActivity.class.getName());
			} else if (myApp.getStudentList().size() == 1) {
				it.setClass(this, CookBookActivity.class);
				it.putExtra("schoolid", myApp.getStudentList().get(0)
						.get("schoolid"));

			} else {
				showTips();
				return;
			}
		} else if (myApp.getIsTeacher() == 1) {
			try {
				String schoolId = myApp.getJsonTeacher().getString(
						"schoolid");
				// An empty school id stops here, so CookBookActivity is never opened without one.
				if (TextUtils.isEmpty(schoolId)) {
					UtilsToast.showShortToast(this,
							"weijiaxiaoapp variable is empty");
					return;
				}
				it.setClass(this, CookBookActivity.class);
				it.putExtra("schoolid", schoolId);
			} catch (JSONException e) {
				e.printStackTrace();
				UtilsToast.showShortToast(this,
						"get weijiaxiaoapp variable error");
				return;
			}
		}
		startActivity(it);
	}

	public void onCommentClick(View v) {

		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 1) {
				Intent it = new Intent(this, StudentListActivity.class);
				it.putExtra("activityname",
						CommentListActivity.class.getName());
				startActivity(it);
			} else if (myApp.getStudentList().size() == 1) {
				Intent it = new Intent(this, CommentListActivity.class);
				it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
				startActivity(it);
			}else{
				showTips();
			}
		}
		if (myApp.getIsTeacher() == 1) {
			Intent it = new Intent(this, CommentPostActivity.class);
			startActivity(it);
		}
	}

	public void onFindBabyClick(View v) {
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 1) {
				Intent it = new Intent(this, StudentListActivity.class);
				it.putExtra("activityname",
						TrajectoryPlaybackActivity.class.getName());
				startActivity(it);
			} else if (myApp.getStudentList().size() == 1) {
				Intent it = new Intent();
                Map<String,String> studentInfoMap = myApp.getStudentList().get(0);
                // A bound device is required, and "imei" marks it. Without an "appurl_ios" link
                // the built-in trajectory playback opens. With one, the app named by "apppackage"
                // is launched if it is installed, and otherwise the link is opened in a viewer.
                if(!TextUtils.isEmpty(studentInfoMap.get("imei"))){
	                String phoneTypeUrl = studentInfoMap.get("appurl_ios");
	                if(TextUtils.isEmpty(phoneTypeUrl)){//没有外部应用链接时直接打开轨迹回放
						it.setClass(this, TrajectoryPlaybackActivity.class);
						it.putExtra("position",0);
						startActivity(it);
	                }else{
	                    String packageName = studentInfoMap.get("apppackage");//来查找想要跳转的app是否已经安装
	                    if(UtilStatic.isAppInstalled(this,packageName)){//存在
	                        UtilStatic.startAppWithPackageName(this,packageName);
	                    }else{
	                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneTypeUrl));
	                        startActivity(intent);
	                    }
	                }
                }else{
                	UtilsToast.showShortToast(this, "请先给孩子绑定设备");
                }
			}else{
				showTips();
			}
		} else {
			UtilsToast.showShortToast(this, "老师角色该服务不提供");
		}
	}

	public void onPersonalSettingClick(View v) {
		Intent it = new Intent(this, SettingActvity.class);
		startActivity(it);
	}

	public void onGetContactsClick(View v) {
		if (myApp.getIsTeacher() == 0) {
			if (myApp.getStudentList().size() > 1) {
				Intent it = new Intent(this, StudentListActivity.class);
				it.putExtra("activityname",
						AddressBookActivity.class.getName());
				startActivity(it);
			} else if (myApp.getStudentList().size() == 1) {
				Intent it = new Intent(this, AddressBookActivity.class);
				it.putExtra("position", 0);
				startActivity(it);
			}else{
				showTips();
			}
		}
		if (myApp.getIsTeacher() == 1) {
			Intent it = new Intent(this, AddressBookActivity.class);
			startActivity(it);
		}
	}

	public void onQuanZiClick(View v) {
		// isConnectRongIM is set only by a successful connect callback, so the chat entry stays
		// closed until one has arrived.
		if (isConnectRongIM) {
			Intent intent = new Intent();
			if (myApp.getIsTeacher() == 0) {
				if (myApp.getStudentList().size() > 0) {
					if(myApp.getToken()!=null&&!myApp.getToken().equals("")){
					    new GetFriendsTask(myApp,mContext,activity)
				        .execute();
					}else{
						UtilsToast.showShortToast(mContext, "无token值");
					}
				} else {
					showTips();
				}
			} else {
				if (myApp.getClassList().length() > 0) {
					if(myApp.getToken()!=null&&!myApp.getToken().equals("")){
					    new GetFriendsTask(myApp,mContext,activity)
				        .execute();
					}else{
						UtilsToast.showShortToast(mContext, "无token值");
					}
				} else {
					showTips();
				}
			}
		} else {
			UtilsToast.showShortToast(this, "连接聊天服务失败。");
		}
	}

	public void onSchoolSiteClick(View v) {
		Intent it = new Intent();
		if (myApp.getIsTeacher() == 0) {
			if(myApp.getStudentList().size()>1){
				it.setClass(this, StudentListActivity.class);
				it.putExtra("activityname",
						HomeActivity.class.getName());
				startActivity(it);
			}else if(myApp.getStudentList().size()==1){
				it.setClass(this, HomeActivity.class);
				it.putExtra("siteurl", myApp.getStudentList().get(0).get("siteurl"));
				startActivity(it);
			}else{
				showTips();
			}
		}
		if (myApp.getIsTeacher() == 1) {
			    it.setClass(this, HomeActivity.class);
			try {
				// If "siteurl" is missing, the exception is only logged and HomeActivity still
				// opens without that extra.
				it.putExtra("siteurl", myApp.getJsonTeacher().getString("siteurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
				startActivity(it);
		}
	}
 
	private void showTips() {
		UtilsToast.showShortToast(this, "无您孩子的信息，请先单击右上角的按钮进行设置！");
	}

	@Override
	public void onTaskCompleted(int taskid, String result) {
		switch (taskid) {
		case Globals.TaskCompeleteAction.GET_TOKEN:
			connetRongCloud(result);
			break;
		case Globals.TaskCompeleteAction.GET_FRIENDS:
			RongCloudEvent.init(myApp);
			RongCloudEvent.getInstance().setOtherListener();
			Intent intent = new Intent(this, QuanziActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 连接融云服务器
	 */
	private void connetRongCloud(final String token) {
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String s) {
					Log.d("Connect:", "融云服务器连接成功！");
					// The token is stored only after a successful connection.
					myApp.setToken(token);
					isConnectRongIM = true;

					//实时监听消息数目
					listeningQuanZiMsgCount();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					// Clearing the token makes the next initRongIM request a new one instead of
					// retrying the failed token.
					myApp.setToken("");
					Log.d("Connect:", "Login failed.");
				}

				@Override
				public void onTokenIncorrect() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			showMark();
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		// The badges are refreshed on every return, but only for parents, matching onCreate.
		if(myApp.getIsTeacher() == 0)
		showMark();
		// Auto-scroll runs only while the screen is in the foreground and is stopped again in
		// onPause.
		mDefaultIndicator.startAutoScroll();
		super.onResume();
	}
   @Override
	protected void onPause() {
		mDefaultIndicator.stopAutoScroll();
		super.onPause();
	}
   
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Forwards results to the Umeng SSO handler registered for this request code. Codes it does
       // not know return null and are ignored.
       UMSsoHandler ssoHandler = WjxApp.mController.getConfig().getSsoHandler(requestCode);
       if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
       }
   }
	
}
