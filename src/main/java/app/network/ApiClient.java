/*
 * Process-wide holder of one Retrofit instance, built lazily on first use from the configured base
 * URL, the shared OkHttp client, a Gson converter and an RxJava3 call adapter. createService
 * builds API proxies from that instance.
 */
package app.network;

import com.chat.base.config.ApiConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class ApiClient {

    /**
     * volatile makes the double-checked lock publish a fully built Retrofit to other threads.
     */
    private volatile Retrofit retrofit;

    public static ApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    public Object createService(Class cls) {
        return getRetrofit().create(cls);
    }

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) retrofit = new Retrofit.Builder()
                        .baseUrl(ApiConfig.baseUrl)
                        .client(OkHttpProvider.getInstance().getClient())
                        .addConverterFactory(GsonFactoryHolder.instance.create())
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build();
            }
        }
        return retrofit;
    }

    private ApiClient() {
    }

    private abstract static class ApiClientHolder {
        /**
         * Created when the holder class first loads, on the first getInstance call, and made
         * thread-safe by class initialization.
         */
        static final ApiClient instance = new ApiClient();
    }
}
