package app.network;

import androidx.annotation.NonNull;

import com.chat.base.config.AccountManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Ends the session when the server no longer takes the account's token (HTTP 401). */
public class ResponseInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401 && chain.request().header("token") != null) {
            AccountManager.getInstance().logout();
        }
        return response;
    }
}
