package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Pinned messages of a group: the list, and pinning or unpinning one. */
public class MessageModel extends WKBaseModel {
    private static final MessageModel INSTANCE = new MessageModel();

    interface Api {
        @GET("message/pinned")
        Observable<JSONObject> pinned(@Query("channel_id") String channelId, @Query("channel_type") int channelType);

        @POST("message/pin")
        Observable<JSONObject> toggle(@Body JSONObject body);
    }

    public static MessageModel getInstance() {
        return INSTANCE;
    }

    /** {pinned_messages: [{message_id, message_seq, version, is_deleted}], messages: [{message_idstr, from_uid, payload}]}. */
    public void getPinnedMessages(String channelId, byte channelType, ApiCallback<JSONObject> callback) {
        request(createService(Api.class).pinned(channelId, channelType), callback);
    }

    /** Pins the message, or unpins it when it is pinned. */
    public void togglePinnedMessage(String messageId, long messageSeq, String channelId, byte channelType, ResultCallback callback) {
        JSONObject body = new JSONObject();
        body.put("message_id", messageId);
        body.put("message_seq", messageSeq);
        body.put("channel_id", channelId);
        body.put("channel_type", channelType);
        request(createService(Api.class).toggle(body), callback);
    }
}
