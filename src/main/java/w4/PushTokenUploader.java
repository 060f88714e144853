/*
 * Posts the token, user id and channel name in one JSON body to the push-token endpoint. The
 * outcome reaches only the log, tagged with the channel so entries from different push channels
 * can be told apart, and the caller hears nothing back.
 */
package w4;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Hands a push channel's device token to the server, which pushes to the user through it. */
public class PushTokenUploader extends WKBaseModel {
    private static final PushTokenUploader INSTANCE = new PushTokenUploader();

    interface Api {
        @POST("push/token")
        Observable<JSONObject> upload(@Body JSONObject body);
    }

    public static PushTokenUploader getInstance() {
        return INSTANCE;
    }

    /** channelType: the channel that made the token (SELFBUILT, TPNS). */
    public void upload(String token, String uid, String channelType) {
        // The body carries exactly three keys, and channelType travels under the name channel.
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("uid", uid);
        body.put("channel", channelType);
        request(createService(Api.class).upload(body), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("PushTokenUploader", channelType + " token uploaded");
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure logs the server's code and message next to the channel name.
                Log.w("PushTokenUploader", channelType + " token upload failed: " + code + " " + msg);
            }
        });
    }
}
