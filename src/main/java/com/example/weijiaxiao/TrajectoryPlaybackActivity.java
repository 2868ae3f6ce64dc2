/*
 * Shows a selected child's device on a map in two ways: its latest reported position with a
 * reverse-geocoded info window, and a replay of its track over a chosen time range. onCreate picks
 * the child's field map from the app's student list, and click handlers then drive the work. A
 * trajectory query is checked against the time range, fetched by GetTrajectoryTask off the main
 * thread, and its JSON array is handed to InsertMapThread. That thread posts one marker about
 * every two seconds to the main thread and finally a polyline. The volatile alive flag, cleared in
 * onDestroy, stops that thread and its posted map changes. The latest position arrives through
 * onTaskCompleted, and marker clicks toggle its info window.
 */
package com.example.weijiaxiao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetChildPostionTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilTime;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.DIYAlertDialogs;
import com.example.view.TimePickerAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for clicks, marker and info-window taps, location fixes and
 * task completion, so all those callbacks land on this one instance.
 */
public class TrajectoryPlaybackActivity extends MyActivity implements
		InfoWindow.OnInfoWindowClickListener, BaiduMap.OnMarkerClickListener,
		OnTaskCompletedListener,View.OnClickListener,BDLocationListener {
	private BaiduMap mBaiduMap;
	private MapView mapView;
	private WjxApp myApp;
	/**
	 * Keys read from it are "imei" and "id"; it stays null when the intent has no "position"
	 * extra.
	 */
	private Map<String, String> map;// 孩子数据
	private EditText selectStartTimeEt, selectEndTimeEt;
	private GetTrajectoryTask trajectoryTask;
	private GetChildPostionTask getchildPositionTask;
	/**
	 * Cleared in onDestroy; InsertMapThread checks it before each point and after each wait, and the
	 * map changes it posts to the main thread check it too, so nothing is drawn once it is false.
	 */
	private volatile boolean alive = true;
	/**
	 * Epoch milliseconds set by the pickers or by setDateDefaultTime; a value of 0 means unset and
	 * makes searchTrajectory return without a request.
	 */
	private long startTime=0,endTime=0;
	LocationClient mLocClient = null;

	public  String address=null;

	/**
	 * Latest child position, written by showChildPosition and read by showInfo as the
	 * reverse-geocode target and the info-window anchor.
	 */
	LatLng point = null;
	private String power=null;
	private String signal=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized before setContentView inflates the layout's MapView.
		SDKInitializer.initialize(getApplicationContext());  
		setContentView(R.layout.trajectory_playback);
		myApp = (WjxApp) getApplication();
		Intent it = getIntent();
		if (it.hasExtra("position")) {
			int position = it.getIntExtra("position", 0);
			// The extra indexes the application's student list; a missing extra leaves map null,
			// which onGetChildPositionClick reports with a toast.
			map = myApp.getStudentList().get(position);
		}
		initView();
		setDateDefaultTime();
		// Taken only after initView has assigned mapView.
		mBaiduMap = mapView.getMap();
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.map_view);
		TextView mTitle = (TextView) findViewById(R.id.title_content);
		mTitle.setText("轨迹回放");
		findViewById(R.id.btnf).setOnClickListener(this);
		selectStartTimeEt = (EditText) findViewById(R.id.selectStartTimeEt);
		selectStartTimeEt.setOnClickListener(this);
		selectEndTimeEt = (EditText) findViewById(R.id.selectEndTimeEt);
		selectEndTimeEt.setOnClickListener(this);
		findViewById(R.id.searchTrajectoryImg).setOnClickListener(this);
	}

	public void onGoBackClick(View view) {
		finish();
	}
	/**
	 * 获取孩子位置
	 * @param view
	 */
	public void onGetChildPositionClick(View view){
		// Old overlays go first; the new marker is added later, when GetChildPostionTask calls
		// back into onTaskCompleted.
		mBaiduMap.clear();
		if (map != null) {
			if (!TextUtils.isEmpty(map.get("imei"))) {
				String url = APIs.getChildPosition(map.get("imei"));
				getchildPositionTask = new GetChildPostionTask(this, this);
				getchildPositionTask.execute(url);
			} else {
				DIYAlertDialogs.showTipDialog(this,"无设备信息,请检查是否绑定设备。");
			}
		} else {
			UtilsToast.showLongToast(this,"获取孩子信息错误。"); 
		}
	}

	/**
	 * Toggle for the my-location layer; each enabling press builds and starts a new
	 * LocationClient, while a disabling press only hides the layer.
	 */
	boolean bShowMy = false;
	public void onMyPositionClick(View view) {
		if (!bShowMy) {
			mBaiduMap.setMyLocationEnabled(true);
			// 定位初始化
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
			option.setCoorType("bd09ll");
			// A 5000 ms scan span is requested, but onReceiveLocation stops the client after its
			// first fix, so each enabling press yields one centred fix.
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			option.setOpenGps(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}else {
			mBaiduMap.setMyLocationEnabled(false);
			
		}
		bShowMy = !bShowMy ;
	}

	@Override
	public void onBackPressed() {
		// Back cancels whichever request is still running, so its result is not delivered to a
		// closing screen.
		if (trajectoryTask != null && !trajectoryTask.isCancelled()) {
			trajectoryTask.cancel(true);
		}
		if (getchildPositionTask != null && !getchildPositionTask.isCancelled()) {
			getchildPositionTask.cancel(true);
		}
		super.onBackPressed();
	}

	@Override
	public void onTaskCompleted(int what, String result) {
		switch (what) {
		// Only the child position result is handled; other codes are ignored.
		case Globals.TaskCompeleteAction.GET_CHILD_POSITION:
			showChildPosition(result);
			break;
		}
	}

	/**
	 * 显示孩子位置
	 * @param result
	 */
	private void showChildPosition(String result){
		// Expects a JSON object with string fields lat, lng, power, signal, datetime and datatype;
		// a missing key throws JSONException, which is printed and shown as a short toast.
		try {
			JSONObject jsonObj=new JSONObject(result);
			String lat=jsonObj.getString("lat");
			String lng=jsonObj.getString("lng");
			power=jsonObj.getString("power");
			signal=jsonObj.getString("signal");
			time=jsonObj.getString("datetime");
			String locType=jsonObj.getString("datatype");
			point=new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ditu);

			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			mBaiduMap.clear();
			mBaiduMap.addOverlay(option);
			mBaiduMap.setOnMarkerClickListener(this);
			// A new GeoCoder is made for each position result and used by showInfo.
			mSearch=GeoCoder.newInstance();
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			showInfo(power,signal, locType,  time);
		} catch (JSONException e) {
			e.printStackTrace();
			UtilsToast.showShortToast(this, "analysis server data error");
		}
	}
	private GeoCoder mSearch; 
	private String time;
	InfoWindow mInfoWindow=null;
	boolean isInfoWindowShow=false;
	/**
	 * Starts a reverse geocode of point; the listener then builds the text from power, signal,
	 * location type, time and the returned address, and shows it as an info window.
	 */
	private void showInfo(final String power,final String signal,final String locType,final String time){
		ReverseGeoCodeOption rge=new ReverseGeoCodeOption();
		mSearch.reverseGeoCode(rge.location(point));
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result!=null&&result.error == SearchResult.ERRORNO.NO_ERROR) {
					TextView infoText=new TextView( getApplicationContext());
					infoText.setPadding(10, 0, 20, 20);
					infoText.setBackgroundResource(R.drawable.baidu_pannel);
					address = result.getAddress();
					StringBuffer sBuf = new StringBuffer("电力：");
					sBuf.append(power);
					sBuf.append("\n信号：");
					sBuf.append(signal);
					sBuf.append("\n定位类型：");
					sBuf.append(locType);
					sBuf.append("\n时间：");
					sBuf.append(time);
					sBuf.append("\n位置：");
					sBuf.append(address);
					infoText.setText(sBuf);
					infoText.setTextColor(getResources().getColor(R.color.white));
					//将地图经纬度转化成屏幕对应的坐标点
					Point p=mBaiduMap.getProjection().toScreenLocation(point);
					p.y-=5;
					p.x+=2;
					//再把该屏幕坐标点转化成经纬度
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

					mInfoWindow = new InfoWindow(infoText, llInfo,TrajectoryPlaybackActivity.this);

					// 使InfoWindow生效
					mBaiduMap.showInfoWindow(mInfoWindow);
					// Recorded so onMarkerClick can toggle the window.
					isInfoWindowShow = true;
				}
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchTrajectoryImg://开始查询轨迹
			searchTrajectory();
			break;
		case R.id.selectStartTimeEt://开始时间选择
			selectStartTimeEt();
			break;
		case R.id.selectEndTimeEt://结束时间选择
			selectEndTimeEt();
			break;
		case R.id.btnf://电子围栏
			startFanceActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the child's id and imei to the fence screen; map must be non-null here.
	 */
	private void startFanceActivity() {
		 Intent it = new Intent(this,FenceManagerActivity.class);
		 it.putExtra("studentid", map.get("id"));
		 it.putExtra("imei", map.get("imei"));
		 startActivity(it);
		 
	}

	/**
	 * 搜索轨迹
	 */
	private void searchTrajectory() {
		if (endTime == 0 || startTime == 0) {
			return;
		}
		// Accepted only when 0 < endTime - startTime < 259,200,000 ms (three days); the default
		// one-day range of 86,400,000 ms passes, while equal times or an end before the start are
		// refused.
		if (!TextUtils.isEmpty(map.get("imei"))) {
			/**
			 * 判断时间时间是否合理：查询时间范围在3天以内
			 */
			if ((endTime - startTime) < 3 * 24 * 60 * 60 * 1000
					&& (endTime - startTime) > 0) {
				String url = APIs.getTrajectory(map.get("imei"), startTime,
						endTime);
				// A fresh task each search, since an AsyncTask instance runs only once.
				trajectoryTask = new GetTrajectoryTask(this);
				trajectoryTask.execute(url);
			} else {
				DIYAlertDialogs.showTipDialog(this,"查询时间请在3天以内");
			}
		} else {
			DIYAlertDialogs.showTipDialog(this,"该学生没有设置设备imei号，无法查看相关信息。");
		}
	}

	private class GetTrajectoryTask extends AsyncTask<String, Integer, String> {
		private Context mContext;
		private Dialog dialog;

		public GetTrajectoryTask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created here and dismissed in onPostExecute.
			dialog= DIYAlertDialogs.createLoadingDialog(mContext, "努力加载中…");
		}

		@Override
		protected String doInBackground(String... params) {
			String content = HttpRequestUtil.getRequest(params[0]);
			return content;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result shows the network tip, and parsing still runs; a body that is not a
			// JSON array throws JSONException, which is caught and printed.
			dialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				DIYAlertDialogs.showTipDialog(this.mContext,"网络未连接或者网络连接异常！");
			}
			try {
				JSONArray jArray = new JSONArray(result);
				if (jArray.length() > 0) {
					// Plotting runs on a plain thread because it sleeps between points.
					new InsertMapThread(jArray).start();
				}else {
					
					DIYAlertDialogs.showTipDialog(mContext,"暂无轨迹信息！");
				}
			}catch (JSONException e) {  
				e.printStackTrace();
			}catch (NumberFormatException e) {  
				e.printStackTrace();
			}
		}
	}

	/**
	 * 每隔两秒在地图上标出一个轨迹点，与上一个点相距不足15米的点跳过
	 */
	private class InsertMapThread extends Thread {
		private JSONArray jArray = null;
		/**
		 * Every plotted point, in order, for the polyline drawn after the loop.
		 */
		private ArrayList<LatLng> track = new ArrayList<LatLng>();

		public InsertMapThread(JSONArray jArray) {
			this.jArray = jArray;
		}

		@Override
		public void run() {
			int count = 0;
			// Last plotted latitude and longitude; its initial zeros are never compared, because
			// index 0 skips the distance check.
			double[] prepoint = new double[] { 0, 0 };
			// Ends when every index is consumed or the screen is destroyed.
			while (count < jArray.length() && alive) {
				try {
					if (alive) {
						JSONObject jsonObj = jArray.getJSONObject(count);
						String lng = jsonObj.getString("lng");
						String lat = jsonObj.getString("lat");
						double dlat = Double.valueOf(lat);
						double dlng = Double.valueOf(lng);
						if (count != 0) {
							LatLng currPoint = new LatLng(dlat, dlng);
							LatLng prePoint = new LatLng(prepoint[0],
									prepoint[1]);
							// A point under 15 m from the last plotted one is skipped without
							// sleeping, e.g. points 3 m apart cost no delay, so a device at rest
							// adds no markers.
							if (DistanceUtil.getDistance(currPoint, prePoint) < 15) {
								count++;
								continue;
							}
						}
						// Sleeps before plotting, so even the first marker appears two seconds
						// after the thread starts.
						Thread.sleep(2000);
						prepoint[0] = dlat;
						prepoint[1] = dlng;
						LatLng point = new LatLng(dlat, dlng);
						MapStatus mMapStatus = null;
						BitmapDescriptor bitmap = null;
						// Index 0 gets the start icon and zoom 17; the element at the last index
						// gets the end icon only if it was not skipped by the distance check; the
						// rest get the plain icon, and no zoom is set for them.
						if (count==0 ) {
							bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ding_start);
							mMapStatus = new MapStatus.Builder().target(point)
									.zoom(17).build();
						} else if (count == jArray.length() - 1) {
							bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ding_end);
							mMapStatus = new MapStatus.Builder().target(point)
								.build();
						} else {
							bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.ding);
							mMapStatus = new MapStatus.Builder().target(point)
								.build();
						}
						// Advanced only after a point is plotted; skipped and failed points
						// advance it in their own branches.
						count++;
						final OverlayOptions option = new MarkerOptions().position(point)
								.icon(bitmap);
						// The point joins track only when it will be posted, so the polyline
						// matches the markers.
						if (mBaiduMap != null && alive) {
							track.add(point);
							final MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
										.newMapStatus(mMapStatus);
							// The map is changed only on the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (alive) {
										mBaiduMap.addOverlay(option);
										mBaiduMap.setMapStatus(mMapStatusUpdate);
										mBaiduMap.addOverlay(option);
									}
								}
							});
						} else {
							// A null map or a closed screen ends the thread without plotting the
							// remaining points.
							return;
						}
					}
				} catch (JSONException e) {
					// a point without both coordinates is skipped
					e.printStackTrace();
					count++;
				} catch (NumberFormatException e) {
					// so is a point whose coordinate is not a number
					e.printStackTrace();
					count++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Posted once after the loop, when all points are plotted or alive has gone false;
			// drawLine needs at least two points.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (alive) {
						drawLine(track);
					}
				}
			});
		}
	}

	private void selectEndTimeEt() {
		TimePickerAlertDialog picker = new TimePickerAlertDialog(this);
		picker.setButton(
				DialogInterface.BUTTON_POSITIVE,
				"确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TimePickerAlertDialog timePickerAlertDialog = (TimePickerAlertDialog) dialog;
						// The picked time replaces endTime and is shown formatted in the field.
						endTime = timePickerAlertDialog.getMillTime();
						selectEndTimeEt.setText(UtilTime.formatTimeToyyyymmddhhmmss(new Date(endTime)));
						dialog.dismiss();
					}
				});
		picker.show();
	}
	private void selectStartTimeEt() {
		TimePickerAlertDialog picker = new TimePickerAlertDialog(this);
		picker.setButton(
				DialogInterface.BUTTON_POSITIVE,
				"确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TimePickerAlertDialog timePickerAlertDialog = (TimePickerAlertDialog) dialog;
						// Same flow as the end picker, for startTime.
						startTime = timePickerAlertDialog.getMillTime();
						selectStartTimeEt.setText(UtilTime.formatTimeToyyyymmddhhmmss(new Date(startTime)));
						dialog.dismiss();
					}
				});
		picker.show();
	}
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || mapView == null)
			return;
		// The direction is fixed at 100 while accuracy and coordinates come from the fix.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(16)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
		// Stopping after one fix makes each enable a one-shot centring; a later fix needs another
		// toggle off and on.
		mLocClient.stop();
	}
	/**
	 * Defaults to now through now plus 86,400,000 ms, inside the three-day limit.
	 */
	private void setDateDefaultTime() {
		startTime = UtilTime.getCurrentLongMillTime();
		selectStartTimeEt.setText(UtilTime.formatTimeToyyyymmddhhmmss(new Date(startTime)));
		endTime = startTime + 24 * 60 * 60 * 1000;
		selectEndTimeEt.setText(UtilTime.formatTimeToyyyymmddhhmmss(new Date(endTime)));
	}
	/**
	 * Width 10; with fewer than two points no line is added.
	 */
	public void drawLine(ArrayList<LatLng> arList) {
		if (arList.size() >= 2) {
			OverlayOptions overlayOptions = new PolylineOptions().width(10)
					.points(arList);
			mBaiduMap.addOverlay(overlayOptions);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first so the plotting thread and its posted runnables stop touching the map
		// before the MapView is destroyed.
		this.alive = false;
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// A null mapView makes onReceiveLocation return early on any fix that arrives afterwards.
		mapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// Sets the enter and exit animations for the transition away from this screen.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
		mapView.onPause();
		
	}


	@Override
	public void onInfoWindowClick() {
		mBaiduMap.hideInfoWindow();
		isInfoWindowShow = false;
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		 // Toggles the window made by showInfo, using isInfoWindowShow as its state.
		 if(isInfoWindowShow){
			 mBaiduMap.hideInfoWindow();
			 isInfoWindowShow = false;
			}else{
			    mBaiduMap.showInfoWindow(mInfoWindow);
			    isInfoWindowShow = true;
			}
		// Returning false leaves the marker click unconsumed.
		return false;
	}
}
