/*
 * Downloads an APK through the system DownloadManager, reports its progress, and opens the package
 * installer when it finishes. One instance, built from the application context, registers two
 * callbacks in its constructor: a ContentObserver on the downloads provider and a completion
 * BroadcastReceiver. download() enqueues a request and stores its id in mDownloadId, which both
 * callbacks read. Each provider change runs updateView(), which queries bytes and total size and
 * posts a percentage to the handler. The handler toasts that percentage and passes it to the
 * listener. The receiver acts only on the completion broadcast for mDownloadId.
 */
package com.belnedor.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belnedor.sdk.center.MResource;

import java.io.File;

public final class DownloadFile {
	/**
	 * Root of external storage with a trailing separator, used only to pre-create the folder chain
	 * before a download is enqueued.
	 */
	private final String EXTERNALSTORAGEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private static DownloadFile instance;
    private OnDownloadListener onDownloadListener;
    private static Context mContext;
	/**
	 * Id of the most recently enqueued download; -1 means none, or that the last attempt failed.
	 * Only this one id is tracked, so a second download() replaces it and the completion of the
	 * first is ignored.
	 */
	private long mDownloadId = -1;
	
	private DownloadManager downloadManager;  
	private Context context;
	private DownloadChangeObserver downloadObserver;
	/**
	 * Keeps one instance for the process. Using the application context means no Activity is held
	 * by the registrations made in the constructor. Later calls refresh mContext but reuse the
	 * first instance and its context.
	 */
	public static DownloadFile getInstance(Context context) {
		mContext=context.getApplicationContext();
		if (instance == null)
			instance = new DownloadFile(mContext);
		return instance;
	}
	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener=onDownloadListener;
	}
	public interface OnDownloadListener {
		void OnComplet();
		void UpDatePorcess(int pro);
	}
	
	/**
	 * Field initializers, including handler, run before this body, so the observer gets a non-null
	 * handler and its onChange calls arrive on that handler's thread. The observer watches
	 * descendants of the downloads URI, so any row change triggers a progress query.
	 */
	public DownloadFile(Context context){
		this.context=context;
		downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);   
		downloadObserver =new DownloadChangeObserver();
		context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
		regReceiver();
	}
	


	private void openFile(String tfileName){
		// "file:///path" -> "/path"
		int iPosition=tfileName.indexOf("///")+2;
		String fileName=tfileName.substring(iPosition);
		
        Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		// Required because the context used here is the application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void regReceiver(){
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	//逐级创建路径中的各级文件夹
	private void createNewFolders(String folderPath)
	{
		// The last segment is taken as the file name and is never created. Example:
		// /sdcard/d/game.apk splits into "", sdcard, d, game.apk; i=0 gives an empty prefix that
		// is skipped, then /sdcard and /sdcard/d are made if absent.
		String[] path=folderPath.split("/");
		String fullPath="";
		for(int i=0;i<path.length-1;i++)
		{
			if(i==0)
			{
				fullPath=path[i];
			}else{
				fullPath=fullPath+"/"+path[i];
			}
			// A segment containing a colon or a dot is not created itself, but it still extends
			// the prefix for later segments.
			if(path[i].indexOf(":")==-1 && path[i].indexOf(".")==-1){
				if(!fullPath.equals("")){
					newFolder(fullPath);
				}
			
			}
		}
	}
	//新建目录
	private void newFolder(String folderPath) {
		try {
		File myFilePath = new File(folderPath);
		if (!myFilePath.exists()) {
			// mkdir creates a single level, which is why the caller walks the prefixes from the
			// root down; failures are ignored.
			myFilePath.mkdir();
		 }        
		} catch (Exception e) {
		}       
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public long download(Context context, String apkUrl) {
		// Below Honeycomb the user gets an error toast and the method returns -1.
		if (UiPublicFunctions.getAPIlevel(this.context)>=Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Takes the text between the last slash before .apk and .apk itself. Example:
				// .../a/game.apk?v=2 yields game.apk. For a URL without .apk, both lookups return
				// -1, substring throws, and the catch returns -1.
				String fileName = apkUrl.substring(apkUrl.lastIndexOf("/", apkUrl.indexOf(".apk")) + 1, apkUrl.indexOf(".apk")) + ".apk";
				createNewFolders(EXTERNALSTORAGEPATH + "yyjiasdkdownload/" + fileName);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));  
				// Android 10 起只收标准目录，放到 Download/yyjiasdkdownload 下
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "yyjiasdkdownload/" + fileName);  
				request.setTitle("05YOUXI_"+fileName);                  
				request.setDescription("05YOUXI "+fileName+" download");  
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);   
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);  
				request.setMimeType("application/vnd.android.package-archive");  
				// The returned id is the one later matched by the receiver and used by the
				// progress queries.
				mDownloadId = downloadManager.enqueue(request);
			} catch (Exception e) {
				Utils.E("download apk Exception:" + e.toString());
				mDownloadId = -1;
			}
		} else {
			ToastUtil.showShortToast(context, MResource.getStringByString(context, "game_sdk_win_tool_downerr"));
			mDownloadId = -1;
		}
		return mDownloadId;
	}
	private   BroadcastReceiver receiver=new BroadcastReceiver() {  
        @SuppressLint("NewApi")
		@Override  
        public void onReceive(Context context, Intent intent) {  
            String action=intent.getAction();
            String fileName;
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){  
				long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
				// The broadcast arrives for every download the app owns; only the current id is
				// handled.
				if (downloadApkId == -1 || downloadApkId != mDownloadId) {
					return;
				}
				fileName =null;

				int status[]={-1,-1,-1};
				DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadApkId);   
				Cursor c = null;
				try {
					c = downloadManager.query(query);
					if (c != null && c.moveToFirst()) {
						status[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						status[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						status[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					} else {
						return;
					}
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// Only a successful status goes further; for any other status the cursor is
					// just closed.
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
						ToastUtil.showShortToast(context, MResource.getStringByString(mContext, "game_sdk_win_tool_down_success"));
						if (onDownloadListener!=null) {
							onDownloadListener.OnComplet();
						}
						fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						openFile(fileName);
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
            }
        }  
    };
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView();
		}
	}
	public void updateView() {
		int[] bytesAndStatus = getBytesAndStatus(mDownloadId);
		// Example: 512 of 2048 bytes gives 0.25 and iv 25. With no row, both fields are -1, so v
		// is 1.0 and iv is 100.
		float v = (float) bytesAndStatus[0] / bytesAndStatus[1];
		int iv=(int)(v*100.0f);  
		
		// arg1 and arg2 carry bytes and total; obj is the boxed percentage that the handler
		// unboxes.
		handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0],
				bytesAndStatus[1],iv));
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int pro=(Integer) msg.obj;
				// Toasts only below 100 percent; the listener receives every value, 100 included.
				if (pro<100) {
					ToastUtil.showShortToast(context, MResource.getStringByString(mContext, "game_sdk_win_tool_down_ing")+" "+pro+"%");
				}
				
				if (onDownloadListener!=null) {
					onDownloadListener.UpDatePorcess(pro);
				}
				break;
			default:
				break;
			}
		}

	};
	@SuppressLint("NewApi")
	public int[] getBytesAndStatus(long downloadId) {
		// Every slot stays -1 when the id has no row, for example -1 before any download.
		int[] bytesAndStatus = new int[] { -1, -1, -1 };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}
}
