/*
 * Builds read-receipt requests: reportRead posts the channel and the message ids the user has
 * read, the two count calls post message ids and get FlagshipCount lists, and fetchReaders asks
 * for one message's readers. Each call creates the Api service and passes its Observable to the
 * inherited request, which reports through the ApiCallback.
 */
package api;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.flagship.entity.FlagshipCount;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Read receipts: reporting what the user read, and who read the user's messages. */
public class FlagshipApi extends WKBaseModel {
    private static final FlagshipApi INSTANCE = new FlagshipApi();

    /** A message's members who read it and who have not. */
    public static class Readers {
        public List<UserInfoEntity> readers;
        public List<UserInfoEntity> unreads;
    }

    interface Api {
        @POST("message/readed")
        Observable<CommonResponse> read(@Body JSONObject body);

        @POST("message/read_counts")
        Observable<List<FlagshipCount>> readCounts(@Body JSONObject body);

        @POST("message/unread_counts")
        Observable<List<FlagshipCount>> unreadCounts(@Body JSONObject body);

        @GET("message/readers")
        Observable<Readers> readers(@Query("message_id") String messageId);
    }

    public static FlagshipApi getInstance() {
        return INSTANCE;
    }

    public void reportRead(String channelId, byte channelType, List<String> ids, ApiCallback<CommonResponse> callback) {
        JSONObject body = new JSONObject();
        body.put("channel_id", channelId);
        // The channel type goes in as a byte, which fastjson writes as a JSON number.
        body.put("channel_type", channelType);
        body.put("message_ids", ids);
        request(createService(Api.class).read(body), callback);
    }

    public void fetchReadCounts(List<String> ids, ApiCallback<List<FlagshipCount>> callback) {
        request(createService(Api.class).readCounts(ids(ids)), callback);
    }

    public void fetchUnreadCounts(List<String> ids, ApiCallback<List<FlagshipCount>> callback) {
        request(createService(Api.class).unreadCounts(ids(ids)), callback);
    }

    /**
     * Unlike the POST calls, this one sends the id as a message_id query parameter on a GET.
     */
    public void fetchReaders(String messageId, ApiCallback<Readers> callback) {
        request(createService(Api.class).readers(messageId), callback);
    }

    /**
     * Both count calls use this, so they send the same body: a single message_ids array.
     */
    private static JSONObject ids(List<String> ids) {
        JSONObject body = new JSONObject();
        body.put("message_ids", ids);
        return body;
    }
}
