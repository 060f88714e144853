/*
 * Fetches the server's customer-service account with one GET, passing the Observable and the
 * caller's ApiCallback to the base model's request helper.
 */
package q5;

import com.chat.base.base.WKBaseModel;
import com.chat.uikit.customerservice.entity.CSServiceAccount;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/** The customer-service account that the server names, for the workplace's entry. */
public class CustomerServiceModel extends WKBaseModel {
    private static final CustomerServiceModel INSTANCE = new CustomerServiceModel();

    interface Service {
        @GET("customerservice/account")
        Observable<CSServiceAccount> account();
    }

    public static CustomerServiceModel getInstance() {
        return INSTANCE;
    }

    public void loadService(ApiCallback<CSServiceAccount> callback) {
        // A Service is created afresh on each call rather than kept between calls.
        request(createService(Service.class).account(), callback);
    }
}
