/*
 * Adds the account's token as a token header to each outgoing request before passing it on.
 */
package app.network;

import androidx.annotation.NonNull;

import com.chat.base.config.AccountManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Signs each request to the app's server with the account's token. */
public class RequestInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = AccountManager.getInstance().getToken();
        // With a null or empty token the request goes out unchanged, with no token header.
        if (token != null && !token.isEmpty()) builder.header("token", token);
        return chain.proceed(builder.build());
    }
}
