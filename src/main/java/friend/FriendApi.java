/*
 * Sends friend requests and fetches the friend list. Each call builds a Retrofit service from the
 * nested Api interface and passes its Observable, with the caller's callback, to the base model's
 * request helper.
 */
package friend;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** Friends: the signed-in user's friends, and friend requests. */
public class FriendApi extends WKBaseModel {
    private static final FriendApi INSTANCE = new FriendApi();

    interface Api {
        @POST("friend/apply")
        Observable<JSONObject> apply(@Body JSONObject body);

        @GET("friends")
        Observable<List<UserInfoEntity>> friends();
    }

    public static FriendApi getInstance() {
        return INSTANCE;
    }

    /** Asks the user to be friends; vercode comes from a search for that user. */
    public void applyAddFriend(String uid, String vercode, String remark, ResultCallback callback) {
        // The keys to_uid, vercode and remark are the field names that friend/apply reads from the
        // JSON body.
        JSONObject body = new JSONObject();
        body.put("to_uid", uid);
        body.put("vercode", vercode);
        body.put("remark", remark);
        // createService is called again on each request; the service is not kept between calls.
        request(createService(Api.class).apply(body), callback);
    }

    public void getFriends(ApiCallback<List<UserInfoEntity>> callback) {
        request(createService(Api.class).friends(), callback);
    }
}
