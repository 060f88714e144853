package com.chat.uikit;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.xinbida.wukongim.WKIM;

import core.AppContextHolder;

/** The application: creates the app's parts at start and joins them. */
public class UIKitApplication extends Application {
    private static UIKitApplication instance;

    public static UIKitApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.getInstance().init(this);
        ApiConfig.init();
        AccountManager account = AccountManager.getInstance();
        WKIM.getInstance().init(this, account.getUid(), account.getToken());
        if (!TextUtils.isEmpty(account.getToken())) onLoggedIn();
    }

    /** Starts what a signed-in user needs: the IM connection. */
    public void onLoggedIn() {
        AccountManager account = AccountManager.getInstance();
        WKIM.getInstance().init(this, account.getUid(), account.getToken());
        WKIM.getInstance().getConnectionManager().setServerUrl(ApiConfig.getBaseUrl().replaceFirst("^http", "ws") + "im");
        WKIM.getInstance().getConnectionManager().connection();
    }
}
