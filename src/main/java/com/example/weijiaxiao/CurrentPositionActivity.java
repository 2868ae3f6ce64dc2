/*
 * Shows on a Baidu map where a student's device last reported. The student is picked from the
 * application's student list by the position extra; without a usable imei, a dialog is shown and
 * nothing is requested. MyTask fetches the latest fix, drops a marker, centres the map and starts
 * a reverse geocode. The geocode callback fills the text panel with signal, power, address and
 * time, and retries failed lookups. The MapView is given the activity's resume, pause and destroy
 * calls.
 */
package com.example.weijiaxiao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.WjxApp;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPositionActivity extends MyActivity {
	private ProgressDialog pd;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private GeoCoder mSearch;
	TextView posContent = null;
	public String address = null;
	OverlayOptions option = null;
	LatLng point = null;
	private WjxApp myApp;
	private String power = null;
	private String signal = null;
	private String time;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.current_position);
		overridePendingTransition(R.anim.enter, R.anim.exit);  
		myApp = (WjxApp) getApplication();
		// Defaults to 0, the first student, when the extra is missing.
		int position = getIntent().getIntExtra("position", 0);
		Map<String, String> map = myApp.getStudentList().get(position);
		TextView tv = (TextView) findViewById(R.id.title_content);
		tv.setText("当前位置");
		ImageView goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		posContent=(TextView)findViewById(R.id.pos_content);
		// An imei that is null, empty or "0" is treated as no device, so no position request is
		// made.
		if(map.get("imei")==null||map.get("imei")==""||map.get("imei").isEmpty()||"0".equals(map.get("imei"))){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("该学生没有设置设备imei号，无法查看其当前所在位置！");
			builder.setPositiveButton("确定", null);
			builder.show();
			return;
		}
		String uri = Globals.DOMAIN + "index.php?r=webInterface/nowpos&imei="+ map.get("imei");
		MyTask myTask = new MyTask();
		myTask.execute(uri);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MapView has to receive the activity's lifecycle calls to manage its own resources.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
		mMapView.onPause();
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {// 执行前
			pd = ProgressDialog.show(CurrentPositionActivity.this, "提示",
					"努力加载中……");
		}

		@Override
		protected String doInBackground(String... params) {
			String content = HttpRequestUtil.getRequest(params[0]);// 获取服务器上的json数据
			return content;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(String result) {

			pd.dismiss();
			
			if(result==null||result.isEmpty()||result==""){
				AlertDialog.Builder builder=new AlertDialog.Builder(CurrentPositionActivity.this);
				builder.setTitle("提示");
				builder.setMessage("位置信息获取失败！");
				builder.setPositiveButton("确定", null);
				builder.show();
			}
			try {
				// The reply is read as one JSON object: wrapping it in brackets makes it element
				// 0, e.g. {"lat":"30.1",...} becomes a one-element array.
				JSONArray jArray = new JSONArray("[" + result + "]");
				if (jArray.length() > 0) {
					JSONObject jsonObj = jArray.getJSONObject(0);
					String lat = jsonObj.getString("lat");
					String lng = jsonObj.getString("lng");
					// Kept in fields because the geocode callback, which runs later, builds the
					// panel text from them.
					power = jsonObj.getString("power");
					signal = jsonObj.getString("signal");
					time = jsonObj.getString("datetime");
					mBaiduMap = mMapView.getMap();
					// Double.valueOf throws NumberFormatException on non-numeric coordinates; that
					// is caught below, and no marker is drawn.
					point = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
					// 构建Marker图标
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.ditu);
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					// 在地图上添加Marker，并显示
					mBaiduMap.addOverlay(option);
					mSearch = GeoCoder.newInstance();// 地址编码实例化
					lookUpAddress();
					// Zoom 16, centred on the fix; this runs right after the lookup is sent,
					// without waiting for the address.
					MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16f).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);

				} else {
					System.err.println("no this imei number");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// 返回的经纬度无法解析
				e.printStackTrace();
			}

		}

		/** Lookups made for the point so far. */
		private int lookups = 0;

		// 反向地理编码，失败时重试
		private void lookUpAddress() {
			// A failed reply sends another request for the same point, three lookups at most.
			lookups++;
			// Counter trace: the first call sets lookups to 1; a failure at 1 or 2 calls again,
			// taking it to 2, then 3; a failure at 3 stops, and the panel stays without text.
			ReverseGeoCodeOption rge = new ReverseGeoCodeOption();
			mSearch.reverseGeoCode(rge.location(point));

			// Registered after the request is sent and created anew on each call; it reads point,
			// signal, power and time from the enclosing objects.
			mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				public void onGetGeoCodeResult(GeoCodeResult result) {
					// Only reverse lookups are sent here, so this callback has no work to do.
					if (result != null
							&& result.error != SearchResult.ERRORNO.NO_ERROR) {
					}
				}

				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					if (result != null
							&& result.error == SearchResult.ERRORNO.NO_ERROR) {
						address = result.getAddress();
						// The panel puts signal, power with a % sign, the address and the time on
						// four lines.
						posContent.setText("信号:"+signal+"\n电量:"+power+"%\n当前地址:"+address+"\n时间:"+time);
					} else if (lookups < 3) {
						lookUpAddress();
					}
				}

			});
		}

		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
