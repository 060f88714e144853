package app.network;

import com.chat.base.base.WKBaseModel;

import okhttp3.OkHttpClient;

/** The app's shared OkHttp client: the one the models use, which signs requests with the token. */
public final class OkHttpProvider {
    private static final OkHttpProvider INSTANCE = new OkHttpProvider();

    private OkHttpProvider() {
    }

    public static OkHttpProvider getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return WKBaseModel.getClient();
    }
}
