/*
 * Fetches, adds and removes a group's members through one shared singleton. Each method builds the
 * Retrofit service for Api and hands the resulting observable, with the caller's callback, to the
 * base model's request. The group number fills the {no} path segment of every endpoint, and every
 * reply is decoded as a list of Member.
 */
package com.chat.uikit.group;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** A group's members on the server; each call answers with the members after it. */
public class GroupModel extends WKBaseModel {
    private static final GroupModel INSTANCE = new GroupModel();

    public static class Member {
        public String uid;
        public String name;
        /** 1: owner, 2: admin. */
        public int role;
    }

    interface Api {
        @GET("groups/{no}/members")
        Observable<List<Member>> members(@Path("no") String groupNo);

        @POST("groups/{no}/members")
        Observable<List<Member>> add(@Path("no") String groupNo, @Body JSONObject body);

        @DELETE("groups/{no}/members/{uid}")
        Observable<List<Member>> remove(@Path("no") String groupNo, @Path("uid") String uid);
    }

    public static GroupModel getInstance() {
        return INSTANCE;
    }

    public void members(String groupNo, ApiCallback<List<Member>> callback) {
        request(createService(Api.class).members(groupNo), callback);
    }

    /**
     * The new member's uid goes in a JSON body as {"uid": uid}, while remove puts the uid in the
     * path instead.
     */
    public void add(String groupNo, String uid, ApiCallback<List<Member>> callback) {
        JSONObject body = new JSONObject();
        body.put("uid", uid);
        request(createService(Api.class).add(groupNo, body), callback);
    }

    public void remove(String groupNo, String uid, ApiCallback<List<Member>> callback) {
        request(createService(Api.class).remove(groupNo, uid), callback);
    }
}
