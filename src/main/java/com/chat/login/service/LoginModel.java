/*
 * One shared instance builds JSON bodies and sends them through LoginService with the base model's
 * request, handing each result to the caller's callback.
 */
package com.chat.login.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;

import app.network.ApiCallback;

/** Signing in with a user name and password, and the signed-in user's name. */
public class LoginModel extends WKBaseModel {
    /**
     * Created when the class loads; getInstance always returns this one instance.
     */
    private static final LoginModel INSTANCE = new LoginModel();

    public static LoginModel getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, ApiCallback<UserInfoEntity> callback) {
        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        request(createService(LoginService.class).login(body), callback);
    }

    public void updateName(String name, ApiCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        // Only the name is sent, to the current user's endpoint.
        request(createService(LoginService.class).updateCurrentUser(body), callback);
    }
}
