package glide.okhttp;

import com.chat.base.base.WKBaseModel;

import okhttp3.Call;

/** The app's OkHttp client (it signs each request with the account's token), shared by image loads. */
public final class OkHttpClientProvider {
    private OkHttpClientProvider() {
    }

    public static Call.Factory get() {
        return WKBaseModel.getClient();
    }
}
