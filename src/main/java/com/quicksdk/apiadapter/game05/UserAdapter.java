/*
 * Connects the platform's user calls to GMcenter: login and logout only start GMcenter's own
 * flows, and the results come back through the public success, failure and cancel methods. Those
 * methods keep the current UserInfo and pass each outcome to QuickSDK's login or logout notifier
 * when one is registered; otherwise the outcome is only logged.
 */
package com.quicksdk.apiadapter.game05;

import android.app.Activity;
import android.util.Log;

import com.belnedor.sdk.center.GMcenter;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.UserInfo;

public class UserAdapter implements IUserAdapter{
	private static String tag = ActivityAdapter.tag;
	/**
	 * Set by a successful login and cleared by a successful logout, so getUserInfo returns null
	 * before login and after logout; failed or cancelled attempts leave it as it was.
	 */
	private UserInfo userInfo = null;

	/**
	 * The holder class gives one lazily created instance, built on the first getInstance call.
	 */
	private static class AdapterHolder {
		private final static UserAdapter INSTANCE = new UserAdapter();
	}

	public static UserAdapter getInstance(){
		return AdapterHolder.INSTANCE;
	}

	@Override
	public void login(Activity activity) {
		Log.d(tag, "login");
		GMcenter.getInstance(activity).checkLogin();
	}

	public void loginSuccessed(Activity activity, String uid, String username, String token){
		Log.d(tag, "login successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(username);
		userInfo.setToken(token);
		if(QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
		}
	}

	public void loginFailed(String message){
		Log.e(tag, "login failed:"+message);
		if(QuickSDK.getInstance().getLoginNotifier() != null) {
			if (message == null) {
				message = "";
			}
			QuickSDK.getInstance().getLoginNotifier().onFailed(message, "");
		}
	}

	public void loginCanceled(){
		Log.d(tag, "login canceled");
		if(QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");
		GMcenter.getInstance(activity).logout();
	}

	public void logoutSuccessed(){
		Log.d(tag, "logout successed");
		userInfo = null;
		if(QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	public void logoutFailed(String message){
		Log.e(tag, "logout failed:"+message);
		if(QuickSDK.getInstance().getLogoutNotifier() != null) {
			if (message == null) {
				message = "";
			}
			QuickSDK.getInstance().getLogoutNotifier().onFailed(message, "");
		}
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}
}
