/*
 * Wraps the server's realname endpoint in a singleton: fetchVerification reads the current state
 * with GET and submitVerification posts the form with POST. Both hand their Observable to the
 * inherited request, which delivers the outcome to the ApiCallback.
 */
package api;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import verification.VerificationInfo;

/** The signed-in user's real-name verification on the app's server. */
public class BankCardApi extends WKBaseModel {
    private static final BankCardApi INSTANCE = new BankCardApi();

    /**
     * createService builds this interface on each call; both methods share the realname path and
     * differ only by HTTP method.
     */
    interface Service {
        @GET("realname")
        Observable<VerificationInfo> get();

        @POST("realname")
        Observable<JSONObject> submit(@Body JSONObject body);
    }

    private BankCardApi() {
    }

    public static BankCardApi getInstance() {
        return INSTANCE;
    }

    public void fetchVerification(ApiCallback<VerificationInfo> callback) {
        request(createService(Service.class).get(), callback);
    }

    /** Sends the form and the uploaded paths of both ID photos; the verification becomes pending. */
    public void submitVerification(String name, String idCardNumber, String birthDate, String validFrom, String validTo,
                                   boolean isLongTerm, String frontPhoto, String backPhoto, ApiCallback<JSONObject> callback) {
        // The keys are the server's snake_case fields; is_long_term goes out as a JSON boolean,
        // and the photo fields carry paths from earlier uploads, not image bytes.
        JSONObject body = new JSONObject();
        body.put("real_name", name);
        body.put("id_card_number", idCardNumber);
        body.put("birth_date", birthDate);
        body.put("valid_from", validFrom);
        body.put("valid_to", validTo);
        body.put("is_long_term", isLongTerm);
        body.put("front_image", frontPhoto);
        body.put("back_image", backPhoto);
        request(createService(Service.class).submit(body), callback);
    }
}
