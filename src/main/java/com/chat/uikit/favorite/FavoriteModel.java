/*
 * A singleton that maps three favorite operations onto a Retrofit interface. It hands each
 * Observable, with the caller's callback, to the base model's request. list and delete pass their
 * arguments straight through, while add builds a JSON body first.
 */
package com.chat.uikit.favorite;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.uikit.favorite.entity.Favorite;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The user's saved messages: list, save, delete. */
public class FavoriteModel extends WKBaseModel {
    private static final FavoriteModel INSTANCE = new FavoriteModel();

    interface Api {
        /**
         * Paths are relative to the service's base URL; delete puts the id into the path.
         */
        @GET("favorites")
        Observable<List<Favorite>> list();

        @POST("favorites")
        Observable<JSONObject> add(@Body JSONObject body);

        @DELETE("favorites/{id}")
        Observable<JSONObject> delete(@Path("id") String id);
    }

    public static FavoriteModel getInstance() {
        return INSTANCE;
    }

    public void list(ApiCallback<List<Favorite>> callback) {
        request(createService(Api.class).list(), callback);
    }

    /** Saves a message; content is its text as the chat shows it. */
    public void add(String messageId, String content, ApiCallback<JSONObject> callback) {
        // The body keys use the server's snake_case names, message_id and content.
        JSONObject body = new JSONObject();
        body.put("message_id", messageId);
        body.put("content", content);
        request(createService(Api.class).add(body), callback);
    }

    public void delete(String id, ApiCallback<JSONObject> callback) {
        request(createService(Api.class).delete(id), callback);
    }
}
