/*
 * Connects the host activity's lifecycle to GMcenter. onApplicationInit stores the application
 * context and builds the log tag from the channel name. onCreate gets the GMcenter instance,
 * registers login, init and exit listeners that pass results to UserAdapter and SdkAdapter, then
 * calls GMcenter.onCreate. The other lifecycle hooks log and forward to the same gMcenter. There
 * is one shared adapter instance, so onCreate must run before any hook that uses gMcenter.
 */
package com.quicksdk.apiadapter.game05;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;

public class ActivityAdapter implements IActivityAdapter{
	/**
	 * Set by onApplicationInit and onCreate and cleared by onDestroy; getResId needs it to be
	 * non-null.
	 */
	private static Context context;
	/**
	 * Empty until onApplicationInit builds it; SdkAdapter copies this value once, when its own
	 * class is loaded.
	 */
	public static String tag = "";
	/**
	 * Package-visible so SdkAdapter.exit can reach it; null until onCreate runs.
	 */
	GMcenter gMcenter = null;



	/**
	 * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0
	 * when there is no match.
	 */
	public static int getResId(String name, String type){
		final Resources resources = context.getResources();
		return resources.getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The JVM creates INSTANCE once, on the first call to getInstance.
	 */
	private static class AdapterHolder {
		private final static ActivityAdapter INSTANCE = new ActivityAdapter();
	}

	public static ActivityAdapter getInstance(){
		return AdapterHolder.INSTANCE;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
	                             Intent data) {
		Log.i(tag, "onActivityResult");
		gMcenter.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onApplicationInit(Context appContext) {
		context = appContext;
		// For example, a channel name "x" gives the tag "channel.x".
		tag = "channel."+ AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
		// A failure in JLibrary.InitEntry is only printed, and initialisation continues.
		try {
			JLibrary.InitEntry(appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(tag, "onApplicationInit");
	}

	@Override
	public void onCreate(final Activity activity) {
		Log.i(tag, "onCreate");
		// onDestroy releases the context; a new game activity takes it up again
		context = activity.getApplicationContext();
		gMcenter = GMcenter.getInstance(activity);
		gMcenter.setLoginListener(new LoginListener() {
			@Override
			public void logcancelSuccessed(String s) {
				// Only "1" counts as a cancellation; any other value is ignored.
				if("1".equals(s)){
					UserAdapter.getInstance().loginCanceled();
				}

			}

			@Override
			public void loginSuccessed(String s) {
				// Only "1" means success. Any other value is passed to loginFailed as the reason.
				// The +"" turns the uid and sid values into text.
				if("1".equals(s)){
					UserAdapter.getInstance().loginSuccessed(activity,gMcenter.getUid()+"",
							"",	gMcenter.getSid()+"");
					GMcenter.getCenter(activity).showFloatingView(activity);
					Log.d(tag,"floatingingingi") ;

				}else{
					UserAdapter.getInstance().loginFailed(s);
				}
			}

			@Override
			public void logoutSuccessed(String s) {
				if("1".equals(s)){
					UserAdapter.getInstance().logoutSuccessed();
					gMcenter.hideFloatingView(activity);
				}else{
					UserAdapter.getInstance().logoutFailed(s);
				}
			}
		});
		gMcenter.setInitListener(new InitListener() {
			@Override
			public void onFailure(int i, String s) {
				// Known failure codes get their own messages: 1 for failing to get the AppId, 408
				// for a network timeout, 500 for bad server data. Any other code gets a generic
				// failure message.
				if(i==1){
					SdkAdapter.getInstance().initFailed("获取AppId失败");
				}else if(i==408){
					SdkAdapter.getInstance().initFailed("网络连接超时");
				}else if(i==500){
					SdkAdapter.getInstance().initFailed("服务端返回数据错误");
				}else{
					SdkAdapter.getInstance().initFailed("失败");
				}
			}
			@Override
			public void onSuccess(int i) {
				SdkAdapter.getInstance().initSuccessed();
			}
		});

		gMcenter.setExitGameListener(new ExitGameListener() {
			@Override
			public void onCancel() {
				// A cancel is reported as an exit failure with the message "cancel", and a plain
				// failure with an empty message.
				SdkAdapter.getInstance().exitFailed("cancel");
			}

			@Override
			public void onFailure() {
				SdkAdapter.getInstance().exitFailed("");
			}

			@Override
			public void onSuccess() {
				SdkAdapter.getInstance().exitSuccessed();
			}
		});

		// The listeners are set before gMcenter.onCreate runs, so they are in place for any
		// callback it makes.
		gMcenter.onCreate(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i(tag, "onDestroy");

		context = null;
		gMcenter.onDestroy(activity);

	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i(tag, "onNewIntent");

	}

	@Override
	public void onPause(Activity activity) {
		Log.i(tag, "onPause");
		gMcenter.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i(tag, "onRestart");
		gMcenter.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Log.i(tag, "onResume");
		// The floating view is shown again on resume only when UserAdapter returns user info for
		// this activity.
		if(UserAdapter.getInstance().getUserInfo(activity)!= null) {
			gMcenter.showFloatingView(activity);
		}
		gMcenter.onResume(activity);

	}

	@Override
	public void onStart(Activity activity) {
		Log.i(tag, "onStart");
		gMcenter.onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.i(tag, "onStop");
		gMcenter.onStop(activity);
	}

}
