/*
 * Runs a background Android service that polls the school server once a minute and posts system
 * notifications for new homework, notices, attendance records, teacher comments and fence
 * crossings. onCreate reads the host and user from stored preferences, loads the student list into
 * the static maps and the saved fence list into bdArray, then starts two polling threads and
 * registers a receiver for "bdfence" broadcasts. The reminder thread adds counts to the
 * "message_mark" preferences and broadcasts "notice". The fence thread compares each child's
 * current and previous distance from each fence centre. The fence thread and the receiver's
 * executor share maps and bdArray under reentrantLock, and onDestroy sets destroyed so both loops
 * end on their next wake-up.
 */
package com.example.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilStatic;
import com.example.util.UtilsSP;
import com.example.util.WjxApp;
import com.example.weijiaxiao.CommentListActivity;
import com.example.weijiaxiao.FenceManagerActivity;
import com.example.weijiaxiao.HomeworkListActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.NoticeListActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.StudentAttendanceActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNotifyService extends Service {
    private NotificationManager manager = null;
    private Notification notification = null;
    private BDFanceReceiveBroadCast broadCast;
    private String parentid = null;
    private String mobile = null;
    /**
     * Guards maps and bdArray. It is taken in onCreate, by the fence thread for a whole pass
     * (network requests included) and by each receiver task.
     */
    private ReentrantLock reentrantLock = new ReentrantLock();
    private String ip_host;
    private Context mContext;
    /**
     * Static, so it is shared by every instance of this class in the process. Entries are read by
     * the keys "imei" and "id", and an entry with an empty imei is skipped by the fence thread.
     */
    private static List<Map<String, String>> maps;
    /**
     * Written by the fence thread just before a fence notification and read in notifyMessage, so
     * the notification opens the device that crossed the fence.
     */
    private String imei = null;
    /**
     * Each element carries studentid, center_lat, center_lng, radius and the previous position
     * preLat/preLng. The array is persisted as text under "fenceinfo" in sp1.
     */
    private JSONArray bdArray;
    private SharedPreferences sp1;
    /** 围栏广播在此线程上按到达顺序处理：查询线程请求网络时持有锁，接收器不能在主线程上等它 */
    private final ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();
    /** onDestroy 之后查询线程醒来即结束 */
    private volatile boolean destroyed = false;

    public NewNotifyService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The map SDK is initialised here, before the fence thread first calls DistanceUtil.
        SDKInitializer.initialize(getApplicationContext());
        mContext = this;
        // A non-empty Globals.DOMAIN wins; otherwise the stored "domain" value is used, which
        // defaults to an empty string.
        if (!TextUtils.isEmpty(Globals.DOMAIN)) {
            ip_host = Globals.DOMAIN;
        } else {
            ip_host = (String) UtilsSP.get(mContext, "domain", "");
        }
        parentid = (String) UtilsSP.get(mContext, "parentid", "");
        mobile = (String) UtilsSP.get(mContext, "mobile", "");
        Log.d("---onCreate()_userInfo----", parentid + " " + mobile + " " + ip_host);

        // Copies the mobile number into "message_mark", the same preferences file where doMark
        // accumulates unread counts.
        SharedPreferences share = getSharedPreferences("message_mark", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("mobile", mobile);
        editor.commit();
        String studentsInfo = UtilsSP.get(getApplicationContext(), "studentsinfo", "").toString();

        // Replaces the shared student list under the same lock that the fence thread and the
        // receiver use.
        reentrantLock.lock();
        maps = UtilStatic.convertStudenInfoListToHashList(studentsInfo);
        reentrantLock.unlock();

        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sp1 = getSharedPreferences("fenceinfo", Context.MODE_PRIVATE);
        try {
            // With no saved list the default "[]" gives an empty array, so the fence thread does
            // nothing until a fence is added.
            String s1 = sp1.getString("fenceinfo", "[]");
            bdArray = new JSONArray(s1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //消息通知线程启动，定时查询
        new AllNotification().start();
        Log.d("-------NewNotifyService---------", "执行了查询线程");
        //电子围栏消息通知
        //电子围栏通知线程启动
        new BDNOticeThread().start();
        //电子围栏更新广播接收器注册，收到广播将更新电子围栏列表
        broadCast = new BDFanceReceiveBroadCast();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("bdfence");
        // Only senders holding Globals.PERMISSION_BROADCAST can deliver "bdfence" updates. The
        // receiver is registered after both threads have started.
        registerReceiver(broadCast, filter1, Globals.PERMISSION_BROADCAST, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the platform default restart mode for a started service; intents need no
        // handling because all work is started in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * If the app is running, the intent opens tClass with isNotif and studentid, plus the current
     * imei for the fence screen. Otherwise it opens LoginActivity with no extras. Either way the
     * intent goes to notification().
     */
    private <T> void notifyMessage(String studentid, String title, String content, Class<T> tClass) {
        Intent intent = null;
        if (UtilStatic.isCurrentAppRunning(mContext)) {
            intent = new Intent(getApplicationContext(), tClass);
            intent.putExtra("isNotif", true);
            intent.putExtra("studentid", studentid);
            if (tClass == FenceManagerActivity.class) {
                intent.putExtra("imei", imei);
            }
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        notification(title, content, intent);
    }

    class AllNotification extends Thread {
        public void run() {
            Log.d("----消息通知run()-----", "已运行");
            // The first query comes one minute after start, because each iteration sleeps before
            // it requests.
            while (!destroyed) {//循环执行以下代码
                String studentid = "";
                try {
                    Thread.sleep(60 * 1000);//每隔1*60秒检测一次
                    if (destroyed) {
                        return;
                    }
                    // Uses the parentid and ip_host read in onCreate, so later changes to the
                    // stored values are not seen until the service is created again.
                    String uri = ip_host + "/index.php?r=webInterface/remind&parentid=" + parentid;
                    String json = HttpRequestUtil.getRequest(uri);
                    // A response that is not a JSON array throws JSONException. The catch below
                    // logs it and the loop waits for the next minute.
                    JSONArray jArray = new JSONArray(json);
                    //存在查询结果才发送通知
                    if (!json.equals("")) {
                        // Each element is one student, and each positive counter posts its own
                        // notification and adds to its mark. Example: homework 2, notice 0,
                        // attence 1 gives two notifications, and homework_notif_mark and
                        // attence_notif_mark grow by 2 and 1.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            studentid = json_data.getString("id");
                            int homework = json_data.getInt("homework");
                            int comment = json_data.getInt("comment");
                            int notice = json_data.getInt("notice");
                            int attence = json_data.getInt("attence");
                            Log.d("----service----", "homwork:" + homework + " comment:" + comment + " notice" + notice + " attence" + attence);
                            //子线程通知
                            if (homework > 0) {
                                notifyMessage(studentid, "作业通知", "有新的作业已经布置下来了，请注意查看。", HomeworkListActivity.class);
                                doMark("homework_notif_mark", homework);
                            }
                            if (notice > 0) {
                                notifyMessage(studentid, "公告通知", "学校有新通知，请注意查看。", NoticeListActivity.class);
                                doMark("notice_notif_mark", notice);
                            }
                            if (attence > 0) {
                                notifyMessage(studentid, "考勤通知", "孩子考勤有新通知，请注意查看。", StudentAttendanceActivity.class);
                                doMark("attence_notif_mark", attence);
                            }
                            if (comment > 0) {
                                notifyMessage(studentid, "点评通知", "老师有您孩子新的点评，请注意查看。", CommentListActivity.class);
                                doMark("comment_notif_mark", comment);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private class BDNOticeThread extends Thread {
        public void run() {
            Log.d("----电子围栏run()-----", "已运行");
            // An interrupt during sleep is only logged and the pass still runs. The loop ends only
            // through the destroyed check.
            while (true) {//循环执行以下代码
                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (destroyed) {
                    return;
                }
                Log.d("---fence---lock-------", "lock");
                Log.d("---bdArray-------", bdArray.toString());
                // The lock is held for the whole pass, so a fence added or removed meanwhile takes
                // effect on the next pass.
                reentrantLock.lock();
                try {
                    if (bdArray.length() > 0 && maps != null) {
                        for (Map<String, String> map : maps) {
                            String imeiString = map.get("imei");
                            if (TextUtils.isEmpty(imeiString)) {
                                continue;
                            }
                            // One position request per student with a non-empty imei. A reply
                            // without lng, lat or datetime throws, and that student is skipped for
                            // this pass.
                            String uri = ip_host + "index.php?r=webInterface/nowpos&imei=" + map.get("imei");
                            String json = HttpRequestUtil.getRequest(uri);
                            try {
                                JSONObject jObject = new JSONObject(json);
                                double lng = jObject.getDouble("lng");
                                double lat = jObject.getDouble("lat");
                                // The value is discarded; the call only makes a reply without a
                                // datetime field fall into the catch.
                                jObject.getString("datetime");
                                double centerLat, centerLng;
                                int radius;
                                for (int i = 0; i < bdArray.length(); i++) {
                                    JSONObject jsonObject = bdArray.getJSONObject(i);
                                    // A student's location is matched against every stored fence
                                    // entry that has the same studentid.
                                    if (jsonObject.get("studentid").equals(map.get("id"))) {
                                        centerLat = jsonObject.getDouble("center_lat");
                                        centerLng = jsonObject.getDouble("center_lng");
                                        radius = jsonObject.getInt("radius");
                                        LatLng centerP = new LatLng(centerLat, centerLng);
                                        LatLng p1 = new LatLng(jsonObject.getDouble("preLat"), jsonObject.getDouble("preLng"));
                                        LatLng p2 = new LatLng(lat, lng);
                                        double current_r = DistanceUtil.getDistance(p2, centerP);
                                        double pre_r = DistanceUtil.getDistance(p1, centerP);
                                        // A notification fires only when the distance crosses the
                                        // radius between two passes. Example with radius 500:
                                        // previous 450, current 620 means left the fence; previous
                                        // 700, current 300 means entered it. Moving while staying
                                        // inside or outside, or landing exactly on the radius,
                                        // posts nothing.
                                        if (current_r > pre_r && pre_r < radius && current_r > radius) {
                                            imei = map.get("imei");
                                            notifyMessage(map.get("id"), "电子围栏通知", "您的孩子已经走出电子围栏。", FenceManagerActivity.class);
                                        } else if (current_r < pre_r && pre_r > radius && current_r < radius) {
                                            imei = map.get("imei");
                                            notifyMessage(map.get("id"), "电子围栏通知", "您的孩子已经进入电子围栏。", FenceManagerActivity.class);
                                        }
                                        // The current position becomes the previous one for the
                                        // next pass. The whole array is written back to
                                        // "fenceinfo" after each matched entry, so the crossing
                                        // test continues across restarts.
                                        jsonObject.put("preLng", lng);
                                        jsonObject.put("preLat", lat);
                                        bdArray.put(i, jsonObject);
                                        SharedPreferences.Editor editor = sp1.edit();
                                        editor.putString("fenceinfo", bdArray.toString());
                                        editor.commit();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } finally {
                    Log.d("--------fence---------", "unlock");
                    reentrantLock.unlock();
                }
            }

        }
    }

    /**
     * Adds mCount to the stored count, or stores mCount when the key is new. Example: stored 3 and
     * mCount 2 give 5. A "notice" broadcast then tells listeners that the counts changed.
     */
    private void doMark(String noticeName, int mCount) {
        SharedPreferences share = getSharedPreferences("message_mark", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        if (share.contains(noticeName)) {
            int count = share.getInt(noticeName, 0);
            count = count + mCount;
            editor.putInt(noticeName, count);
        } else {
            editor.putInt(noticeName, mCount);
        }
        editor.commit();
        Intent intent2 = new Intent();
        intent2.setAction("notice");
        this.sendBroadcast(intent2);
    }

    private void notification(String notification_name, String content, Intent intent) {
        //设置intent，用于启动页面
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one pending
        // intent, and its extras are replaced by the newest intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //新建 一个Notification对象，设置notification的信息：content里面包含的Activity，跳转intent
        notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.app)
                .setTicker(notification_name).setWhen(System.currentTimeMillis())
                .setContentTitle(notification_name).setContentText(content).setContentIntent(pendingIntent).build();
        // DEFAULT_ALL turns on the default sound, vibration and lights, and FLAG_AUTO_CANCEL
        // removes the notification when it is tapped.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags = Notification.FLAG_AUTO_CANCEL;//用户点击后自动消失
        //manager是NotificationManager对象，id标识加载notification，notification对象
        manager.notify(0, notification);
    }

    @Override
    public void onDestroy() {
        Log.d("NewNotifyService", "onDestroy");
        // Set first so both threads return after their current sleep. They are not interrupted, so
        // they can run for up to a minute more.
        destroyed = true;
        unregisterReceiver(broadCast);
        // Tasks already queued still run, but no new receiver tasks are accepted.
        receiveExecutor.shutdown();
        super.onDestroy();
    }


    /**
     * Each "bdfence" broadcast is copied into a task on receiveExecutor. The op extra selects
     * "add" or "remove"; any other op only takes and releases the lock.
     */
    public class BDFanceReceiveBroadCast extends BroadcastReceiver {
        public BDFanceReceiveBroadCast() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            receiveExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    reentrantLock.lock();
                    String studentid = intent.getStringExtra("studentid");
                    // For "add", the centre and radius of every entry with this studentid are
                    // overwritten, and preLat/preLng are kept, so crossing detection continues
                    // from the last known position.
                    if ("add".equals(intent.getStringExtra("op"))) {
                        Log.d("-----fence_re-lock-------", "lock");
                        double lat = intent.getDoubleExtra("center_lat", 0);
                        double lng = intent.getDoubleExtra("center_lng", 0);
                        int radius = intent.getIntExtra("radius", 0);
                        boolean found = false;
                        if (bdArray.length() > 0) {
                            for (int i = 0; i < bdArray.length(); i++) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = bdArray.getJSONObject(i);
                                    if (jsonObject.get("studentid").equals(studentid)) {
                                        found = true;
                                        jsonObject.put("center_lat", lat);
                                        jsonObject.put("center_lng", lng);
                                        jsonObject.put("radius", radius);
                                    }
                                    Log.d("onReceive", "bdArray:" + jsonObject.get("studentid") + " post:" + studentid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 列表中没有该学生的围栏时新增一条
                        if (!found) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("studentid", studentid);
                                jsonObject.put("center_lat", lat);
                                jsonObject.put("center_lng", lng);
                                jsonObject.put("radius", radius);
                                jsonObject.put("preLng", lng);
                                jsonObject.put("preLat", lat);
                                bdArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Fills an empty student list from the application so the fence thread has
                        // devices to check. Add changes are kept only in memory until the fence
                        // thread writes the array back or a remove persists it.
                        if (maps == null || maps.isEmpty()) {
                            WjxApp mapp = (WjxApp) NewNotifyService.this.getApplication();
                            maps = mapp.getStudentList();
                        }
                        Log.d("------fence_re-unlock-----------", "unlock");
                    } else if ("remove".equals(intent.getStringExtra("op"))) {
                        // Rebuilds the array without this student's entries. An element that
                        // cannot be read as an object is dropped as well. The result is saved to
                        // "fenceinfo" at once.
                        JSONArray finaljArray = new JSONArray();
                        JSONObject jsonObject = null;
                        for (int i = 0; i < bdArray.length(); i++) {
                            try {
                                jsonObject = bdArray.getJSONObject(i);
                                boolean flag = true;
                                if (jsonObject.get("studentid").equals(studentid)) {
                                    flag = false;
                                }
                                if (flag) {
                                    finaljArray.put(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        bdArray = finaljArray;
                        sp1.edit().putString("fenceinfo", bdArray.toString()).commit();
                    }
                    reentrantLock.unlock();
                }
            });
        }
    }
}
