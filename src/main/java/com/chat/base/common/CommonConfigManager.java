/*
 * Requests common/appconfig relative to ApiConfig's base URL. On success it stores the result
 * through AccountManager, then reports code 200 with the data. Failures report the code and
 * message with null data.
 */
package com.chat.base.common;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.AppConfig;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/** Loads the app's configuration from the server and keeps it with the account. */
public class CommonConfigManager extends WKBaseModel {
    private static final CommonConfigManager INSTANCE = new CommonConfigManager();

    public interface AppConfigCallback {
        void onResult(int code, String msg, AppConfig data);
    }

    interface Api {
        @GET("common/appconfig")
        Observable<AppConfig> appConfig();
    }

    public static CommonConfigManager getInstance() {
        return INSTANCE;
    }

    public void loadAppConfig(AppConfigCallback callback) {
        request(createService(Api.class).appConfig(), new ApiCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig result) {
                // Saved first, so code run by the callback can already read it back with
                // getAppConfig.
                AccountManager.getInstance().saveAppConfig(result);
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                // Null data marks a failure; a success always carries the parsed config.
                callback.onResult(code, msg, null);
            }
        });
    }
}
