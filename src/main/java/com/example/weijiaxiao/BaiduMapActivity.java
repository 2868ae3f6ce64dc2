/*
 * Lets the user send the current location in a chat. onCreate starts one location request.
 * onReceiveLocation stops it, marks the fix, centres the map there and asks for a reverse geocode,
 * whose answer fills the address label. The fix and address wait in point and address until a
 * button is pressed. Sending passes them as a LocationMessage to the callback held by MyContext,
 * while the back button or back key report a failure to it. In both cases the callback is then
 * cleared, so it is answered only once.
 */
package com.example.weijiaxiao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.util.UtilsToast;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * 发送位置：会话里要发送位置时由MyContext的位置提供者打开。地图以定位到的当前位置为中心并标出，
 * 反查出地址；“发送位置”把这个位置交回给会话的定位回调并关闭地图，返回则告诉回调已取消。
 */
public class BaiduMapActivity extends MyActivity implements BDLocationListener,
		OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private GeoCoder mSearch;
	private TextView addressTv;
	/**
	 * Null until a location arrives, and sending is refused while it is null.
	 */
	private LatLng point = null;
	/**
	 * Stays null if reverse geocoding fails or has not answered yet, and is then sent as null.
	 */
	private String address = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_baidu_map);
		TextView mTitle = (TextView) findViewById(R.id.title_content);
		mTitle.setText("位置");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		addressTv = (TextView) findViewById(R.id.location_address);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 定位一次
		mLocClient = new LocationClient(getApplicationContext());
		// Results arrive in onReceiveLocation on this activity.
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopped on the first result, so the map is centred and the address looked up only once.
		mLocClient.stop();
		// TypeNone marks a result with no position. The label then shows the failure and point
		// stays null, so sending stays blocked.
		if (location == null || location.getLocType() == BDLocation.TypeNone) {
			addressTv.setText("定位失败，请检查定位设置");
			return;
		}
		point = new LatLng(location.getLatitude(), location.getLongitude());
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ditu)));
		// Centres the map on the fix at zoom level 16.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		// The answer comes back asynchronously in onGetReverseGeoCodeResult.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a failed lookup, address keeps its old value, which is null since only one fix is
		// taken.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			address = result.getAddress();
			addressTv.setText(address);
		} else {
			addressTv.setText("未找到该位置的地址");
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 只做反向地理编码
	}

	/**
	 * 把定位到的位置发送到会话
	 */
	public void onSendLocationClick(View view) {
		if (point == null) {
			UtilsToast.showShortToast(this, "还没有定位到位置");
			return;
		}
		RongIM.LocationProvider.LocationCallback callback = MyContext.getInstance()
				.getLastLocationCallback();
		// Null when no chat is waiting, for example after it was already answered; the activity
		// then just closes.
		if (callback != null) {
			callback.onSuccess(new LocationMessage(point.latitude, point.longitude, address));
			// Cleared so that a later cancel or send cannot answer the same callback a second
			// time.
			MyContext.getInstance().setLastLocationCallback(null);
		}
		finish();
	}

	public void onGoBackClick(View view) {
		cancelLocation();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key reports a cancel the same way the title-bar back button does.
		cancelLocation();
		super.onBackPressed();
	}

	/** 没有发送就离开时告诉会话 */
	private void cancelLocation() {
		RongIM.LocationProvider.LocationCallback callback = MyContext.getInstance()
				.getLastLocationCallback();
		if (callback != null) {
			callback.onFailure("取消发送位置");
			MyContext.getInstance().setLastLocationCallback(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's resume, pause and destroy calls forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stopped again in case the activity closes before any location arrived.
		mLocClient.stop();
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
