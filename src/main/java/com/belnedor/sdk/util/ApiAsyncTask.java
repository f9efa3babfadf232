/*
 * Runs one API call identified by an action index. doInBackground builds the URL and request
 * entity, may answer from ResponseCacheManager, and otherwise enqueues an OkHttp call whose
 * outcome is posted to a main-looper Handler. Both the Handler and onPostExecute lead to
 * handResult or the listener, so ApiRequestListener is called on the main thread. Errors reach the
 * listener as TIMEOUT_ERROR or BUSSINESS_ERROR. Network bodies arrive as strings and, unless the
 * action is in the no-cache set, are stored under an MD5 key.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiAsyncTask extends AsyncTask<Void, Void, Object> {

	public final static int TIMEOUT_ERROR = 600;
	public final static int BUSSINESS_ERROR = 610;

	private int mReuqestAction;
	private Object mParameter;
	private Context mContext;
	private Handler mHandler = null;
	/**
	 * Written both from doInBackground and from the OkHttp callback thread.
	 */
	private Object mResult;
	private ApiRequestListener mApiRequestListener;
	private ResponseCacheManager mResponseCache;
	/**
	 * Set in doInBackground and read later in onResponse to store the body; it stays empty for
	 * no-cache actions.
	 */
	private String cacheKey;

    private OkHttpClient mOkHttpClient;

    /**
     * Each task builds its own OkHttpClient with 30-second connect, read and write timeouts.
     */
    ApiAsyncTask(Context context, int action, ApiRequestListener listener,
			Object param) {
		this.mContext = context;
		this.mReuqestAction = action;
		this.mApiRequestListener = listener;
		this.mParameter = param;
		mResponseCache = ResponseCacheManager.getInstance();
        // 初始化okhttp配置
        if(mOkHttpClient == null) {
            mOkHttpClient=new OkHttpClient.Builder()
                    .connectTimeout(30000,TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000,TimeUnit.MILLISECONDS)
                    .build();
        }
		if (mHandler == null) {
			// Bound to the context's main looper, so handResult runs on the UI thread whichever
			// thread posts the message.
			mHandler = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					handResult(msg.obj);
				}
			};
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		// The action is used directly as an index into API_URLS, so an out-of-range action throws.
		String requestUrl = MarketAPI.API_URLS[mReuqestAction];
		String requestEntity;
		try {
			requestEntity = ApiRequestFactory.getRequestEntity(
					mReuqestAction, mParameter);

		} catch (UnsupportedEncodingException e) {
			Utils.E("OPPS...This device not support UTF8 encoding.[should not happend]");
			return BUSSINESS_ERROR;
		}

		cacheKey = "";
		// Membership is tested on the action's string form, e.g. action 5 is looked up as "5".
		if (!ApiRequestFactory.API_NO_CACHE_MAP.contains(mReuqestAction+"")) {
			boolean isBodyEmpty = requestEntity == null;
			if (isBodyEmpty) {
				cacheKey = Utils.getMD5(requestUrl);
			} else {
				// The key hashes the URL before any GET query is appended, joined with the entity
				// string.
				cacheKey = Utils.getMD5(requestUrl
						+ requestEntity);
			}
			Object mResponse = mResponseCache.getResponse(cacheKey);

			if (mResponse != null) {
				Utils.E("retrieve response from the cache");
				// ACTION_GET_LOGIN_KEY delivers the cached response now and still refreshes it from the network
				if (mReuqestAction == MarketAPI.ACTION_GET_LOGIN_KEY) {
					mResult = mResponse;
					// The cached value goes to the listener now; the code then falls through to
					// the network request.
					mHandler.obtainMessage(0, mResult).sendToTarget();
				} else {
					return mResponse;
				}

			}
		} else {
			// Only no-cache actions check connectivity first; cacheable actions on a cache miss go
			// straight to the request.
			if (!Utils.isNetworkAvailable(mContext)) {
				return TIMEOUT_ERROR;
			}
		}
        Utils.E("requestUrl   " + requestUrl);
        Utils.E("requestParams   " + mParameter);

        if (ApiRequestFactory.S_GET_REQUESTS.contains(mReuqestAction)) {
            if(mParameter != null) {
                // Example: "/list" with {page=2} becomes "/list?page=2&"; the trailing "&" is
                // kept.
                if(!requestUrl.contains("?")) {
                    requestUrl += "?";
                }
                Map<String,Object> mapParams =(Map<String, Object>)mParameter;
                Iterator iter = mapParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String val = String.valueOf(entry.getValue());
                    requestUrl += entry.getKey() + "=" + val + "&";
                }
            }
            Utils.E(requestUrl);
        }

        Request request;
        if (ApiRequestFactory.S_GET_REQUESTS.contains(mReuqestAction)) {
            request = new Request.Builder()
                    .url(requestUrl)
                    .build();
        } else {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // map 里面是请求中所需要的 key 与 value
            Map<String,Object> mapParams =(Map<String, Object>)mParameter;
            Iterator iter = mapParams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                formBodyBuilder.add(entry.getKey().toString(), entry.getValue().toString());
            }
            request = new Request.Builder()
                    .url(requestUrl)
                    .post(formBodyBuilder.build())
                    .build();
        }

        final Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own thread, so doInBackground returns before any
        // response arrives.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ApiAsyncTask.this.mResult = e;
                Message message = Message.obtain() ;
                // Passing the IOException as the message object makes handResult report
                // BUSSINESS_ERROR.
                message.obj = e;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call,final  Response response) throws IOException {
                // An HTTP error status is a failure: its body is neither cached nor passed on.
                if (!response.isSuccessful()) {
                    response.close();
                    // The status is wrapped in an IOException so that it takes the same path as a
                    // network failure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String result = response.body().string();
                Utils.E("onResponse  "+result);

                // The key computed in doInBackground is reused here, so a cache hit and a later
                // store match.
                if (result != null && !ApiRequestFactory.API_NO_CACHE_MAP.contains(mReuqestAction + "") ) {
                    mResponseCache.putResponse(cacheKey, result);
                }

                ApiAsyncTask.this.mResult = result;
                Message message = Message.obtain() ;
                message.obj = mResult;
                mHandler.sendMessage(message);
            }
        });
		// The enqueued call reports through mHandler, so nothing is left for onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground 直接返回的错误码（如网络不可用的 TIMEOUT_ERROR）在此交给 onError，缓存的应答交给 onSuccess
		if (result instanceof Integer && mApiRequestListener != null) {
			// If there is no listener, an Integer code falls through to handResult, which logs it
			// and returns.
			mApiRequestListener.onError(mReuqestAction, (Integer) result);
		} else if (result != null) {
			handResult(result);
		}
	}

	/**
	 * Maps null and IOException to BUSSINESS_ERROR, and passes any other object to onSuccess
	 * unchanged.
	 */
	private void handResult(Object result) {
		if (mApiRequestListener == null) {
			Utils.E("  mHandler == null");
			return;
		}
		if (result == null) {
			mApiRequestListener.onError(mReuqestAction, BUSSINESS_ERROR);
		} else if (result instanceof IOException) {
			mApiRequestListener.onError(mReuqestAction, BUSSINESS_ERROR);
			Utils.E("  response == VolleyError");
		} else {
			Utils.E("  onSuccess ");
			mApiRequestListener.onSuccess(mReuqestAction, result);
		}
	}

	/**
	 * Callbacks run on the main thread. For ACTION_GET_LOGIN_KEY with a cached entry, onSuccess
	 * may be called twice: once with the cached value and once with the fresh body.
	 */
	public interface ApiRequestListener {
		void onSuccess(int action, Object result);

		void onError(int action, int error);
	}
}
