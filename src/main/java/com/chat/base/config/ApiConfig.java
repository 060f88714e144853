package com.chat.base.config;

import android.text.TextUtils;

/**
 * Where the app's server is: the setting api_base_url, else the default below (this machine).
 * Every base URL ends with "/".
 */
public class ApiConfig {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/v1/";
    public static String baseUrl = DEFAULT_BASE_URL;

    /** Reads the setting again; called at start and whenever api_base_url changes. */
    public static void init() {
        String saved = WKSharedPreferencesUtil.getInstance().getString("api_base_url");
        if (TextUtils.isEmpty(saved)) {
            baseUrl = DEFAULT_BASE_URL;
        } else {
            baseUrl = saved.endsWith("/") ? saved : saved + "/";
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getApiUrl() {
        return baseUrl;
    }

    /** A server path ("file/preview/...") as a full URL; full URLs and local paths stay. */
    public static String getFullUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http") || path.startsWith("/")) return path;
        return baseUrl + path;
    }

    public static String getAvatarUrl(String uid) {
        return baseUrl + "users/" + uid + "/avatar";
    }
}
