/*
 * Runs in the background while logged in and turns server polling into phone notifications for
 * each child stored at login. Four threads loop on their own timers: school entry and exit records
 * every 5 s, new homework and new notices every 20 s, and geofence crossings every 30 s. The
 * homework, notice and fence threads and the two broadcast receivers share the static child list
 * `maps` and the fence array `bdArray` under `reentrantLock`. Receiver work runs on
 * `receiveExecutor`. `onDestroy` sets `destroyed`, and each thread exits the next time it wakes.
 */
package com.example.service;

import android.app.ActivityManager;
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilStatic;
import com.example.weijiaxiao.HomeworkListActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.NoticeListActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.StudentAttendanceActivity;
import com.example.weijiaxiao.TrajectoryPlaybackActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述:考勤处理
 */
public class AttendanceService extends Service {

	/**
	 * These login values are read once in onCreate from the "loginUser" preferences, with an empty
	 * string when a key is absent. The polling threads build their request URLs from them.
	 */
	private String mobile = null;
	private String ip_host;
	private SharedPreferences sp;

	/**
	 * This is the index of the child in the attendance list that is passed to the activity. It
	 * keeps the last value assigned, so when a record has one student or no id matches, the
	 * previous index (0 at first) is sent.
	 */
	private int position = 0;
	private Notification notification;// 声明一个通知对象
	private NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("-------启动服务-------", "执行了onCreate函数");
		sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
		ip_host = sp.getString("domain", "");
		mobile = sp.getString("mobile", "");

		sp1 = getSharedPreferences("fenceinfo", Context.MODE_PRIVATE);

