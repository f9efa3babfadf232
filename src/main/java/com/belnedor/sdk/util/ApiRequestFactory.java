/*
 * Builds two lookup sets once from MarketAPI tables in a static block, and turns request
 * parameters into a body string.
 */
package com.belnedor.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 请求体与请求方式：不缓存的 action（字符串）与 GET 方式的 action（整数）取自 MarketAPI。
 */
public class ApiRequestFactory {

    public static final Set<String> API_NO_CACHE_MAP = new HashSet<String>();
    public static final Set<Integer> S_GET_REQUESTS = new HashSet<Integer>();

    static {
        // Every action index goes in as a string, then the cached ones are removed: with five URLs
        // and API_CACHE {1, 3}, the set ends as "0", "2", "4".
        for (int i = 0; i < MarketAPI.API_URLS.length; i++) {
            API_NO_CACHE_MAP.add(String.valueOf(i));
        }
        for (int action : MarketAPI.API_CACHE) {
            API_NO_CACHE_MAP.remove(String.valueOf(action));
        }
        // GET actions are kept as Integers, so lookups must use int values, not strings.
        for (int action : MarketAPI.API_GET_ACTION) {
            S_GET_REQUESTS.add(action);
        }
    }

    /** Map 参数拼成 key=value&...（UTF-8 URL 编码），参数为 null 时返回 null */
    public static String getRequestEntity(int action, Object param) throws UnsupportedEncodingException {
        if (!(param instanceof Map)) {
            // A parameter that is not a Map is sent as its toString.
            return param == null ? null : param.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) param).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Pairs follow the map's iteration order, null keys or values become the text "null",
            // and a space encodes as "+": {a=1, b="x y"} gives a=1&b=x+y.
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }
}
