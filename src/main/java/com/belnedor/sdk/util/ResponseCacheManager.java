/*
 * A lazily created, process-wide map from key to response, with every access synchronized on the
 * single instance.
 */
package com.belnedor.sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口应答的内存缓存，键为请求的 MD5。
 */
public class ResponseCacheManager {

    private static ResponseCacheManager sInstance;
    private final Map<String, Object> mCache = new HashMap<String, Object>();

    public static synchronized ResponseCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ResponseCacheManager();
        }
        return sInstance;
    }

    public synchronized Object getResponse(String key) {
        return mCache.get(key);
    }

    public synchronized void putResponse(String key, Object response) {
        // A repeated key replaces the earlier response; nothing in this class removes entries.
        mCache.put(key, response);
    }
}
