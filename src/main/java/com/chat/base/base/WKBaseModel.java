/*
 * Builds Retrofit services on the current server address and runs their Observables. Work goes to
 * the IO scheduler, and success or failure is posted to the main thread through MainThread. Every
 * service shares one client. The Retrofit instance is cached and rebuilt only when ApiConfig's
 * base URL differs from the one it was built with.
 */
package com.chat.base.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.ApiConfig;

import java.util.concurrent.TimeUnit;

import app.network.ApiCallback;
import app.network.ConverterFactories;
import app.network.RequestInterceptor;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Base of the models that call the app's server: Retrofit services on ApiConfig's base URL,
 * and requests whose results reach an ApiCallback on the main thread. A failed call reports the
 * server's {status, msg} body, or the HTTP code and message.
 */
public class WKBaseModel {
    private static Retrofit retrofit;
    private static String retrofitBase;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new RequestInterceptor())
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    private static synchronized Retrofit retrofit() {
        String base = ApiConfig.getBaseUrl();
        // Comparing with retrofitBase picks up a changed api_base_url. synchronized stops two
        // threads from building an instance at the same time.
        if (retrofit == null || !base.equals(retrofitBase)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(CLIENT)
                    .addConverterFactory(ConverterFactories.INSTANCE.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
            retrofitBase = base;
        }
        return retrofit;
    }

    public static <T> T createService(Class<T> service) {
        return retrofit().create(service);
    }

    /** The outcome of a call whose result is only its code: 200, or the server's code and message. */
    public interface ResultCallback {
        void onResult(int code, String msg);
    }

    /**
     * Wraps a result-only callback: any success becomes onResult(200, ""), and a failure passes
     * its code and message unchanged.
     */
    public <T> void request(Observable<T> observable, ResultCallback callback) {
        request(observable, new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onResult(200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg);
            }
        });
    }

    public <T> void request(Observable<T> observable, ApiCallback<T> callback) {
        // There is no observeOn. Each callback is posted to the main thread by hand, one post per
        // emitted item.
        observable.subscribeOn(Schedulers.io())
                .subscribe(result -> MainThread.post(() -> callback.onSuccess(result)),
                        error -> {
                            // Non-HTTP errors, such as a timeout, report code 0 and the
                            // throwable's message.
                            int code = 0;
                            String msg = error.getMessage();
                            if (error instanceof HttpException) {
                                HttpException http = (HttpException) error;
                                code = http.code();
                                try {
                                    // Example: HTTP 400 with body {"status":110,"msg":"bad"}
                                    // reports 110 and "bad". A body without those keys, one that
                                    // parses to null, or any exception while reading it keeps 400
                                    // and the HTTP message.
                                    JSONObject body = JSON.parseObject(http.response().errorBody().string());
                                    if (body != null) {
                                        if (body.containsKey("status")) code = body.getIntValue("status");
                                        if (body.containsKey("msg")) msg = body.getString("msg");
                                    }
                                } catch (Exception ignored) {
                                    // not a JSON error body: keep the HTTP code and message
                                }
                            }
                            // Copied into effectively final locals, because the lambda posted
                            // below cannot capture the reassigned code and msg.
                            int failCode = code;
                            String failMsg = msg;
                            MainThread.post(() -> callback.onFail(failCode, failMsg));
                        });
    }
}
