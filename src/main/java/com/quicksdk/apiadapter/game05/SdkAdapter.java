/*
 * Reports init and exit outcomes to QuickSDK's notifiers. init reports success at once. exit opens
 * GMcenter's exit dialog, and the ExitGameListener registered in ActivityAdapter later calls
 * exitSuccessed or exitFailed. Every report is dropped when no notifier is registered.
 */
package com.quicksdk.apiadapter.game05;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter{
	/**
	 * Copied once, when the class is loaded; if that happens before
	 * ActivityAdapter.onApplicationInit, the tag stays "".
	 */
	private static String tag = ActivityAdapter.tag;
	private boolean showExitDialog=true;

	private static class AdapterHolder {
		private final static SdkAdapter INSTANCE = new SdkAdapter();
	}

	public static SdkAdapter getInstance(){
		return AdapterHolder.INSTANCE;
	}

	/**
	 * Writes the whole stack trace into one string, so it is logged as a single entry between the
	 * begin and end markers.
	 */
	public static void printThrowableInfo(Throwable tr){
		Log.e(tag, "====printThrowableInfo begin====");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		Log.e(tag, sw.toString());
		Log.e(tag, "====printThrowableInfo end====");
	}

	@Override
	public void checkUpdate(Activity activity) {

	}

	@Override
	public void exit(Activity activity) {
		Log.d(tag, "exit");
		try {
			// gMcenter is set by ActivityAdapter.onCreate. Any exception thrown here is sent to
			// ExCollector under EXIT and reported to the exit notifier.
			ActivityAdapter.getInstance().gMcenter.exitDialog(activity);
		} catch (Exception e) {
			ExCollector.reportError(e,ExNode.EXIT);
			exitFailed(e);
		} 					
	}

	public void exitFailed(String message){
		Log.e(tag, "exit failed :"+message);
		if(QuickSDK.getInstance().getExitNotifier() != null) {
			// A null message becomes "", so the notifier always receives a string.
			if (message == null) {
				message = "";
			}
			QuickSDK.getInstance().getExitNotifier().onFailed(message, "");
		}
	}
	
	public void exitFailed(Throwable tr){
		Log.e(tag, "exit failed");
		printThrowableInfo(tr);
		if(QuickSDK.getInstance().getExitNotifier() != null) {
			// The Throwable's message is passed as it is, and getMessage may return null.
			QuickSDK.getInstance().getExitNotifier().onFailed(tr.getMessage(), "");
		}
	}
	
	public void exitSuccessed(){
		Log.d(tag, "exit successed");
		if(QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}
	
	@Override
	public String getChannelSdkVersion() {

		return "6.0.4";
	}

	@Override
	public String getSdkSubVersion() {

		return "9";
	}

	@Override
	public void init(Activity activity) {
		Log.d(tag, "init");
		try{
			// No channel work is done here. String failures reach initFailed only through the
			// InitListener registered in ActivityAdapter.
			initSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e,ExNode.INIT);
			initFailed(e);
		}			
	}

	public void initFailed(String message){
		Log.e(tag, "init failed:"+message);
		if(QuickSDK.getInstance().getInitNotifier() != null) {
			if (message == null) {
				message = "";
			}
			QuickSDK.getInstance().getInitNotifier().onFailed(message, "");
		}
	}
	
	public void initFailed(Throwable tr) {
		Log.e(tag, "init failed");
		printThrowableInfo(tr);
		if(QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onFailed(tr.getMessage(), "");
		}
	}
	
	
	public void initSuccessed() {
		Log.d(tag, "init successed");
		if(QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}
	@Override
	public boolean isShowExitDialog() {
		// Always true, since nothing in this class changes showExitDialog.
		return showExitDialog;
	}
}
