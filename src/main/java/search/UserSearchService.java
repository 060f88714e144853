/*
 * Sends user searches to the server through Retrofit and hands the replies to callbacks.
 * searchUser adapts the shared ApiCallback to a simple callback taking a code, a message and a
 * result, while searchUsers passes its ApiCallback straight through. Both build their request with
 * createService and run it with request, both inherited from WKBaseModel.
 */
package search;

import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Finding a user by short number. */
public class UserSearchService extends WKBaseModel {
    private static final UserSearchService INSTANCE = new UserSearchService();

    public interface SearchCallback {
        /** code 200 with the result, or the server's code and message with null. */
        void onResult(int code, String msg, UserSearchResult result);
    }

    /**
     * These Retrofit paths are relative to the base URL the service is created with. The keyword
     * goes out as a query parameter, so Retrofit URL-encodes it.
     */
    interface Api {
        @GET("user/search")
        Observable<UserSearchResult> search(@Query("keyword") String keyword);

        @GET("search/global")
        Observable<List<UserInfoEntity>> users(@Query("keyword") String keyword);
    }

    public static UserSearchService getInstance() {
        return INSTANCE;
    }

    public void searchUser(String keyword, SearchCallback callback) {
        request(createService(Api.class).search(keyword), new ApiCallback<UserSearchResult>() {
            @Override
            public void onSuccess(UserSearchResult result) {
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    /** Users whose name or short number holds the keyword. */
    public void searchUsers(String keyword, ApiCallback<List<UserInfoEntity>> callback) {
        request(createService(Api.class).users(keyword), callback);
    }
}
