package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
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
 * 主界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends MyActivity implements OnTaskCompletedListener, BaseSliderView.OnSliderClickListener {

    private InfiniteIndicatorLayout mDefaultIndicator;  //轮播引导布局
    private WjxApp myApp;

    private ImageButton assignHomeWork;    //作业按钮
    private ImageButton classCourse;
    private ImageButton notice;                      //通知按钮
    private ImageButton promotionVideo;
    private ImageButton studentAttendance;
    private ImageButton studentComment;
    private ImageButton studentMark;
    private ImageButton trajectoryPlayback;
    private ImageButton happySchool;
    private ImageButton addressBook;
    private ImageButton talk;                           //聊天按钮
    private ImageView store;                             //商店按钮
    private ImageButton homeBut;                       //首页按钮
    private ImageButton bang;
    private ImageView usersetting;                    //设置按钮
    private Context mContext;
    private ReceiveBroadCast receiveBroadCast;
    private TextView homeworkTextView;
    String teachername = "";
    private String schoolid = "";
    private String teacherid = "";
    private int screen_Width;
    private SharedPreferences sharedPreferences, sharedPreference_count;

    private MainActivity activity;

    private TextView homeworkMark;    //作业提示信息
    private TextView noticeMark;    //通知提示信息
    private TextView attenceMark;      //考勤提示信息
    private TextView commentMark;      //点评提示信息
    /*
     * 圈子未读消息数
     */
    private TextView mUnreadNumView;

    private Boolean isFirst = true;
    /**
     * Zero until the first back press is recorded.
     */
    private long firstTime = 0;        //双击返回键退出应用 时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        mContext = this;
        activity = this;
        // init must run first: it sets myApp and the button fields that initCircleIndicator and
        // screen_Adapter read. mContext is assigned before it because init builds the service
        // intent with it.
        init();

        initCircleIndicator();

        WindowManager wm = this.getWindowManager();
        screen_Width = wm.getDefaultDisplay().getWidth();
        screen_Adapter(screen_Width);

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("notice");        //添加通知
        // Registered here and unregistered in onDestroy; each "notice" broadcast re-reads the
        // badge counts.
        registerReceiver(receiveBroadCast, filter);        //注册接收广播器

        // Only a role value of 1 copies the teacher's profile into preferences.
        if (myApp.getIsTeacher() == 1)        //如果登陆的是老师
            initTeacherinfo();                        //初始化教师信息
    }

    /**
     * 初始化教师信息
     */
    private void initTeacherinfo() {
        JSONObject jsonTeacher = myApp.getJsonTeacher();
        try {
            // If any key is missing, the remaining fields keep their earlier values (initially
            // empty strings) and are still written to preferences below.
            teacherid = jsonTeacher.getString("id");
            schoolid = jsonTeacher.getString("schoolid");
            teachername = jsonTeacher.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //SharedPreferences存取教师信息（ID、NAME、SCHOOLID）
        sharedPreferences = getSharedPreferences("teacherinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("teacherid", teacherid);
        editor.putString("schoolid", schoolid);
        editor.putString("teachername", teachername);
        // "isFirst" is set true here and again before each homework or notice post screen opens.
        editor.putBoolean("isFirst", true);
        editor.commit();
    }

    private void initCircleIndicator() {
        mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.indicator_default_circle);
        List<HashMap<String, String>> list = myApp.getBannerList();
        // With no banners from the server, four bundled images are shown without a click listener.
        // Their order follows HashMap iteration, which need not be A to D.
        if (list.size() < 1) {
            HashMap<String, Integer> urlMaps = new HashMap<String, Integer>();    //默认banner
            urlMaps.put("Page A", R.drawable.banner1);
            urlMaps.put("Page B", R.drawable.banner2);
            urlMaps.put("Page C", R.drawable.banner3);
            urlMaps.put("Page D", R.drawable.banner4);

            for (String name : urlMaps.keySet()) {
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                // initialize a SliderLayout
                textSliderView
                        .image(urlMaps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                mDefaultIndicator.addSlider(textSliderView);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                textSliderView
                        .image(list.get(i).get("img"))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);
                // onSliderClick reads the target URL back from this "extra" key; a banner without
                // "url" is shown but opens nothing when clicked.
                textSliderView.getBundle().putString("extra", list.get(i).get("url"));
                textSliderView.getBundle();
                mDefaultIndicator.addSlider(textSliderView);
            }

        }
        mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
    }

    /*
     * 展示标记
     */
    public void showMark() {
        SharedPreferences sharedPreferences = getSharedPreferences("message_mark", Context.MODE_PRIVATE);
        String mobile = myApp.getMobile();
        // Badge counts in "message_mark" belong to the mobile number stored with them. When a
        // different account is logged in, the whole file is wiped and all four badges are hidden,
        // so counts never carry over between accounts.
        if (mobile.equals(sharedPreferences.getString("mobile", ""))) {
            // The -1 default only tests whether a positive count is stored; the second read with
            // default 1 returns that same stored value. Counts of 99 or more show as "+99", e.g.
            // 150 shows "+99" and 5 shows "+5". The same rule repeats for notice, attendance and
            // comment.
            if (sharedPreferences.getInt("homework_notif_mark", -1) > 0) {
                int count = sharedPreferences.getInt("homework_notif_mark", 1);
                homeworkMark.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    homeworkMark.setText("+99");
                } else {
                    homeworkMark.setText("+" + count);
                }
            } else {
                homeworkMark.setVisibility(View.GONE);
            }
            if (sharedPreferences.getInt("notice_notif_mark", -1) > 0) {
                int count = sharedPreferences.getInt("notice_notif_mark", 1);
                noticeMark.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    noticeMark.setText("+99");
                } else {
                    noticeMark.setText("+" + count);
                }
            } else {
                noticeMark.setVisibility(View.GONE);
            }
            if (sharedPreferences.getInt("attence_notif_mark", -1) > 0) {
                int count = sharedPreferences.getInt("attence_notif_mark", 1);
                attenceMark.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    attenceMark.setText("+99");
                } else {
                    attenceMark.setText("+" + count);
                }
            } else {
                attenceMark.setVisibility(View.GONE);
            }
            if (sharedPreferences.getInt("comment_notif_mark", -1) > 0) {
                int count = sharedPreferences.getInt("comment_notif_mark", 1);
                commentMark.setVisibility(View.VISIBLE);
                if (count >= 99) {
                    commentMark.setText("+99");
                } else {
                    commentMark.setText("+" + count);
                }
            } else {
                commentMark.setVisibility(View.GONE);
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            homeworkMark.setVisibility(View.GONE);
            noticeMark.setVisibility(View.GONE);
            attenceMark.setVisibility(View.GONE);
            commentMark.setVisibility(View.GONE);
        }
    }

    /**
     * 根据不同的分辨率，对主界面图标动态分配
     *
     * @param width 屏幕宽度
     */
    private void screen_Adapter(int width) {
        // Only screens at least 2000 pixels wide switch to the large icons with an 800-pixel
        // height; narrower screens keep the layout's own sizes and images.
        if (width >= 2000) {
            LinearLayout.LayoutParams lp_assignHomeWork = (LinearLayout.LayoutParams) assignHomeWork.getLayoutParams();
            lp_assignHomeWork.height = 800;
            lp_assignHomeWork.weight = 800;
            assignHomeWork.setLayoutParams(lp_assignHomeWork);
            assignHomeWork.setImageResource(R.drawable.big_home_homework);

            LinearLayout.LayoutParams lp_classCourse = (LinearLayout.LayoutParams) classCourse.getLayoutParams();
            lp_classCourse.height = 800;
            lp_classCourse.weight = 800;
            classCourse.setLayoutParams(lp_classCourse);
            classCourse.setImageResource(R.drawable.big_home_btn_curriculum);

            LinearLayout.LayoutParams lp_notice = (LinearLayout.LayoutParams) notice.getLayoutParams();
            lp_notice.height = 800;
            lp_notice.weight = 800;
            notice.setLayoutParams(lp_notice);
            notice.setImageResource(R.drawable.big_home_btn_announcements);

            LinearLayout.LayoutParams lp_promptionVideo = (LinearLayout.LayoutParams) promotionVideo.getLayoutParams();
            lp_promptionVideo.height = 800;
            lp_promptionVideo.weight = 800;
            promotionVideo.setLayoutParams(lp_promptionVideo);
            promotionVideo.setImageResource(R.drawable.big_promotionalvideo);

            LinearLayout.LayoutParams lp_studentAttendance = (LinearLayout.LayoutParams) studentAttendance.getLayoutParams();
            lp_studentAttendance.height = 800;
            lp_studentAttendance.weight = 800;
            studentAttendance.setLayoutParams(lp_studentAttendance);
            studentAttendance.setImageResource(R.drawable.big_home_btn_attendance);

            LinearLayout.LayoutParams lp_studentComment = (LinearLayout.LayoutParams) studentComment.getLayoutParams();
            lp_studentComment.height = 800;
            lp_studentComment.weight = 800;
            studentComment.setLayoutParams(lp_studentComment);
            studentComment.setImageResource(R.drawable.big_home_btn_students_commen);

            LinearLayout.LayoutParams lp_studentMark = (LinearLayout.LayoutParams) studentMark.getLayoutParams();
            lp_studentMark.height = 800;
            lp_studentMark.weight = 800;
            studentMark.setLayoutParams(lp_studentMark);
            studentMark.setImageResource(R.drawable.big_home_btn_student_achievement);

            LinearLayout.LayoutParams lp_trajectoryPlayback = (LinearLayout.LayoutParams) trajectoryPlayback.getLayoutParams();
            lp_trajectoryPlayback.height = 800;
            lp_trajectoryPlayback.weight = 800;
            trajectoryPlayback.setLayoutParams(lp_trajectoryPlayback);
            trajectoryPlayback.setImageResource(R.drawable.big_home_btn_lookingforstudents);

            LinearLayout.LayoutParams lp_happySchool = (LinearLayout.LayoutParams) happySchool.getLayoutParams();
            lp_happySchool.height = 800;
            lp_happySchool.weight = 800;
            happySchool.setLayoutParams(lp_happySchool);
            happySchool.setImageResource(R.drawable.big_home_btn_student_happy_school);
        }
    }

    private void init() {
        myApp = (WjxApp) getApplication();    //全局变量
        assignHomeWork = (ImageButton) findViewById(R.id.assign_homework);    //查看作业
        classCourse = (ImageButton) findViewById(R.id.class_course);            //班级课程表
        notice = (ImageButton) findViewById(R.id.notice);                                //通知
        promotionVideo = (ImageButton) findViewById(R.id.promotion_video);                //促销视频
        studentAttendance = (ImageButton) findViewById(R.id.student_attendance);        //学生考勤
        studentComment = (ImageButton) findViewById(R.id.student_comment);                        //学生点评
        studentMark = (ImageButton) findViewById(R.id.student_mark);                    //学生成绩
        trajectoryPlayback = (ImageButton) findViewById(R.id.trajectory_playback);        //孩子轨迹回放
        happySchool = (ImageButton) findViewById(R.id.happy_school);        //开心学校
        addressBook = (ImageButton) findViewById(R.id.address_book);        //通信录
        talk = (ImageButton) findViewById(R.id.talk);                                    //圈子
        store = (ImageView) findViewById(R.id.store);                                    //商店
        homeBut = (ImageButton) findViewById(R.id.home_but);                //进入开心校园主页
        bang = (ImageButton) findViewById(R.id.bang);                //家长帮/视频监控
        usersetting = (ImageView) findViewById(R.id.setting);                                //设置

        homeworkTextView = (TextView) findViewById(R.id.homework_tv);

        homeworkMark = (TextView) findViewById(R.id.homework_mark);
        noticeMark = (TextView) findViewById(R.id.notice_mark);
        attenceMark = (TextView) findViewById(R.id.attence_mark);
        commentMark = (TextView) findViewById(R.id.comment_mark);
        mUnreadNumView = (TextView) findViewById(R.id.quanzi_mark);

        Intent itService = new Intent();
        itService = itService.setClass(mContext, NewNotifyService.class);

        // Role 0 (student or parent) shows badges and starts NewNotifyService; role 1 hides badges
        // and stops it. Any other value does neither.
        if (myApp.getIsTeacher() == 0) {
            showMark();
            homeworkTextView.setText("查看作业");
            startService(itService);
        }
        if (myApp.getIsTeacher() == 1) {
            homeworkMark.setVisibility(View.GONE);
            noticeMark.setVisibility(View.GONE);
            attenceMark.setVisibility(View.GONE);
            commentMark.setVisibility(View.GONE);
            stopService(itService);
        }

        // Version-specific setup: the Guangdong student build relabels the promotion video button
        // as school-roll management, matching the branch in PromotionVideoOnClickListener.
        if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
            if (myApp.getIsguangdong() == 1) {
                if (myApp.getIsTeacher() == 0) {//学生登录，广东版的促销视频变为学籍管理
                    promotionVideo.setImageResource(R.drawable.student_status_management);
                    TextView gdPromotion = (TextView) findViewById(R.id.function_video_tv);
                    gdPromotion.setText("学籍管理");
                }
            }
        } else if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
            TextView title = (TextView) findViewById(R.id.title_content);
            title.setText("宁夏人人通(中小学版)");
        }

        assignHomeWork.setOnClickListener(new AssignHomeWorkOnClickListener());
        classCourse.setOnClickListener(new ClassCourseOnClickListener());
        notice.setOnClickListener(new NoticeOnClickListener());
        promotionVideo.setOnClickListener(new PromotionVideoOnClickListener());
        studentAttendance.setOnClickListener(new StudentAttendanceOnClickListener());
        studentComment.setOnClickListener(new StudentCommentOnClickListener());
        studentMark.setOnClickListener(new StudentMarkOnClickListener());
        trajectoryPlayback.setOnClickListener(new TrajectoryPlaybackOnClickListener());
        happySchool.setOnClickListener(new HappySchoolOnClickListener());
        addressBook.setOnClickListener(new AddressBookOnClickListener());
        talk.setOnClickListener(new TalkOnClickListener());
        store.setOnClickListener(new StoreOnClickListener());
        homeBut.setOnClickListener(new HomeOnclickListener());
        bang.setOnClickListener(new BangOnClickListener());
        usersetting.setOnClickListener(new SettingOnClickListener());

        initRongIM();
    }

    /**
     * 初始化融云
     */
    private void initRongIM() {
        // With no cached token one is requested from the server; the task reports back through
        // onTaskCompleted with GET_TOKEN, which then connects.
        if (TextUtils.isEmpty(myApp.getToken())) {
            String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
            GetRongCloudTokenTask task = new GetRongCloudTokenTask(this, this);
            task.execute(url);
        } else {
            try {
                RongIM.connect(myApp.getToken(), new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        // The cached token has expired: a fresh one is fetched, as in onError.
                        String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
                        new GetRongCloudTokenTask(mContext, activity).execute(url);
                    }

                    @Override
                    public void onSuccess(String userid) {
                        Log.d("Connect:", "融云服务器连接成功！");
                        listeningQuanZiMsgCount();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Inside this callback "this" is the callback object, so the outer
                        // mContext and activity fields are passed instead. When connecting with
                        // the cached token fails, a fresh token is requested, and the result
                        // returns through onTaskCompleted with GET_TOKEN.
                        String url = APIs.getRongIM(myApp.getMobile(), myApp.getIsTeacher(), 1);
                        GetRongCloudTokenTask task = new GetRongCloudTokenTask(mContext, activity);
                        task.execute(url);
                        Log.d("Connect:", "Login failed.");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听圈子未读消息数量
     */
    private void listeningQuanZiMsgCount() {
        // The unread listener covers these six conversation types. It is registered only from a
        // successful connect, so the badge is not updated before the connection is made.
        Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.PUBLIC_SERVICE};
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                                                                        @Override
                                                                        public void onMessageIncreased(int count) {
                                                                            // Only 0 hides the circle badge; a count of 100
                                                                            // or more shows "+99".
                                                                            if (count == 0) {
                                                                                mUnreadNumView.setVisibility(View.GONE);
                                                                            } else if (count > 0) {
                                                                                mUnreadNumView.setVisibility(View.VISIBLE);
                                                                                mUnreadNumView.setText(count < 100 ? "+" + count : "+99");
                                                                            }
                                                                        }
                                                                    }
                , types);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bundle = slider.getBundle();
        // Only sliders carrying a non-empty URL open the web view, so the bundled default banners
        // never do.
        if (!TextUtils.isEmpty(bundle.getString("extra"))) {
            Intent it = new Intent(this, WebViewActivity.class);
            it.putExtra("url", bundle.getString("extra"));
            it.putExtra("title", "精彩内容");
            startActivity(it);
        }
    }

    /*
     * 打开应用
     */
    private void doStartApplicationWithPackageName(String packagename) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(
                    packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A package that is not installed ends here without any message.
        if (packageinfo == null) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // The first launcher activity found for the package is the one started.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * 物理返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here and never passed to super; other keys keep their default handling.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                /*
		    	 * 双击返回键退出程序
		    	 */
                long secondTime = System.currentTimeMillis();
                // A second press counts only if it comes within 2000 ms of the last recorded
                // press. Example: a press at 10,000 ms shows the toast and is recorded; a press at
                // 11,500 ms (1,500 later) exits; a press at 12,500 ms (2,500 later) shows the
                // toast again and restarts the window. firstTime starts at 0, so the very first
                // press always shows the toast.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    // System.exit ends the whole process, not just this activity.
                    System.exit(0);        //退出程序
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Auto scroll stops while paused and restarts in onResume, so it runs only while the
        // screen is visible.
        mDefaultIndicator.stopAutoScroll();
        super.onPause();
    }

    /**
     * 显示消息
     */
    void showTips() {
        Toast.makeText(mContext, "无您孩子的信息，请先单击右上角的按钮进行设置！", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = WjxApp.mController.getConfig()
                .getSsoHandler(requestCode);
        // Only request codes that have a registered SSO handler are forwarded; other results are
        // ignored here.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTaskCompleted(int which, String result) {
        // Only GET_TOKEN and GET_FRIENDS are acted on; any other completion is ignored.
        switch (which) {
            case Globals.TaskCompeleteAction.GET_TOKEN:
                connetRongCloud(result);
                break;
            case Globals.TaskCompeleteAction.GET_FRIENDS:
                // The event listeners are set up before the circle screen opens.
                RongCloudEvent.init(myApp);    //初始化融云事件监听
                RongCloudEvent.getInstance().setOtherListener();    //消息提醒
                Intent intent = new Intent(this, QuanziActivity.class);    //进入圈子
                startActivity(intent);
                break;
        }
    }

    private void connetRongCloud(String token) {
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String userid) {        //登录成功回掉
                    Log.d("Connect:", "融云服务器连接成功！");
                    // The token is cached only after a successful connect, so the next initRongIM
                    // connects directly. On error it is reset to "" so the next initRongIM fetches
                    // a new one.
                    myApp.setToken(token);
                    listeningQuanZiMsgCount();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    myApp.setToken("");
                    Log.d("Connect:", "Login failed.");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // Badges are re-read on every resume so counts changed elsewhere show on return; teachers
        // skip this.
        if (myApp.getIsTeacher() == 0)
            showMark();

        mDefaultIndicator.startAutoScroll();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. The floating window is removed only if the
        // application still holds one.
        unregisterReceiver(receiveBroadCast);
        if (myApp.getfLoatWindow() != null) {
            myApp.getfLoatWindow().removeWindowMangerView();
        }
        super.onDestroy();
    }
    //监听广播接收器
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every "notice" broadcast while this activity is registered.
            showMark();        //展示信息
        }
    }

    /**
     * 作业按钮监听器（老师一下添加作业，学生查看作业）
     */
    class AssignHomeWorkOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {        //作业按钮监听器
            //学生家长
            if (myApp.getIsTeacher() == 0) {
                if (myApp.getStudentList().size() > 1) {
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", HomeworkListActivity.class.getName());        //作业列表activity
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    Intent it = new Intent(mContext, HomeworkListActivity.class);
                    it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
                    startActivity(it);
                } else {
                    showTips();
                }
            }
            //老师
            if (myApp.getIsTeacher() == 1) {
                Intent it = new Intent(mContext, HomeworkPostActivity.class);
                // Before the post screen opens, "isFirst" is set true again and the stored picture
                // count in "cameraimage" is reset to 0.
                sharedPreferences = getSharedPreferences("teacherinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isFirst", true);
                editor.commit();
                //将sharedpreferences里存的图片数量重置为0
                sharedPreference_count = getSharedPreferences("cameraimage", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_count = sharedPreference_count.edit();
                editor_count.putInt("count", 0);
                editor_count.commit();
                startActivity(it);
            }
        }
    }

    /**
     * 课程表按钮监听器
     */
    class ClassCourseOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {        //课程表按钮监听器
            Intent it = new Intent();
            if (myApp.getIsTeacher() == 0) {        //非教师（家长登录）
                // A null student list shows a toast instead of opening anything.
                if (myApp.getStudentList() == null) {
                    Toast.makeText(mContext, "孩子列表为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (myApp.getStudentList().size() > 1) {    //有多个孩子
                        it.setClass(mContext, StudentListActivity.class);
                        it.putExtra("activityname", SyllabusActivity.class.getName());
                        startActivity(it);
                    } else if (myApp.getStudentList().size() == 1) {
                        it.setClass(mContext, SyllabusActivity.class);
                        it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
                        it.putExtra("schoolid", myApp.getStudentList().get(0).get("schoolid"));
                        startActivity(it);
                    } else {
                        showTips();
                    }
                }
            }
            if (myApp.getIsTeacher() == 1) {        //教师登录
                try {
                    if (myApp.getClassList() == null) {
                        Toast.makeText(mContext, "班级列表为空", Toast.LENGTH_SHORT).show();
                    } else if (myApp.getClassList().length() > 1) {    //有多个班级
                        it.setClass(mContext, ClassSelectActivity.class);
                        it.putExtra("activityname", SyllabusActivity.class.getName());
                        it.putExtra("schoolid", myApp.getJsonTeacher().getString("schoolid"));
                        startActivity(it);
                    } else {
                        it.setClass(mContext, SyllabusActivity.class);
                        JSONObject jsonObject = myApp.getJsonTeacher();
                        it.putExtra("classid", myApp.getClassList().getJSONObject(0).getString("id"));
                        it.putExtra("schoolid", jsonObject.getString("schoolid"));
                        startActivity(it);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知按钮监听器（老师通知发布，学生通知查看）
     */
    class NoticeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {        //通知按钮监听器
            if (myApp.getIsTeacher() == 0) {        //接收者
                if (myApp.getStudentList().size() > 1) {
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", NoticeListActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    Intent it = new Intent(mContext, NoticeListActivity.class);
                    it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
                    startActivity(it);
                } else {
                    showTips();
                }
            }

            if (myApp.getIsTeacher() == 1) {        //老师发送通知
                Intent it = new Intent(mContext, NoticePostActivity.class);
                sharedPreferences = getSharedPreferences("teacherinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isFirst", true);
                editor.commit();
                //将sharedpreferences里存的图片数量重置为0
                sharedPreference_count = getSharedPreferences("cameraimage", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_count = sharedPreference_count.edit();
                editor_count.putInt("count", 0);
                editor_count.commit();
                startActivity(it);
            }
        }

    }

    /**
     * 促销视频按钮监听器（广东版学生进入学籍管理，其他进入视频列表）
     */
    class PromotionVideoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {        //促销视频按钮监听器
            if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
                if (myApp.getIsTeacher() == 0) {    //如果登陆的是学生
                    if (myApp.getIsguangdong() == 1) {    //广东版
                        // A Guangdong student with no children registered gets no message and
                        // nothing opens.
                        if (myApp.getStudentList().size() > 1) {
                            Intent it = new Intent(mContext, StudentListActivity.class);
                            it.putExtra("activityname", SchoolRollCardActivity.class.getName());
                            startActivity(it);
                        } else if (myApp.getStudentList().size() == 1) {
                            Intent it = new Intent(mContext, SchoolRollCardActivity.class);
                            it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
                            startActivity(it);
                        }
                    } else {
                        Intent it = new Intent(mContext, VideoListActivity.class);
                        startActivity(it);
                    }
                } else {            //老师
                    Intent it = new Intent(mContext, VideoListActivity.class);
                    startActivity(it);
                }
            } else if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
                Intent it = new Intent(mContext, VideoListActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * 考勤按钮监听器（老师接收考勤信息，家长学生查看考勤记录）
     */
    class StudentAttendanceOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {        //考勤按钮监听器
            if (myApp.getIsTeacher() == 0) {    //学生家长登陆
                if (myApp.getStudentList().size() > 1) {
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", StudentAttendanceActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    Intent it = new Intent(mContext, StudentAttendanceActivity.class);    //查看孩子考勤
                    it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
                    startActivity(it);
                } else {
                    showTips();
                }
            } else {                            //老师登录
                try {
                    // Only a head teacher ("isheader" equal to 1) reaches the attendance list. A
                    // missing key throws a JSONException, which is caught and logged, so nothing
                    // opens.
                    if (myApp.getIsTeacher() == 1 && myApp.getJsonTeacher().getInt("isheader") == 1) {//表示登录的是老师。并且是班主任
                        Intent it = new Intent(mContext, AttendancListeActivity.class);
                        startActivity(it);
                    } else {
                        Toast.makeText(mContext, "班主任有权限查看。", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 点评按钮监听器（老师发送点评消息，学生家长查看点评）
     */
    class StudentCommentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {        //点评按钮监听器
            if (myApp.getIsTeacher() == 0) {    //学生家长登陆
                if (myApp.getStudentList().size() > 1) {
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", CommentListActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    Intent it = new Intent(mContext, CommentListActivity.class);
                    it.putExtra("studentid", myApp.getStudentList().get(0).get("id"));
                    startActivity(it);
                } else {
                    showTips();
                }
            }

            if (myApp.getIsTeacher() == 1) {
                Intent it = new Intent(mContext, CommentPostActivity.class);
                startActivity(it);
            }
        }
    }

    /**
     * 学生成绩按钮监听器（学生家长查看学生成绩，老师不提供）
     */
    class StudentMarkOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {        //学生成绩按钮监听器
            if (myApp.getIsTeacher() == 0) {    //学生家长登陆
                if (myApp.getStudentList().size() > 1) {
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", StudentMarkActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    Intent it = new Intent(mContext, StudentMarkActivity.class);
                    // This screen receives the child's index in the list, not the id.
                    it.putExtra("position", 0);
                    startActivity(it);
                } else {
                    showTips();
                }
            } else {
                Toast.makeText(mContext, "老师角色该服务不提供。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 轨迹回访按钮监听器（学生家长查看学生位置轨迹，老师不提供）
     */
    class TrajectoryPlaybackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {    //轨迹回访按钮监听器
            if (myApp.getIsTeacher() == 0) {    //学生家长登陆
                if (myApp.getStudentList().size() > 1) {
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", TrajectoryPlaybackActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    Intent it = new Intent();
                    Map<String, String> studentInfoMap = myApp.getStudentList().get(0);
                    // A bound device ("imei") is required. With no "appurl_ios" the built-in
                    // playback opens; otherwise the app named by "apppackage" is started if
                    // installed, and if not, the URL is opened with ACTION_VIEW.
                    if (!TextUtils.isEmpty(studentInfoMap.get("imei"))) {
                        String phoneTypeUrl = studentInfoMap.get("appurl_ios");
                        if (TextUtils.isEmpty(phoneTypeUrl)) {
                            it.setClass(mContext, TrajectoryPlaybackActivity.class);
                            it.putExtra("position", 0);
                            startActivity(it);
                        } else {
                            String packageName = studentInfoMap.get("apppackage");
                            if (UtilStatic.isAppInstalled(mContext, packageName)) {
                                UtilStatic.startAppWithPackageName(mContext, packageName);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneTypeUrl));
                                startActivity(intent);
                            }
                        }
                    } else {
                        UtilsToast.showShortToast(mContext, "请先给孩子绑定设备");

                    }
                } else {
                    showTips();
                }
            } else {
                Toast.makeText(mContext, "老师角色该服务不提供。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 开心校园按钮监听器
     */
    class HappySchoolOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {        //开心校园按钮监听器
            Intent it = new Intent(mContext, HappySchoolActivity.class);
            startActivity(it);
        }
    }

    /**
     * 通讯录按钮监听器
     */
    class AddressBookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {        //通讯录按钮监听器
            if (myApp.getIsTeacher() == 0) {    //学生家长登陆
                if (myApp.getStudentList().size() > 1) {        //学生多个
                    Intent it = new Intent(mContext, StudentListActivity.class);
                    it.putExtra("activityname", AddressBookActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {        //学生一个
                    Intent it = new Intent(mContext, AddressBookActivity.class);
                    it.putExtra("position", 0);    //学生列表从0开始算学生
                    startActivity(it);
                } else {                                                //学生无
                    showTips();
                }
            }
            if (myApp.getIsTeacher() == 1) {    //如果登陆用户是老师
                Intent it = new Intent(mContext, AddressBookActivity.class);    //跳转进入通信录界面，直接显示老师通信录
                startActivity(it);
            }
        }
    }

    /**
     * 聊天按钮监听器
     */
    class TalkOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {        //聊天按钮监听器
            if (myApp.getIsTeacher() == 0) {    //接收者
                if (myApp.getStudentList().size() > 0) {
                    // Chat needs a cached token; the friend list is loaded by GetFriendsTask,
                    // which is given this activity.
                    if (myApp.getToken() != null && !myApp.getToken().equals("")) {        //判断是否已经获得Token
                        GetFriendsTask task = new GetFriendsTask(myApp, mContext, activity);
                        task.execute();
                    } else {        //没有获取Token
                        UtilsToast.showShortToast(mContext, "无token值");
                    }
                } else {
                    showTips();
                }
            } else {        //老师
                // Teachers need a non-null class list with at least one class before chat is
                // opened.
                if (myApp.getClassList() != null) {
                    if (myApp.getClassList().length() > 0) {
                        if (myApp.getToken() != null && !myApp.getToken().equals("")) {    //已经获得Token
                            GetFriendsTask task = new GetFriendsTask(myApp, mContext, activity);
                            task.execute();
                        } else {                                                        //没有获取Token
                            UtilsToast.showShortToast(mContext, "无token值");
                        }
                    } else {
                        showTips();
                    }
                } else {
                    UtilsToast.showShortToast(mContext, "班级为空");
                }
            }
        }
    }

    /**
     * 商店按钮监听器
     */
    class StoreOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {        //商店按钮监听器
            Intent it = new Intent(mContext, StoreActivity.class);
            startActivity(it);
        }
    }

    /**
     * 首页按钮监听器
     */
    class HomeOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {            //首页按钮监听器
            Intent it = new Intent();

            if (myApp.getIsTeacher() == 0) {
                if (myApp.getStudentList().size() > 1) {
                    it.setClass(mContext, StudentListActivity.class);
                    it.putExtra("activityname", HomeActivity.class.getName());
                    startActivity(it);
                } else if (myApp.getStudentList().size() == 1) {
                    it.setClass(mContext, HomeActivity.class);
                    it.putExtra("siteurl", myApp.getStudentList().get(0).get("siteurl"));
                    startActivity(it);
                } else {
                    showTips();
                }
            }
            if (myApp.getIsTeacher() == 1) {
                it.setClass(mContext, HomeActivity.class);
                try {
                    // If "siteurl" is missing, HomeActivity still opens, just without that extra.
                    it.putExtra("siteurl", myApp.getJsonTeacher().getString("siteurl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(it);
            }
        }
    }

    /*
     * 设置按钮监听
     */
    class SettingOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, SettingActvity.class));
        }
    }

    /*
     * 家长帮/视频监控按钮监听器
     */
    class BangOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Constants.type == Constants.VersionType.NINGXIAYDRRT) {
                Intent it = new Intent();
                if (myApp.getIsTeacher() == 0) {    //只有学生具备此功能
                    if (myApp.getStudentList().size() > 1) {
                        it.setClass(MainActivity.this, StudentListActivity.class);
                        it.putExtra("activityname", VideoMonotorActivity.class.getName());
                        startActivity(it);
                    } else if (myApp.getStudentList().size() == 1) {
                        // "monitoropen" must be a decimal integer string; only 1 opens the
                        // monitor, and the school id is passed along.
                        if (Integer.parseInt(myApp.getStudentList().get(0).get("monitoropen")) == Globals.MONITOR_OPENED) {    //学校是否开通视频监控
                            it.setClass(MainActivity.this, VideoMonotorActivity.class);        //点击进入视频监控
                            it.putExtra("schoolid", myApp.getStudentList().get(0).get("schoolid"));
                            startActivity(it);
                        } else {
                            UtilsToast.showShortToast(mContext, "该学校未开通视频监控");
                        }
                    } else {
                        showTips();
                    }
                } else {
                    UtilsToast.showShortToast(mContext, "老师不提供服务");
                }
            } else if (Constants.type == Constants.VersionType.WEIJIAXIAO) {
                Intent it = new Intent(MainActivity.this, WebViewActivity.class);
                // The parent help page is a server page under Globals.DOMAIN, opened with
                // "isrequest" set to true.
                String url = Globals.DOMAIN + "index.php?r=webInterface/babyback";
                it.putExtra("isrequest", true);
                it.putExtra("title", "家长帮");
                it.putExtra("url", url);
                startActivity(it);
            }
        }
    }
}
