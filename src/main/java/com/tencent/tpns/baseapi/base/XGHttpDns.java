/*
 * Resolves host names through an injected Resolver, caching the results, and helps callers connect
 * by IP while TLS still uses the original domain name. resolveOne, resolveAll and resolveForSocket
 * all go through resolveAddresses, which returns IP literals directly, then consults CACHE, then
 * asks the Resolver via queryProvider and parses each returned address. remapUrl replaces a URL's
 * host with the first resolved address. A caller that opens the returned HTTPS URL should then
 * pass the original domain to applyHttpsFix. A null result anywhere means the caller should fall
 * back to system DNS, and replacing the Resolver empties the shared cache.
 */
package com.tencent.tpns.baseapi.base;

import com.tencent.tpns.baseapi.base.util.Logger;
import com.tencent.tpns.baseapi.core.net.SniSSLSocketFactory;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HttpDns 接入辅助（内部工具类）。
 *
 * <p>通过 {@link #setResolver(Resolver)} 注入第三方实现做 IP 解析；
 * HTTPS 连接可用 {@link #applyHttpsFix(URLConnection, String)} 补齐 Host/SNI/证书校验，
 * Socket 连接可用 {@link #resolveForSocket(String)} 取 IP。
 */
public final class XGHttpDns {

    private XGHttpDns() {
    }

    /** DNS 解析结果缓存 */
    private static final ConcurrentHashMap<String, CacheEntry> CACHE = new ConcurrentHashMap<>();
    /**
     * Successful lookups stay cached for one minute and failed ones for ten seconds, so a failing
     * domain reaches the Resolver at most about once every ten seconds.
     */
    private static final long CACHE_TTL_MS = 60_000L;   // 60s 正缓存
    private static final long NEG_CACHE_TTL_MS = 10_000L; // null 负缓存 10s
    /**
     * putCacheEntry enforces this bound by clearing the whole map, not by evicting single entries.
     */
    private static final int MAX_CACHE_SIZE = 32;

    /**
     * Implementations may throw, because queryProvider catches any Throwable and treats it as a
     * failed lookup.
     */
    public interface Resolver {
        /**
         * 解析单个域名。约定：
         * <ul>
         *   <li>返回单个 IP；</li>
         *   <li>或用 ';' / ',' 分隔的多个 IP；</li>
         *   <li>解析失败返回 null 或 "0" → 调用方降级走系统 DNS</li>
         * </ul>
         */
        String resolve(String host);
    }

    /**
     * Volatile so that readers see a new Resolver without locking; readers copy it into a local
     * before use.
     */
    private static volatile Resolver resolver;

    public static boolean isActive() {
        return resolver != null;
    }

    /**
     * Entries built from the old Resolver are dropped only when the instance actually changes, so
     * setting the same Resolver again keeps the cache.
     */
    public static synchronized void setResolver(Resolver r) {
        if (resolver != r) {
            CACHE.clear();
        }
        resolver = r;
        Logger.i("XGHttpDns", "http dns resolver " + (r == null ? "cleared" : "set"));
    }

    public static Resolver getResolver() {
        return resolver;
    }

    /**
     * 解析单个域名，返回首个 InetAddress；未注入 Resolver 或解析失败返回 null。
     */
    public static InetAddress resolveOne(String host) {
        // A missing Resolver returns null before any parsing, so even an IP-literal host gets null
        // here when the feature is off.
        Resolver r = resolver;
        if (r == null || host == null) {
            return null;
        }
        return resolveFirstAddress(host);
    }

    /**
     * 原生 Socket 接入用的入口：行为与 {@link #resolveOne} 等价。
     * Resolver 未注入返回 null → 调用方降级。
     */
    public static InetAddress resolveForSocket(String host) {
        return resolveOne(host);
    }

    /**
     * 返回所有解析到的 IP 列表。
     * Resolver 未注入或解析失败返回 null。
     */
    public static InetAddress[] resolveAll(String host) {
        Resolver r = resolver;
        if (r == null || host == null) {
            return null;
        }
        return resolveAddresses(host);
    }

    /**
     * Returns null for negative-cache hits as well, because a failed entry stores a null array.
     */
    private static InetAddress[] resolveAddresses(String host) {
        if (!isActive() || host == null) {
            return null;
        }
        // IP literals skip both the cache and the Resolver. For example, "[::1]" is unbracketed to
        // "::1" and wrapped as-is.
        byte[] ipLiteral = parseIpBytes(host);
        if (ipLiteral != null) {
            String normalizedHost = normalizeHost(host);
            try {
                return new InetAddress[] {InetAddress.getByAddress(normalizedHost, ipLiteral)};
            } catch (Throwable e) {
                Logger.w("XGHttpDns", "build InetAddress for ip literal failed, host=" + host);
                return null;
            }
        }
        long now = System.currentTimeMillis();
        CacheEntry entry = CACHE.get(host);
        // An expired entry is not removed here; the next putCacheEntry for this host overwrites
        // it.
        if (entry != null && entry.expireAt > now) {
            return entry.addresses;
        }

        // A null or empty list means the Resolver failed, threw, or returned only empty or "0"
        // items.
        List<String> ips = queryProvider(host);
        if (ips == null || ips.isEmpty()) {
            // Storing a null array makes lookups within the next ten seconds return null without
            // calling the Resolver again.
            putCacheEntry(host, new CacheEntry(null, now + NEG_CACHE_TTL_MS));
            Logger.i("XGHttpDns", "resolve failed, fallback to system dns, host=" + host);
            return null;
        }

        List<InetAddress> addrs = new ArrayList<>(ips.size());
        // Items that are not numeric IPv4 or IPv6 literals, such as a host name, are skipped
        // silently rather than failing the whole lookup.
        for (String ip : ips) {
            byte[] ipBytes = parseIpBytes(ip);
            if (ipBytes == null) {
                continue;
            }
            try {
                // getByAddress(host, ip) 只是把 host 字符串记录到 InetAddress 上，不会触发 DNS
                addrs.add(InetAddress.getByAddress(host, ipBytes));
            } catch (Throwable e) {
                Logger.w("XGHttpDns", "build InetAddress failed, host=" + host + ", ip=" + ip);
            }
        }
        // Reached when the Resolver returned text but none of its items parsed as an address; this
        // is cached as a failure like an empty answer.
        if (addrs.isEmpty()) {
            putCacheEntry(host, new CacheEntry(null, now + NEG_CACHE_TTL_MS));
            Logger.i("XGHttpDns", "resolve failed, fallback to system dns, host=" + host);
            return null;
        }
        InetAddress[] result = addrs.toArray(new InetAddress[addrs.size()]);
        putCacheEntry(host, new CacheEntry(result, now + CACHE_TTL_MS));
        Logger.i("XGHttpDns", "resolved " + host + " -> " + ips);
        return result;
    }

    /**
     * 为以 IP 直连的 HTTPS 连接补齐 Host header、SNI 与证书校验，统一使用原域名。
     */
    public static void applyHttpsFix(URLConnection conn, String originHost) {
        // Plain HTTP connections are left untouched, since only TLS needs the original name.
        if (!(conn instanceof HttpsURLConnection) || originHost == null) {
            return;
        }
        // An IP origin would make Host, SNI and certificate checks use the IP, which defeats the
        // purpose.
        if (isIpLiteral(originHost)) {
            Logger.w("XGHttpDns", "skip https fix, expect origin domain but got ip: " + originHost);
            return;
        }
        final HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
        // 1) 请求头补 Host：使用原 host
        httpsConn.setRequestProperty("Host", originHost);
        // 2) SSLSocketFactory：包装原工厂，以 originHost 作为 SNI
        httpsConn.setSSLSocketFactory(
                new SniSSLSocketFactory(httpsConn.getSSLSocketFactory(), originHost));
        // 3) HostnameVerifier：忽略 connection 的实际 host（已是 IP），统一用 originHost 校验
        final HostnameVerifier orig = httpsConn.getHostnameVerifier();
        // When there is no existing verifier, none is wrapped and the connection keeps its
        // verifier unchanged.
        if (orig != null) {
            httpsConn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String unused, SSLSession session) {
                    // Certificate names are always checked against originHost, whatever host
                    // string the TLS layer passes in.
                    return orig.verify(originHost, session);
                }
            });
        }
        Logger.i("XGHttpDns", "apply https fix for " + originHost);
    }

    private static InetAddress resolveFirstAddress(String host) {
        InetAddress[] addresses = resolveAddresses(host);
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        return addresses[0];
    }

    private static List<String> queryProvider(String host) {
        Resolver r = resolver;
        if (r == null) {
            return null;
        }
        try {
            String raw = r.resolve(host);
            if (raw == null || raw.length() == 0) {
                return null;
            }
            List<String> parts = new ArrayList<>();
            // 按 ';' / ',' 拆分，去掉空项与 "0"
            String[] arr = raw.split("[;,]");
            for (String p : arr) {
                String t = p.trim();
                if (t.length() > 0 && !"0".equals(t)) {
                    parts.add(t);
                }
            }
            return parts.isEmpty() ? null : parts;
        } catch (Throwable e) {
            Logger.w("XGHttpDns", "query provider failed, host=" + host + ", " + e);
            return null;
        }
    }

    private static String bracketIpv6(String ipOrIpv6) {
        if (ipOrIpv6 == null) {
            return null;
        }
        String normalized = normalizeHost(ipOrIpv6);
        if (normalized.indexOf(':') >= 0 && !normalized.startsWith("[")) {
            return "[" + normalized + "]";
        }
        return normalized;
    }

    /**
     * Strips surrounding whitespace, one pair of brackets, and an IPv6 zone suffix starting at
     * '%'.
     */
    private static String normalizeHost(String host) {
        String normalized = host.trim();
        if (normalized.startsWith("[") && normalized.endsWith("]")) {
            normalized = normalized.substring(1, normalized.length() - 1);
        }
        int zoneIndex = normalized.indexOf('%');
        // The index must be greater than zero, so a string that starts with '%' keeps its '%'.
        if (zoneIndex > 0) {
            normalized = normalized.substring(0, zoneIndex);
        }
        return normalized;
    }

    public static boolean isIpLiteral(String host) {
        return parseIpBytes(host) != null;
    }

    /**
     * Parses the host by hand so that a host name never reaches InetAddress.getByName and
     * therefore never triggers a DNS query.
     */
    private static byte[] parseIpBytes(String host) {
        if (host == null) {
            return null;
        }
        String normalized = normalizeHost(host);
        if (normalized.length() == 0) {
            return null;
        }
        if (normalized.indexOf(':') < 0) {
            return parseIpv4Bytes(normalized);
        }
        // Only text that passes the strict character and group checks reaches getByName, so this
        // call only parses a literal.
        if (!isIpv6Literal(normalized)) {
            return null;
        }
        try {
            return InetAddress.getByName(normalized).getAddress();
        } catch (Throwable e) {
            Logger.w("XGHttpDns", "parse IPv6 literal failed: " + host);
            return null;
        }
    }

    private static byte[] parseIpv4Bytes(String host) {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // The three-digit limit keeps value at or below 999, so it cannot overflow.
            if (part.length() == 0 || part.length() > 3) {
                return null;
            }
            int value = 0;
            for (int j = 0; j < part.length(); j++) {
                char c = part.charAt(j);
                if (c < '0' || c > '9') {
                    return null;
                }
                value = value * 10 + (c - '0');
            }
            if (value > 255) {
                return null;
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    private static boolean isIpv6Literal(String host) {
        // 45 characters is the longest textual IPv6 form, which includes an embedded IPv4 tail.
        if (host.length() > 45) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if ((c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'f')
                    || (c >= 'A' && c <= 'F')
                    || c == ':'
                    || c == '.') {
                continue;
            }
            return false;
        }
        int firstCompression = host.indexOf("::");
        if (firstCompression >= 0 && host.indexOf("::", firstCompression + 1) >= 0) {
            return false;
        }
        String[] groups = host.split(":", -1);
        // "::1" gives three groups, the minimum allowed, and a "::" at either end of eight groups
        // gives at most nine.
        if (groups.length < 3 || groups.length > 9) {
            return false;
        }
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (group.length() == 0) {
                continue;
            }
            if (group.indexOf('.') >= 0) {
                if (i != groups.length - 1 || parseIpv4Bytes(group) == null) {
                    return false;
                }
                continue;
            }
            if (group.length() > 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * URL 重写：把 host 换成解析到的 IP。解析失败返回 null。
     */
    public static URL remapUrl(URL origin) {
        // Returns null when the Resolver is missing or resolution fails, and the caller keeps the
        // original URL in that case.
        if (origin == null || !isActive()) {
            return null;
        }
        String host = origin.getHost();
        InetAddress addr = resolveOne(host);
        if (addr == null) {
            return null;
        }
        try {
            String ip = addr.getHostAddress();
            Logger.i("XGHttpDns", "remap url " + host + " -> " + ip + " (" + origin.getProtocol() + ")");
            // A port of -1 (none given) is kept, so the scheme's default port still applies, and
            // getFile carries over both the path and the query.
            return new URL(origin.getProtocol(), bracketIpv6(ip), origin.getPort(), origin.getFile());
        } catch (Throwable e) {
            Logger.w("XGHttpDns", "remap url failed, host=" + host + ", " + e);
            return null;
        }
    }

    /**
     * For example, with 32 hosts already cached, a new host clears the map and leaves one entry,
     * while updating an existing host never clears.
     */
    private static void putCacheEntry(String host, CacheEntry entry) {
        // 容量到上限且当前 key 不在表中时整体清空
        if (CACHE.size() >= MAX_CACHE_SIZE && !CACHE.containsKey(host)) {
            Logger.i("XGHttpDns", "cache reached limit " + MAX_CACHE_SIZE + ", clear it");
            CACHE.clear();
        }
        CACHE.put(host, entry);
    }

    /**
     * A null addresses array marks a cached failure, and expireAt is an absolute time in
     * milliseconds.
     */
    private static class CacheEntry {
        private final InetAddress[] addresses;
        private final long expireAt;

        private CacheEntry(InetAddress[] addresses, long expireAt) {
            this.addresses = addresses;
            this.expireAt = expireAt;
        }
    }

}
