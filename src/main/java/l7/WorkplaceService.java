/*
 * Declares the workplace's Retrofit endpoints. Five GETs return lists of entries, banners,
 * categories, one category's apps and the user's apps. Three writes return a CommonResponse. Each
 * method returns an Observable that sends nothing until it is subscribed.
 */
package l7;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.workplace.entity.DiscoverEntry;
import com.chat.uikit.workplace.entity.WorkplaceApp;
import com.chat.uikit.workplace.entity.WorkplaceBanner;
import com.chat.uikit.workplace.entity.WorkplaceCategory;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The workplace API of the app's server. */
public interface WorkplaceService {
    @GET("workplace/entries")
    Observable<List<DiscoverEntry>> entries();

    @GET("workplace/banners")
    Observable<List<WorkplaceBanner>> banners();

    @GET("workplace/categories")
    Observable<List<WorkplaceCategory>> categories();

    /**
     * The category number fills the path segment, and Retrofit URL-encodes it by default.
     */
    @GET("workplace/categories/{category_no}/apps")
    Observable<List<WorkplaceApp>> categoryApps(@Path("category_no") String categoryNo);

    @GET("workplace/user/apps")
    Observable<List<WorkplaceApp>> userApps();

    /**
     * Adding and removing an app use the same user/apps path: adding is a POST with a JSON body,
     * removing is a DELETE with the id in the path.
     */
    @POST("workplace/user/apps")
    Observable<CommonResponse> addApp(@Body JSONObject body);

    @DELETE("workplace/user/apps/{app_id}")
    Observable<CommonResponse> removeApp(@Path("app_id") String appId);

    @POST("workplace/apps/{app_id}/open")
    Observable<CommonResponse> reportOpen(@Path("app_id") String appId);
}
