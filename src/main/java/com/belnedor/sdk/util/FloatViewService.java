/*
 * Bound service that keeps one floating view per Activity and shows, hides or destroys it on
 * request. Clients bind, get the service from FloatViewServiceBinder, and must call init() first,
 * because it creates floatMap, which every other method reads. showFloat adds entries to the map
 * after a delay, and destroyFloat removes them.
 */
package com.belnedor.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.belnedor.sdk.window.FloatView;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("Registered")
public class FloatViewService extends Service {

	@SuppressWarnings("unused")
	private boolean isShow, isInitSuccess;
	private FloatView mFloatView;
	private Activity mActivity;
	/**
	 * Created in init(); a LinkedHashMap keeps the activities in insertion order.
	 */
	private Map<Activity, FloatView> floatMap;

	@Override
	public IBinder onBind(Intent intent) {
		return new FloatViewServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not restart the service if it kills it.
		return FloatViewService.START_NOT_STICKY;
	}

	public class FloatViewServiceBinder extends Binder {
		public FloatViewService getService() {
			return FloatViewService.this;
		}
	}

	/**
	 * @Title: showFloat
	 * @Description: 显示Float组件
	 * @param activity
	 *            当前运行的activity
	 */
	public void showFloat(final Activity activity) {
		if (floatMap.containsKey(activity)) {
			floatMap.get(activity).show();
		} else {
			// Handler() uses the calling thread's looper, so showFloat must be called on a thread
			// that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 延时期间已建过或 Activity 已结束时不再建
					if (floatMap.containsKey(activity) || activity.isFinishing() || activity.isDestroyed()) {
						return;
					}
					FloatView floatView = FloatView.getInstance(activity).newInstance(activity);
					floatView.show();
					floatMap.put(activity, floatView);
				}
			}, 400);

		}
	}

	public void init(Activity activity) {
		mActivity = activity;
		floatMap = new LinkedHashMap<Activity, FloatView>();
		// The init activity gets the shared instance from getInstance, unlike the views created
		// later in showFloat.
		mFloatView = FloatView.getInstance(activity);
		floatMap.put(activity, mFloatView);
		if (isShow) {
			mFloatView.show();
		} else {
			mFloatView.hide();
		}
		isInitSuccess = true;
	}

	/**
	 * @Title: hideFloat
	 * @Description: 隐藏Float组件
	 * @param activity
	 *            当前运行的activity
	 */
	public void hideFloat(Activity activity) {
		// Clears isShow, so a later init() starts with its view hidden.
		isShow = false;
		if (floatMap.containsKey(activity)) {
			floatMap.get(activity).hide();
		}		
	}

	/**
	 * 销毁该activity对应的FloatView并将其移除。
	 * 
	 * @param activity
	 *            FloatView所在的activity
	 */
	public void destroyFloat(Activity activity) {

		if (floatMap.containsKey(activity)) {
			floatMap.get(activity).destroy();
			floatMap.remove(activity);
		}
	}

	@Override
	public void onDestroy() {
		// Only the view from init is destroyed here; views for other activities are removed
		// through destroyFloat.
		if (mFloatView != null) {
			mFloatView.destroy();
		}

		super.onDestroy();
	}

}
