package l7;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.entity.CommonResponse;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;

/** The workplace's data from the app's server: entries, banners, the app centre and the user's apps. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class WorkplaceRepository extends WKBaseModel {
    private static final WorkplaceRepository INSTANCE = new WorkplaceRepository();

    public static WorkplaceRepository getInstance() {
        return INSTANCE;
    }

    private WorkplaceService api() {
        return createService(WorkplaceService.class);
    }

    /** The featured entries of the entry list (DiscoverEntry). */
    public void loadFeatured(ApiCallback<List> callback) {
        request((Observable) api().entries(), callback);
    }

    /** The banners of the carousel (WorkplaceBanner). */
    public void loadBanners(ApiCallback<List> callback) {
        request((Observable) api().banners(), callback);
    }

    /** The app centre's categories (WorkplaceCategory). */
    public void loadCategories(ApiCallback<List> callback) {
        request((Observable) api().categories(), callback);
    }

    /** The apps of one category (WorkplaceApp), is_added set for the user. */
    public void loadCategoryApps(String categoryNo, ApiCallback<List> callback) {
        request((Observable) api().categoryApps(categoryNo), callback);
    }

    /** The user's apps (WorkplaceApp). */
    public void loadUserApps(ApiCallback<List> callback) {
        request((Observable) api().userApps(), callback);
    }

    public void addApp(String appId, ApiCallback<CommonResponse> callback) {
        JSONObject body = new JSONObject();
        body.put("app_id", appId);
        request(api().addApp(body), callback);
    }

    public void removeApp(String appId, ApiCallback<CommonResponse> callback) {
        request(api().removeApp(appId), callback);
    }

    public void reportOpen(String appId, ApiCallback<CommonResponse> callback) {
        request(api().reportOpen(appId), callback);
    }
}
