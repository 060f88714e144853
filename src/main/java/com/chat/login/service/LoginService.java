/*
 * Retrofit declarations of the account endpoints. Each call returns an Observable of the parsed
 * reply, and nothing is sent until it is subscribed.
 */
package com.chat.login.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.entity.UserInfoEntity;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface LoginService {
    @POST("user/login")
    Observable<UserInfoEntity> login(@Body JSONObject body);

    @PUT("user/current")
    Observable<JSONObject> updateCurrentUser(@Body JSONObject body);

    @GET("user/thirdlogin/authcode")
    Observable<JSONObject> authCode();

    /**
     * Sends the auth code as the authcode query parameter.
     */
    @GET("user/thirdlogin/authstatus")
    Observable<JSONObject> authStatus(@Query("authcode") String authCode);
}
