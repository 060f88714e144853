package signin.model;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The check-in API of the app's server; replies are the data objects that SignInModel parses. */
public interface SignInService {
    @GET("signin/status")
    Observable<JSONObject> getStatus();

    @GET("signin/calendar")
    Observable<JSONObject> getCalendar(@Query("year") int year, @Query("month") int month);

    @GET("signin/activity")
    Observable<JSONObject> getActivity();

    @POST("signin")
    Observable<JSONObject> signIn(@Body JSONObject body);

    @GET("signin/records")
    Observable<JSONObject> getRecords(@Query("year") int year, @Query("month") int month);
}
