package app.live;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The live-room calls of the app's server. */
public interface RoomService {
    /** Joins the room (counts the viewer, starts the watch time) and returns it. */
    @POST("live/rooms/{id}/join")
    Observable<JSONObject> joinRoom(@Path("id") long roomId);

    @GET("live/rooms/{id}")
    Observable<JSONObject> getRoom(@Path("id") long roomId);

    @GET("live/rooms")
    Observable<JSONObject> getRoomList();

    @GET("live/rooms/{id}/messages")
    Observable<JSONObject> getMessages(@Path("id") long roomId, @Query("after_id") long afterId);

    @POST("live/rooms/{id}/messages")
    Observable<JSONObject> sendMessage(@Path("id") long roomId, @Body JSONObject body);

    @POST("live/rooms/{id}/like")
    Observable<JSONObject> likeRoom(@Path("id") long roomId);

    @POST("live/rooms/{id}/heartbeat")
    Observable<JSONObject> watchHeartbeat(@Path("id") long roomId);

    /** Tells the server that the viewer has left. */
    @POST("live/rooms/{id}/leave")
    Observable<JSONObject> leaveRoom(@Path("id") long roomId);
}
