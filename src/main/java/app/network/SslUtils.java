/*
 * Builds HTTPS settings from platform defaults. Host names are checked by the default
 * HttpsURLConnection verifier. The socket factory comes from an SSL context whose trust managers
 * use the system trust store.
 */
package app.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL 工具类：使用系统默认的证书校验与主机名校验
 */
public abstract class SslUtils {

    /**
     * 创建系统默认的主机名校验器
     */
    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * 创建默认的 SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            final TrustManager[] trustManagers = createTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered.
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Checked setup errors are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 创建使用系统默认信任库的 TrustManager
     */
    private static TrustManager[] createTrustManagers() throws Exception {
        // Uses the platform default trust algorithm.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system default trust store.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
