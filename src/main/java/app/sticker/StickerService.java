package app.sticker;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The sticker calls of the app's server: the shop's packages and the user's own. */
public interface StickerService {
    /** Adds the shop's package ({package_id}) to the user's stickers. */
    @POST("sticker/user")
    Observable<JSONObject> getPackage(@Body JSONObject body);

    /** Adds custom stickers ({name, items}) to the user's package of that name. */
    @POST("sticker/user/custom")
    Observable<JSONObject> addStickers(@Body JSONObject body);

    /** The user's stickers of a kind. */
    @GET("sticker/user/sticker")
    Observable<List<StickerPackage.Sticker>> getStickerList(@Query("kind") String kind);

    @GET("sticker/packages/{id}")
    Observable<StickerPackage> getStickerDetail(@Path("id") String id);

    /** The user's packages. */
    @GET("sticker/user/category")
    Observable<List<StickerPackage>> getStickerCategories();

    /** The shop's packages. */
    @GET("sticker/store")
    Observable<List<StickerPackage>> getStickerPackages();

    /** The shop's stickers of a kind. */
    @GET("sticker/store/sticker")
    Observable<List<StickerPackage.Sticker>> getStickersByKind(@Query("kind") String kind);
}
