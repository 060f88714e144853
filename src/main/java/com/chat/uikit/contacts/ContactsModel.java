/*
 * Wraps one GET of contacts in a singleton: getContacts builds the Retrofit service and passes its
 * Observable and the caller's callback to the base model's request.
 */
package com.chat.uikit.contacts;

import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/** The signed-in user's contacts on the app's server. */
public class ContactsModel extends WKBaseModel {
    private static final ContactsModel INSTANCE = new ContactsModel();

    interface Service {
        @GET("contacts")
        Observable<List<UserInfoEntity>> list();
    }

    private ContactsModel() {
    }

    /**
     * The single shared instance; the private constructor stops others being made.
     */
    public static ContactsModel getInstance() {
        return INSTANCE;
    }

    public void getContacts(ApiCallback<List<UserInfoEntity>> callback) {
        request(createService(Service.class).list(), callback);
    }
}
