package push;

import android.text.TextUtils;

import com.chat.base.config.ApiConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.tencent.tpns.baseapi.base.XGHttpDns;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * XGHttpDns's resolver: asks an HttpDNS service (GET url?dn=host, answered "ip;ip" or "0").
 * The service is the setting httpdns_url, by default the app server's "d".
 */
public class HttpDnsResolver implements XGHttpDns.Resolver {
    public static final String KEY_URL = "httpdns_url";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public String resolve(String host) {
        String url = WKSharedPreferencesUtil.getInstance().getString(KEY_URL);
        if (TextUtils.isEmpty(url)) url = ApiConfig.getBaseUrl() + "d";
        HttpUrl query = HttpUrl.get(url).newBuilder().addQueryParameter("dn", host).build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(query).build()).execute()) {
            return response.isSuccessful() ? response.body().string().trim() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
