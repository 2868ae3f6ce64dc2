/*
 * Lets the user place one circular fence per student on a Baidu map, resize it, save it to local
 * preferences and announce changes by broadcast. A map tap picks the center and the seek bar sets
 * the radius; both redraw the single circle overlay held in oCircle. The add button stores
 * fcenterLatLng and radius under the student's id, and the delete button drops that entry.
 * onCreate also redraws a stored fence and starts the device location client, which centers the
 * map on its first fix. It then runs CurrentPosTask to fetch and mark a position by IMEI, whose
 * coordinates are saved with the fence.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceManagerActivity extends MyActivity {
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	private String studentid  ;
	private String imei = "";
	/**
	 * Cleared by the first location fix, so only that fix moves the camera; later fixes update
	 * just the location dot.
	 */
	boolean isFirstLoc = true;
	boolean bShowMy = false;
	private Context mContext;
	private CurrentPosTask currentPosTask;
	/**
	 * Last position returned by CurrentPosTask, written on the background thread, read in
	 * onPostExecute and saved as preLat/preLng with a fence; stays 0 until the request succeeds.
	 */
	private double firstLng = 0;
	private double firstLat = 0;
	/**
	 * Fence center. It is null until the map is tapped or a stored fence is loaded, and while it
	 * is null the add button saves nothing and the seek bar draws nothing.
	 */
	LatLng fcenterLatLng=null;
	/**
	 * Radius passed to CircleOptions and saved: 300 after a map tap, the seek bar progress (0 to
	 * 2500) while dragging, or the stored value on load.
	 */
	private int radius = 0;
	/**
	 * The one fence circle on the map; every redraw removes it before adding the next, so only one
	 * circle shows.
	 */
	Overlay oCircle=null;
	/**
	 * Every tapped or loaded center is appended here and the list is never trimmed.
	 */
	private ArrayList<LatLng> mList = new ArrayList<LatLng>();
	private ImageView goBack;
	private ImageView mBtnAddFence;
	private SeekBar msbarFence;
	/**
	 * Preferences file whose key fenceinfo holds a JSON array of fence objects keyed by studentid.
	 */
	private SharedPreferences fenceinfo;
	private ImageView mbtnDelFence;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_manager);
        mContext = this;
        Intent it = getIntent();
        studentid = it.getStringExtra("studentid");
        imei=it.getStringExtra("imei");
        //百度地图
        SDKInitializer.initialize(getApplicationContext());
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //返回
        goBack= (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        fenceinfo = getSharedPreferences("fenceinfo", Context.MODE_PRIVATE);
        
        //添加电子围栏
        mBtnAddFence = (ImageView) findViewById(R.id.add_btndf);
        mBtnAddFence.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a tapped or loaded center the click does nothing, not even a toast.
				if(fcenterLatLng!=null){
					final Double lat = fcenterLatLng.latitude;
					final Double lng = fcenterLatLng.longitude;
					
					SharedPreferences.Editor editor = fenceinfo.edit();
					JSONObject jsonObject = new JSONObject(); 
					try {
						jsonObject.put("center_lat", lat);
						jsonObject.put("center_lng", lng);
						jsonObject.put("radius", radius);
						jsonObject.put("studentid", studentid);
						jsonObject.put("preLat", firstLat);
						jsonObject.put("preLng", firstLng);
												
						// Reads the stored array ("[]" when absent) and overwrites every entry
						// with this studentid, appending only when none matched, so each student
						// keeps one fence.
						JSONArray jsonArray = new JSONArray(fenceinfo.getString("fenceinfo","[]")); 
						boolean flag = true;
						for (int i = 0; i < jsonArray.length(); i++) {
							if(jsonArray.getJSONObject(i).get("studentid").equals(studentid)){
								jsonArray.put(i,jsonObject);
								flag = false;
							}
						}
						if(flag)
							jsonArray.put(jsonObject);
						
						editor.putString("fenceinfo", jsonArray.toString());
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The toast shows even when a JSONException skipped the save.
					Toast.makeText(mContext, "保存电子围栏成功", Toast.LENGTH_SHORT).show();
					// The broadcast carries the same center and radius as the saved JSON and only
					// reaches receivers holding Globals.PERMISSION_BROADCAST.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Intent it = new Intent();
							it.putExtra("op", "add");
							it.putExtra("center_lat", lat);
							it.putExtra("center_lng", lng);
							it.putExtra("radius",radius );
							it.putExtra("studentid", studentid);
							it.setAction("bdfence");
							sendBroadcast(it, Globals.PERMISSION_BROADCAST);
						}
					}).start();
					
				}
			}
		});
        //删除电子围栏
        mbtnDelFence = (ImageView) findViewById(R.id.del_btnaf);
        mbtnDelFence.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// The stored array is read before clear() wipes the whole preferences file, so
				// other students' fences can be written back below.
				String tempString = fenceinfo.getString("fenceinfo","[]");
				
				SharedPreferences.Editor editor = fenceinfo.edit(); 
				editor.clear();
				editor.commit();
				// Only the circle is removed; fcenterLatLng and radius stay set, so pressing add
				// again saves the same fence.
				if(oCircle!=null)
					oCircle.remove();
				
				Intent it = new Intent();
				it.putExtra("op", "remove");
				it.putExtra("studentid", studentid);
				it.setAction("bdfence");
				sendBroadcast(it, Globals.PERMISSION_BROADCAST);
				
				
				try {
					  JSONArray jsonArray = new JSONArray(tempString); 
					  JSONArray finalJsonArray = new JSONArray(); 
					  // Copies every entry except this student's into a new array; for example,
					  // stored ids [A, B] with studentid B leaves [A].
					  for (int i = 0; i < jsonArray.length(); i++) {  
					    JSONObject jsonObject2 = jsonArray.getJSONObject(i);  
					    boolean flag = true;
					    if(jsonObject2.get("studentid").equals(studentid))
					    	flag = false;
					    if(flag)
					    	finalJsonArray.put(jsonObject2);
					  }  
					  editor.putString("fenceinfo",finalJsonArray.toString());
					  editor.commit(); 
				} catch (JSONException e) {
					e.printStackTrace();
				} 				
				Toast.makeText(mContext, "删除围栏成功！", Toast.LENGTH_SHORT).show();
			}
		});
        //围栏半径
        msbarFence = (SeekBar) findViewById(R.id.seekBarf);
        // Progress runs from 0 to 2500 and is used directly as the circle radius.
        msbarFence.setMax(2500);
        msbarFence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				if(fcenterLatLng==null){
					Toast.makeText(mContext, "请先单击地图设置电子围栏中心点。", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(oCircle!=null)
					 oCircle.remove();
				// Each progress step replaces the circle with one of that radius; the radius field
				// changes only while a center exists.
				if( fcenterLatLng!=null){
					OverlayOptions ooCircle = new CircleOptions().fillColor(0xAAFFFF00)
					            .center( fcenterLatLng).stroke(new Stroke(2, 0xAA000000))
					            .radius(progress);
					
					radius = progress ;
					oCircle = mBaiduMap.addOverlay(ooCircle); 
				}
			}
		});

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks for coordinates in the lat/lng system the Baidu map uses, so fixes line up
        // with map positions.
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
        {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				
			    // A tap always resets the radius to 300 and redraws, discarding any seek bar
			    // value; the seek bar thumb itself is not moved.
			    fcenterLatLng = point;
			   if(oCircle!=null)
				   oCircle.remove();
			   OverlayOptions ooCircle = new CircleOptions().fillColor(0xAAFFFF00)
			            .center( fcenterLatLng ).stroke(new Stroke(2, 0xAA000000))
			            .radius(300);
			   radius = 300;
			            oCircle = mBaiduMap.addOverlay(ooCircle); 
				mList.add(fcenterLatLng);
			}
        });
        //显示已经设置的围栏
        try {
        	// Only entries with this studentid are drawn; if several match, the last one ends up
        	// in fcenterLatLng and oCircle.
        	fenceinfo = getSharedPreferences("fenceinfo", Context.MODE_PRIVATE);
			JSONArray jsonArray = new JSONArray(fenceinfo.getString("fenceinfo","[]"));
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					  if(jsonObject.get("studentid").equals(studentid)){
						  double lat = jsonObject.getDouble("center_lat");
						  double lng = jsonObject.getDouble("center_lng");
						  int radius = jsonObject.getInt("radius");
						  
						  
						  LatLng ll = new LatLng(lat, lng); 
						  // 已保存的围栏可以直接调整半径并再次保存
						  fcenterLatLng = ll;
						  // The local radius shadows the field, so the field is assigned through
						  // this.radius; a loaded fence can then be resized and saved again.
						  this.radius = radius;
						  OverlayOptions ooCircle = new CircleOptions().fillColor(0xAAFFFF00)
						            .center(ll).stroke(new Stroke(2, 0xAA000000))
						            .radius(radius);
						            oCircle = mBaiduMap.addOverlay(ooCircle); 
							mList.add(fcenterLatLng);
								
					  }
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        //当前位置
        String uri = Globals.DOMAIN + "index.php?r=webInterface/nowpos" + "&imei=" + imei;
        currentPosTask = new CurrentPosTask();
        currentPosTask.execute(new String[] { uri });
        
        
    }
    /* 取消请求 */
	@Override
	public void onBackPressed() {
		// Cancelling the task means onPostExecute is not run after the user leaves.
		if (currentPosTask!=null && !currentPosTask.isCancelled()) {
			currentPosTask.cancel(true);
		}
		super.onBackPressed();
	}
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // The direction is fixed at 100 rather than taken from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);           
          //第一次定位时，将地图位置移动到当前位置
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
                // 地图初始化
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(pos).zoom(16).build();
                    // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(mMapStatus);
                // 改变地图状态
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    //当前位置
    class CurrentPosTask extends AsyncTask<String, Integer, String> {
		private boolean isOk = false;

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. A body that isn't a JSON object, such as an array, makes
			// the JSONObject constructor throw and ends in the catch with isOk false.
			String result = HttpRequestUtil.getRequest(params[0]);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.toString().equals("[]")) {
					isOk = false;
				} else {
					firstLng = jsonObject.getDouble("lng");
					firstLat = jsonObject.getDouble("lat");
					
					isOk = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isOk = false;
			}
			// The return value is unused; onPostExecute reads isOk and the firstLat/firstLng
			// fields instead.
			return null;
		}
		/**
		 * onPostExecute要在主线程上运行的代码
		 * */
		@SuppressWarnings("deprecation")
		protected void onPostExecute(String result) {
			 // On success a marker is added and the camera jumps without animation to the position
			 // at zoom 16; whichever of this and the first location fix runs last decides where
			 // the camera ends up.
			 if (isOk) {
				 mBaiduMap = mMapView.getMap();
				 if (mBaiduMap != null) {
					 // add marker overlay
					 LatLng point = new LatLng(firstLat, firstLng);// 纬度，经度
					 BitmapDescriptor bitmap = BitmapDescriptorFactory
							 .fromResource(R.drawable.ditu);
					 OverlayOptions option = new MarkerOptions().position(point).icon(
							 bitmap);
					 mBaiduMap.addOverlay(option);

					 // 地图初始化
					 MapStatus mMapStatus = new MapStatus.Builder().target(point)
							 .zoom(16).build();
					 // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
					 MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							 .newMapStatus(mMapStatus);
					 // 改变地图状态
					 mBaiduMap.setMapStatus(mMapStatusUpdate);
				 }
			 } else {
				UtilsToast.showShortToast(mContext, "获取孩子当前的位置失败");
			 }
		}
	}
    	@Override
		protected void onDestroy() {
			// Forwards the activity lifecycle to the MapView.
			mMapView.onDestroy();
			super.onDestroy();
		}
	    @Override
	    protected void onPause() {
	        mMapView.onPause();
	        super.onPause();
	    }

	    @Override
	    protected void onResume() {
	        mMapView.onResume();
	        super.onResume();
	    }
	    //画电子围栏
		public void drawLine(ArrayList<LatLng> arList){

			//add drawline overlay
			if(arList.size()>=2)
			{
				// Fewer than two points draws nothing, since a polyline needs two ends; points are
				// joined in list order.
				OverlayOptions overlayOptions;
				overlayOptions = new PolylineOptions().points(arList);
				mBaiduMap.addOverlay(overlayOptions);
			}

		}
		/**
		 * 多边形区域，判断点是否在多边形内
		 * */
		public class Lasso {
			/**
			 * Vertex coordinates of a closed polygon; the last vertex joins back to the first.
			 */
			private float[] mPolyX;
			private float[] mPolyY;
			private int mPolySize;
			
			/**
			 * Keeps references to the passed arrays rather than copies, and only the first ps
			 * entries are used.
			 */
			public Lasso(float[] px, float[] py, int ps) {
			mPolyX = px;
			mPolyY = py;
			mPolySize = ps;
			}
			public Lasso(List<PointF> pointFs) {
				mPolySize = pointFs.size();
			

				mPolyX = new float[mPolySize];
				mPolyY = new float[mPolySize];

				for(int i = 0; i < mPolySize; i++) {
				mPolyX[i] = pointFs.get(i).x;
				mPolyY[i] = pointFs.get(i).y;
				}
			
				Log.d("lasso", "lasso size:" + mPolySize);
			}
			
			/**
			 * Even-odd ray casting: counts how many polygon edges cross the horizontal line
			 * through y to the left of x, and an odd count means inside.
			 */
			public boolean contains(float x, float y) {
			boolean result = false;
			// j trails i by one vertex, starting at the last, so every edge, including the closing
			// one, is visited once.
			for(int i = 0, j = mPolySize - 1; i < mPolySize; j = i++) {
			// An edge counts only when it straddles y, with one end strictly below and the other
			// at or above, which also keeps the division below from dividing by zero.
			if ((mPolyY[i] < y && mPolyY[j] >= y) || (mPolyY[j] < y && mPolyY[i] >= y)) {
			// Example: for the square (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the left
			// edge (crossing at x 0) and the right edge (crossing at x 2) straddle, and only 0 < 1
			// toggles, so the result is true.
			if (mPolyX[i] + (y - mPolyY[i]) / (mPolyY[j] - mPolyY[i]) * (mPolyX[j] - mPolyX[i]) < x) {
			result = !result;
			}
			}
			}
			return result;
			}
			}
}
