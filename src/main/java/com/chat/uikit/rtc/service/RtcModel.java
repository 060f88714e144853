/*
 * Sends call signals and token requests through one shared singleton. Each method builds a JSON
 * body, picks an endpoint and hands the observable with the caller's callback to the base model's
 * request. One-to-one signals share POST rtc/{signal}, with the signal name (invite, accept,
 * reject, cancel, hangup) as the path segment. Group signals go to rtc/group/{signal}: replies to
 * create and invite are decoded as GroupCallResp, while replies to reject and cancel are left as a
 * plain Object.
 */
package com.chat.uikit.rtc.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.entity.CommonResponse;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The calls' requests to the app's server: the signals of a 1:1 call (the server hands each to
 * the other user as an IM command) and of a group call, and the tokens of their media rooms.
 */
public class RtcModel extends WKBaseModel {
    private static final RtcModel INSTANCE = new RtcModel();

    /**
     * group and groupSignal use the same path template and differ only in the type the reply is
     * decoded into.
     */
    interface Api {
        @POST("rtc/{signal}")
        Observable<CommonResponse> signal(@Path("signal") String signal, @Body JSONObject body);

        @POST("rtc/token")
        Observable<RtcToken> token(@Body JSONObject body);

        @POST("rtc/group/{signal}")
        Observable<GroupCallResp> group(@Path("signal") String signal, @Body JSONObject body);

        @POST("rtc/group/{signal}")
        Observable<Object> groupSignal(@Path("signal") String signal, @Body JSONObject body);

        @POST("rtc/group/token")
        Observable<RtcToken> groupToken(@Body JSONObject body);
    }

    public static RtcModel getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a body with one key. fluentPut returns the same object, so callers chain more keys;
     * for example, body("uid", u).fluentPut("call_type", 1) yields {"uid": u, "call_type": 1}.
     */
    private static JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return body;
    }

    /**
     * Only invite names the callee as to_uid and carries the call type; the other four 1:1 signals
     * send just the peer's uid under "uid".
     */
    public void invite(String toUid, int callType, ApiCallback<CommonResponse> callback) {
        request(createService(Api.class).signal("invite", body("to_uid", toUid).fluentPut("call_type", callType)), callback);
    }

    public void accept(String uid, ApiCallback<CommonResponse> callback) {
        request(createService(Api.class).signal("accept", body("uid", uid)), callback);
    }

    public void reject(String uid, ApiCallback<CommonResponse> callback) {
        request(createService(Api.class).signal("reject", body("uid", uid)), callback);
    }

    public void cancel(String uid, ApiCallback<CommonResponse> callback) {
        request(createService(Api.class).signal("cancel", body("uid", uid)), callback);
    }

    public void hangup(String uid, ApiCallback<CommonResponse> callback) {
        request(createService(Api.class).signal("hangup", body("uid", uid)), callback);
    }

    /** The token of the 1:1 room with the peer. */
    public void token(String peerUid, ApiCallback<RtcToken> callback) {
        request(createService(Api.class).token(body("uid", peerUid)), callback);
    }

    /**
     * create sends the chosen uids under "uids" while invite sends its list under "members"; both
     * decode the reply as the room and its members.
     */
    public void groupCreate(String channelId, List<String> uids, int callType, ApiCallback<GroupCallResp> callback) {
        request(createService(Api.class).group("create", body("channel_id", channelId).fluentPut("uids", uids).fluentPut("call_type", callType)), callback);
    }

    public void groupInvite(String channelId, List<String> members, int callType, ApiCallback<GroupCallResp> callback) {
        request(createService(Api.class).group("invite", body("channel_id", channelId).fluentPut("members", members).fluentPut("call_type", callType)), callback);
    }

    /** Tells the caller (fromUid) that this member does not join. */
    public void groupReject(String channelId, String fromUid, ApiCallback<Object> callback) {
        request(createService(Api.class).groupSignal("reject", body("channel_id", channelId).fluentPut("from_uid", fromUid)), callback);
    }

    public void groupCancel(String channelId, List<String> members, ApiCallback<Object> callback) {
        request(createService(Api.class).groupSignal("cancel", body("channel_id", channelId).fluentPut("members", members)), callback);
    }

    /** The token of the group's current call room. */
    public void groupToken(String channelId, ApiCallback<RtcToken> callback) {
        request(createService(Api.class).groupToken(body("channel_id", channelId)), callback);
    }
}
