/*
 * Declares the moments endpoints as a package-private Retrofit interface, so only code in
 * app.moments.model can create it; every call returns an RxJava Observable whose body is decoded
 * into a Moment, a MomentComment, a list of either, or a raw JSONObject.
 */
package app.moments.model;

import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.moments.entity.Moment;
import com.chat.uikit.moments.entity.MomentComment;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The moments calls of the app's server. */
interface MomentApi {
    @GET("moments")
    Observable<List<Moment>> feed();

    /**
     * Here page is a String query, while messages, likes and listMoments take an int page and
     * page_size.
     */
    @GET("moments/{id}/comments")
    Observable<List<MomentComment>> comments(@Path("id") String momentId, @Query("page") String page);

    @GET("moments/{id}")
    Observable<Moment> momentDetail(@Path("id") String momentId);

    @POST("moments/{id}/comments")
    Observable<MomentComment> postComment(@Path("id") String momentId, @Body JSONObject body);

    @DELETE("moments/{id}")
    Observable<JSONObject> deleteMoment(@Path("id") String momentId);

    /**
     * Liking and unliking share one path and differ only by POST and DELETE.
     */
    @POST("moments/{id}/like")
    Observable<JSONObject> likeMoment(@Path("id") String momentId);

    @DELETE("moments/{id}/like")
    Observable<JSONObject> cancelLike(@Path("id") String momentId);

    @POST("moments")
    Observable<Moment> publishMoment(@Body JSONObject body);

    @GET("moments/messages")
    Observable<JSONObject> messages(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("moments/likes")
    Observable<JSONObject> likes(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("moments/{id}/status")
    Observable<JSONObject> momentStatus(@Path("id") String momentId);

    /**
     * Editing uses PUT on the moment's own path and gets the updated Moment back, as publishMoment
     * does with POST on moments.
     */
    @PUT("moments/{id}")
    Observable<Moment> editMoment(@Path("id") String momentId, @Body JSONObject body);

    @GET("moments/topics")
    Observable<JSONObject> topics();

    @GET("moments/mine")
    Observable<List<Moment>> myMoments();

    /**
     * uid and topic_id narrow the list; Retrofit leaves out a query parameter whose value is null.
     */
    @GET("moments/list")
    Observable<List<Moment>> listMoments(@Query("page") int page, @Query("page_size") int pageSize,
                                         @Query("uid") String uid, @Query("topic_id") String topicId);

    @GET("moments/tags/{tag}")
    Observable<List<Moment>> tagMoments(@Path("tag") String tag);

    @PUT("moments/visibility")
    Observable<JSONObject> updateVisibility(@Body JSONObject body);

    @POST("moments/media")
    Observable<JSONObject> submitMediaPath(@Body JSONObject body);
}