		try {
			// When nothing is stored yet, the default "[]" gives an empty fence list. A parse
			// failure is only logged.
			bdArray = new JSONArray(sp1.getString("fenceinfo", "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 从缓存中获得该用户下的所有孩子基本信息（登录时存在 sp 的同一文件里）
		String studentsJson = sp.getString("studentsinfo", "");
		// The list is built under the same lock that the threads and receivers use when they read
		// or change it. Because `maps` is static, it is shared by every instance of this service.
		reentrantLock.lock();
		maps = UtilStatic.convertStudenInfoListToHashList(studentsJson);
		reentrantLock.unlock();
		// Each thread sleeps before its first request, so the first polls happen 5 s, 20 s, 20 s
		// and 30 s after creation.
		new MyThread().start();
		new HomeWorkInformThread().start();
		new NoticeInformThread().start();
		new BDNOticeThread().start();// 电子围栏线程

		// 注册作业更新广播
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_time");
		// An "update_time" broadcast carries a child id and a newer last-seen time, which the
		// homework or notice request for that child sends from then on.
		registerReceiver(receiveBroadCast, filter);

		broadCast = new BDFanceReceiveBroadCast();
		filter = new IntentFilter();
		filter.addAction("bdfence");
		// Only senders that hold `Globals.PERMISSION_BROADCAST` can deliver "bdfence" broadcasts
		// to this receiver.
		registerReceiver(broadCast, filter, Globals.PERMISSION_BROADCAST, null);
	}

	@Override
	public void onDestroy() {
		// 销毁广播，各查询线程醒来即结束
		destroyed = true;
		unregisterReceiver(receiveBroadCast);
		unregisterReceiver(broadCast);
		// `shutdown` accepts no new tasks but lets queued ones finish. The polling threads only
		// notice `destroyed` after their current sleep, which can be up to 30 s later.
		receiveExecutor.shutdown();
		super.onDestroy();
	}

	/**
	 * 发送一条通知，点击后打开传入的intent
	 * 
	 * @param title
	 * @param content
	 * @param intent
	 */
	private void notification(String title, String content, Intent intent) {
		// Every call uses notification id 0, so each new alert replaces the one before it. With
		// request code 0 and FLAG_UPDATE_CURRENT, the single PendingIntent is updated to carry the
		// latest intent's extras.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 此处设置跳转的activity就可以了,如果需要传递或者获取参数，那么就是intent的事儿
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.app)
				.setTicker(title).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(content).setContentIntent(pi).build();
		notification.defaults = Notification.DEFAULT_ALL;
		// Assigning AUTO_CANCEL, rather than or-ing it in, sets it as the only flag, so the alert
		// is removed when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(0, notification);
	}

	// 考勤线程
	private class MyThread extends Thread {
		@Override
		public void run() {
			// The URL is built once, so the host and mobile number stay as they were when the
			// thread started.
			String requestUri = ip_host
					+ "index.php?r=webInterface/newattence&mobile=" + mobile;
			Log.d("----考勤run()-----", "已运行");
			while (true) {
				try {
					MyThread.sleep(5000);// 每隔5秒执行一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (destroyed) {
					return;
				}
				// Each poll uses only the first element of the returned array. A response that is
				// not a JSON array throws JSONException, which is logged, and the loop goes on.
				String readstring = HttpRequestUtil.getRequest(requestUri);
				try {
					JSONArray jArray = new JSONArray(readstring);
					if (jArray.length() > 0) {
						JSONObject jsonObj = jArray.getJSONObject(0);// 每次取一条考勤记录
						String content = jsonObj.getString("name");
						// An "inout" of 1 labels "recordtime" as the exit time, and any other
						// value labels it as the entry time.
						if (jsonObj.getInt("inout") == 1) {
							content += " 今日出校时间:"
									+ jsonObj.getString("recordtime");
						} else {
							content += " 今日入校时间:"
									+ jsonObj.getString("recordtime");
						}
						JSONArray jArray1 = new JSONArray(jsonObj
								.getString("student"));
						// The record's own "id" is looked up in its "student" array. For example,
						// id "7" in [{id:"3"},{id:"7"}] gives position 1.
						if (jArray1.length() > 1) {// 如果有多个孩子，则先找出该生在ListView中的position索引
							for (int i = 0; i < jArray1.length(); i++) {
								JSONObject json = jArray1.getJSONObject(i);
								if (json.getString("id").equals(
										jsonObj.getString("id"))) {
									position = i;
									break;
								}
							}
						}
						Intent intent = new Intent(getApplicationContext(),
								StudentAttendanceActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("isNotif", true);
						notification("出入提醒", content, intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each map describes one child, with the keys id, schoolid, imei, last_homework_update_time
	 * and last_notice_update_time. Always access it while holding `reentrantLock`.
	 */
	private static List<Map<String, String>> maps;

	// 作业线程
	private class HomeWorkInformThread extends Thread {

		@Override
		public void run() {
			// "index.php?r=webInterface/homeworknew&userid=69&time=2003-01-01+18:00:00";
			String request = "index.php?r=webInterface/homeworknew&";
			Log.d("----作业run()-----", "已运行");
			while (true) {
				try {
					HomeWorkInformThread.sleep(20000);// 每隔20秒执行一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (destroyed) {
					return;
				}

				Log.d("---homework---lock-------", "lock");
				// The lock is held for the whole pass over the children, network requests
				// included. The receivers and the other threads wait until every child has been
				// queried.
				reentrantLock.lock();
				for (Map<String, String> temp : maps) {
					String str = ip_host + request + "userid=" + temp.get("id")
							+ "&" + "schoolid=" + temp.get("schoolid") + "&"
							+ "time=" + temp.get("last_homework_update_time");
					// Spaces in the time are encoded, so "2003-01-01 18:00:00" becomes
					// "2003-01-01%2018:00:00".
					String url = str.replace(" ", "%20");
					String readstring = HttpRequestUtil.getRequest(url);
					try {
						JSONObject jsonObject = new JSONObject(readstring);
						boolean isNew = jsonObject.getBoolean("new");
						Log.d("----新作业-----", jsonObject.toString());
						if (isNew) {
							Intent intent;
							// If a task of this package is running, the tap opens this child's
							// homework list. Otherwise it opens the login screen.
							if (isCurrentAppRunning()) {
								intent = new Intent(getApplicationContext(),
										HomeworkListActivity.class);
								intent.putExtra("isNotif", true);
								intent.putExtra("studentid", temp.get("id"));
							} else {
								intent = new Intent(getApplicationContext(),
										LoginActivity.class);
							}
							notification("新作业提醒", "有新的作业,老师已经布置了哦", intent);
							// 保存手机通知状态
							SharedPreferences msgSP = getSharedPreferences(
									"message_mark", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = msgSP.edit();
							// The unread counter goes up by one on each new alert, for example
							// from 2 to 3. It starts at 1 when the key is absent.
							if (msgSP.contains("homework_notif_mark")) {
								int homework_notif_mark = msgSP.getInt(
										"homework_notif_mark", 0);
								homework_notif_mark++;
								editor.putInt("homework_notif_mark",
										homework_notif_mark);
							} else {
								editor.putInt("homework_notif_mark", 1);
							}
							editor.commit();
							// The "notice" broadcast tells listeners which counter changed, by its
							// type.
							Intent itent = new Intent();
							itent.putExtra("notice_type", Globals.NOTIF_TYPE_HOMEWORK);
							itent.setAction("notice");
							sendBroadcast(itent);

							// The server's current time becomes the child's last-seen time, so the
							// next poll asks only for homework newer than this alert.
							String timeurl = ip_host
									+ "index.php?r=webInterface/now";
							String newtime = HttpRequestUtil.getRequest(timeurl);
							Log.d("-----新作业时间----", newtime);
							temp.put("last_homework_update_time", newtime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.d("-------homework----------", "unlock");
				reentrantLock.unlock();

			}
		}
	}

	// 公告线程
	private class NoticeInformThread extends Thread {

		@Override
		public void run() {
			// urladdress =
			// "index.php?r=webInterface/noticenew&userid=145&time=2003-01-01+18:00:00";
			String request = "index.php?r=webInterface/noticenew&";
			Log.d("----通知run()-----", "已运行");
			while (true) {
				try {
					NoticeInformThread.sleep(20000);// 每隔20秒执行一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (destroyed) {
					return;
				}

				Log.d("----notice--lock-------", "lock");
				// This follows the homework pass step for step, but uses the notice URL, the
				// notice time key, the notice counter and the notice type.
				reentrantLock.lock();
				for (Map<String, String> temp : maps) {

					String str = ip_host + request + "userid="
							+ temp.get("id") + "&" + "schoolid="
							+ temp.get("schoolid") + "&" + "time="
							+ temp.get("last_notice_update_time");
					String url = str.replace(" ", "%20");
					String readstring = HttpRequestUtil.getRequest(url);
					try {
						JSONObject jsonObject = new JSONObject(readstring);
						boolean isNew = jsonObject.getBoolean("new");
						Log.d("----新通知公告----", jsonObject.toString());

						if (isNew) {
							Intent intent;
							if (isCurrentAppRunning()) {
								intent = new Intent(getApplicationContext(),
										NoticeListActivity.class);
								intent.putExtra("isNotif", true);
								intent.putExtra("studentid", temp.get("id"));
							} else {
								intent = new Intent(getApplicationContext(),
										LoginActivity.class);
							}
							notification("新学校通知提醒", "学校有新通知，请注意查看。", intent);
							// 保存手机通知状态
							SharedPreferences msgSP = getSharedPreferences(
									"message_mark", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = msgSP.edit();
							if (msgSP.contains("notice_notif_mark")) {
								int notice_notif_mark = msgSP.getInt(
										"notice_notif_mark", 0);
								notice_notif_mark++;
								editor.putInt("notice_notif_mark",
										notice_notif_mark);
							} else {
								editor.putInt("notice_notif_mark", 1);
							}
							editor.commit();
							Intent itent = new Intent();
							itent.putExtra("notice_type", Globals.NOTIF_TYPE_NOTICE);
							itent.setAction("notice");
							sendBroadcast(itent);

							String timeurl = ip_host
									+ "index.php?r=webInterface/now";
							String newtime = HttpRequestUtil.getRequest(timeurl);
							Log.d("-----新通知时间----", newtime);
							temp.put("last_notice_update_time", newtime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.d("-------notice----------", "unlock");
				reentrantLock.unlock();
			}

		}
	}

	// 电子围栏线程
	private class BDNOticeThread extends Thread {

		@Override
		public void run() {
			Log.d("----电子围栏run()-----", "已运行");
			while (true) {
				try {
					BDNOticeThread.sleep(30000);// 每隔30秒执行一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (destroyed) {
					return;
				}

				Log.d("---fence---lock-------", "lock");
				reentrantLock.lock();
				// The finally block releases the lock even when a non-JSON error ends the pass
				// early.
				try {
					if (bdArray.length() > 0) {
						for (Map<String, String> temp : maps) {
							String imei = temp.get("imei");
							// Children without an imei are skipped. For each of the others, the
							// current position is fetched once and checked against all of that
							// child's fence entries.
							if (!TextUtils.isEmpty(imei)) {
								String str = Globals.DOMAIN
										+ "index.php?r=webInterface/nowpos&imei="
										+ temp.get("imei");
								String readstring = HttpRequestUtil.getRequest(str);
								try {
									JSONObject jsonObject = new JSONObject(
											readstring);

									double lng = jsonObject.getDouble("lng");
									double lat = jsonObject.getDouble("lat");
									String datetime = jsonObject
											.getString("datetime");
									for (int i = 0; i < bdArray.length(); i++) {
										JSONObject jsonObject2 = bdArray
												.getJSONObject(i);
										// `get` returns an Object, so a studentid stored as a
										// number never equals the String id from `maps`.
										if (jsonObject2.get("studentid").equals(
												temp.get("id"))) {
											double center_lat = jsonObject2
													.getDouble("center_lat");
											double center_lng = jsonObject2
													.getDouble("center_lng");
											int radius = jsonObject2
													.getInt("radius");

											// 与围栏中心的距离（米），与半径比较
											LatLng centerP = new LatLng(center_lat, center_lng);
											// An entry without preLat or preLng throws
											// JSONException here. That skips the child's remaining
											// entries for this pass.
											double pre_r = DistanceUtil.getDistance(new LatLng(
													jsonObject2.getDouble("preLat"), jsonObject2.getDouble("preLng")), centerP);
										
											double current_r = DistanceUtil.getDistance(new LatLng(lat, lng), centerP);

											Intent intent;
											// An exit is reported only when the distance grows
											// from inside to outside the radius. For example,
											// radius 500, previous 400 and now 600 gives "left the
											// fence".
											if (current_r > pre_r && pre_r < radius && current_r > radius) {
												if (isCurrentAppRunning()) {
													intent = new Intent(
															getApplicationContext(),
															TrajectoryPlaybackActivity.class);
													intent.putExtra("isNotif", true);
													intent.putExtra("studentid", temp.get("id"));
												} else {
													intent = new Intent(
															getApplicationContext(),
															LoginActivity.class);
												}
												notification("电子围栏提醒", datetime + "您的孩子出电子围栏",intent);
											} else if (current_r < pre_r
													&& pre_r > radius
													&& current_r < radius) {
											
												// An entry is the mirror case. For example, radius
												// 500, previous 600 and now 300. A distance exactly
												// equal to the radius triggers neither alert.
												if (isCurrentAppRunning()) {
													intent = new Intent(
															getApplicationContext(),
															TrajectoryPlaybackActivity.class);
													intent.putExtra("isNotif", true);
													intent.putExtra("studentid", temp.get("id"));
												} else {
													intent = new Intent(
															getApplicationContext(),
															LoginActivity.class);
												}
												notification("电子围栏提醒", datetime + "您的孩子进入电子围栏",intent);
											}
										
											// The current position becomes the previous one for
											// the next poll. The whole array is saved to
											// "fenceinfo" after each matching entry.
											jsonObject2.put("preLng", lng);
											jsonObject2.put("preLat", lat);
											bdArray.put(i, jsonObject2);
										
											SharedPreferences.Editor editor = sp1.edit();
											editor.putString("fenceinfo",
													bdArray.toString());
											editor.commit();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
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
	 * 百度定位电子围栏
	 */
	private SharedPreferences sp1;
	private JSONArray bdArray;

	private ReceiveBroadCast receiveBroadCast;

	/**
	 * When both time extras are present, only the homework time is applied. Every child whose id
	 * equals the "id" extra is updated.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			receiveExecutor.execute(new Runnable() {
				@Override
				public void run() {

					if (intent.hasExtra("last_homework_update_time")) {

						String homework_update_time = intent
								.getStringExtra("last_homework_update_time");
						String id = intent.getStringExtra("id");

						Log.d("----h_uptime_re--lock-------", "lock");
						reentrantLock.lock();
						for (Map<String, String> temp : maps) {
							if (temp.get("id").equals(id)) {
								temp.put("last_homework_update_time", homework_update_time);
							}
						}
						Log.d("-------h_uptime_re----------", "unlock");
						reentrantLock.unlock();

					} else if (intent.hasExtra("last_notice_update_time")) {

						String notice_update_time = intent
								.getStringExtra("last_notice_update_time");
						String id = intent.getStringExtra("id");

						Log.d("----n_uptime_re--lock-------", "lock");
						reentrantLock.lock();
				
						for (Map<String, String> temp : maps) {
							if (temp.get("id").equals(id)) {
						
								temp.put("last_notice_update_time", notice_update_time);
							}
						}
						Log.d("------n_uptime_re-----------", "unlock");
						reentrantLock.unlock();
					}
				}
			});
		}
	}

	private BDFanceReceiveBroadCast broadCast;
	/**
	 * Missing extras default to 0. The new centre and radius are changed only in memory and reach
	 * "fenceinfo" when the fence thread next saves the array for a matching entry.
	 */
	public class BDFanceReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			receiveExecutor.execute(new Runnable() {
				@Override
				public void run() {

					Log.d("-----fence_re-lock-------", "lock");
					reentrantLock.lock();
					double newcenter_lat = intent.getDoubleExtra("center_lat", 0);
					double newcenter_lng = intent.getDoubleExtra("center_lng", 0);
					int newradius = intent.getIntExtra("radius", 0);
					String studentid = intent.getStringExtra("studentid");

					for (int i = 0; i < bdArray.length(); i++) {
						JSONObject jsonObject;
						try {
							jsonObject = bdArray.getJSONObject(i);
							if (jsonObject.get("studentid").equals(studentid)) {
								jsonObject.put("center_lat", newcenter_lat);
								jsonObject.put("center_lng", newcenter_lng);
								jsonObject.put("radius", newradius);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Log.d("------fence_re-unlock-----------", "unlock");
					reentrantLock.unlock();
				}
			});
		}
	}

	private String MY_PKG_NAME = "com.example.weijiaxiao";

	/**
	 * Up to 100 running tasks are checked. The method returns true when any task's top or base
	 * activity belongs to `MY_PKG_NAME`.
	 */
	private boolean isCurrentAppRunning() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This lock guards `maps` and `bdArray` for the homework, notice and fence threads and for the
	 * receivers' executor tasks. The attendance thread does not take it.
	 */
	private ReentrantLock reentrantLock = new ReentrantLock();
	/** 广播在此线程上按到达顺序处理：查询线程请求网络时持有锁，接收器不能在主线程上等它 */
	private final ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();
	/** onDestroy 之后查询线程醒来即结束 */
	private volatile boolean destroyed = false;

}
