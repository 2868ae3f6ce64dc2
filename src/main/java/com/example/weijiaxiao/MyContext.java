/*
 * Singleton that registers a RongIM location provider and keeps the last callback that provider
 * received, for later retrieval through getLastLocationCallback. Only init(context) sets mContext
 * and registers the provider. An instance created by getInstance alone has neither. When RongIM
 * asks for a location, the provider stores the callback on the singleton and opens
 * BaiduMapActivity.
 */
package com.example.weijiaxiao;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;

public class MyContext {
	
	private static MyContext myContext;
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
	
	public Context mContext;
	public static MyContext getInstance(){
		if(myContext==null){
			myContext=new MyContext();
		}
		return myContext;
		
	}
	private MyContext(){};
	private MyContext(Context context){
		mContext=context;
		//初始化定位提供类
		myContext=this;
		RongIM.setLocationProvider(new LocationProvider());
		
	}
	public static void init(Context context){
		// Replaces any existing instance, including one made earlier by getInstance.
		myContext= new MyContext(context);
	}
	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback callback){
		mLastLocationCallback=callback;
	}
	//实现融云的LocationProvider接口
	 class LocationProvider implements RongIM.LocationProvider{
		@Override
		public void onStartLocation(Context context,RongIM.LocationProvider.LocationCallback callback){
			MyContext.getInstance().setLastLocationCallback(callback);
			Intent intent=new Intent(context,BaiduMapActivity.class);
			// NEW_TASK lets the start succeed when the given context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	 }
	
	
	public RongIM.LocationProvider.LocationCallback getLastLocationCallback(){
		return mLastLocationCallback;
	}

}
