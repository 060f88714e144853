/*
 * Fetches the signed-in user's contact labels through one shared singleton. loadLabels builds the
 * Retrofit service for Api and passes its GET "label" observable, decoded as a list of Label, to
 * the base model's request along with the caller's callback.
 */
package com.chat.uikit.label;

import com.chat.base.base.WKBaseModel;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/** The signed-in user's labels of contacts. */
public class LabelModel extends WKBaseModel {
    private static final LabelModel INSTANCE = new LabelModel();

    public static class Label {
        public String id;
        public String name;
        /** The names of the contacts with the label. */
        public List<String> members;
    }

    interface Api {
        @GET("label")
        Observable<List<Label>> labels();
    }

    public static LabelModel getInstance() {
        return INSTANCE;
    }

    public void loadLabels(ApiCallback<List<Label>> callback) {
        request(createService(Api.class).labels(), callback);
    }
}
