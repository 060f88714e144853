package com.chat.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chat.base.entity.AppConfig;
import com.chat.base.entity.UserInfoEntity;
import com.xinbida.wukongim.WKIM;

/** The signed-in account: token, uid and user info, kept in the settings store. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void saveLoginInfo(UserInfoEntity info) {
        WKSharedPreferencesUtil.getInstance().putString("wk_login_info", JSON.toJSONString(info));
    }

    /** A copy of the saved user; save changes with saveLoginInfo. */
    public UserInfoEntity getUserInfo() {
        String json = WKSharedPreferencesUtil.getInstance().getString("wk_login_info");
        return TextUtils.isEmpty(json) ? new UserInfoEntity() : JSON.parseObject(json, UserInfoEntity.class);
    }

    public void saveAppConfig(AppConfig config) {
        WKSharedPreferencesUtil.getInstance().putString("wk_app_config", JSON.toJSONString(config));
    }

    /** The app configuration last loaded from the server, or null. */
    public AppConfig getAppConfig() {
        String json = WKSharedPreferencesUtil.getInstance().getString("wk_app_config");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, AppConfig.class);
    }

    public String getToken() {
        return getUserInfo().token;
    }

    public String getUid() {
        return getUserInfo().uid;
    }

    /** The account's salt for secrets kept on this device (its uid). */
    public String getSalt() {
        return getUid();
    }

    public void logout() {
        WKIM.getInstance().getConnectionManager().disconnect(true);
        WKSharedPreferencesUtil.getInstance().putString("wk_login_info", "");
    }
}
