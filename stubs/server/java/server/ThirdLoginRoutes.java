package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * Sign-in with Gitee or GitHub. Those are sign-in services and are not rebuilt: this is their
 * plain stand-in. The app asks for an auth code (user/thirdlogin/authcode), opens
 * user/<gitee|github>?authcode= (a page standing for the provider's consent page: the user names
 * the provider account and approves), and polls user/thirdlogin/authstatus until the server
 * signs in the app user bound to that account (a new user for an unknown account). A code lives
 * ten minutes and signs in once.
 */
public class ThirdLoginRoutes implements Routes {
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;
    private final Store store;

    public ThirdLoginRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (!call.path.startsWith("user/")) return null;
        synchronized (store) {
            JSONObject codes = map("oauth_codes");
            if (call.is("GET", "user/thirdlogin/authcode")) {
                String code = UUID.randomUUID().toString().replace("-", "");
                JSONObject entry = new JSONObject();
                entry.put("expires_at", System.currentTimeMillis() + CODE_LIFE_MS);
                codes.put(code, entry);
                JSONObject json = new JSONObject();
                json.put("authcode", code);
                return Http.ok(json);
            }
            String type = call.segments.length > 1 ? call.segments[1] : "";
            boolean provider = type.equals("gitee") || type.equals("github");
            if (!provider && !call.path.equals("user/thirdlogin/authstatus")) return null;
            String code = String.valueOf(call.query("authcode"));
            JSONObject entry = codes.getJSONObject(code);
            if (entry == null) return Http.error(404, "授权码无效");
            if (entry.getLongValue("expires_at") < System.currentTimeMillis()) return Http.error(400, "授权码已过期");
            if (provider && call.is("GET", "user/" + type)) return page(consentPage(type, code));
            if (provider && call.is("GET", "user/" + type + "/approve")) {
                // This stub binds whatever account name is typed into the form and asks for no
                // password. Gitee and GitHub instead have the account holder sign in on their own
                // site before approving. They then redirect back with a code of their own, which
                // the app's server trades for an access token. This stub skips that exchange and
                // writes the uid straight onto the app's auth code.
                String login = call.query("login");
                if (login == null || login.trim().isEmpty()) return page("<p>请填写账号</p>");
                entry.put("uid", boundUser(type, login.trim()));
                return page("<h2>已授权，请返回应用</h2>");
            }
            if (call.is("GET", "user/thirdlogin/authstatus")) {
                JSONObject json = new JSONObject();
                if (entry.getString("uid") == null) {
                    json.put("status", 201);
                    json.put("msg", "等待授权");
                    return Http.ok(json);
                }
                codes.remove(code);
                JSONObject user = store.user(entry.getString("uid"));
                user.put("token", UUID.randomUUID().toString().replace("-", ""));
                json.put("status", 200);
                json.put("user", UserRoutes.loginInfo(user));
                return Http.ok(json);
            }
        }
        return null;
    }

    private JSONObject map(String key) {
        JSONObject map = store.data.getJSONObject(key);
        if (map == null) {
            map = new JSONObject();
            store.data.put(key, map);
        }
        return map;
    }

    /** The app user bound to the provider's account; an unknown account registers a new one. */
    private String boundUser(String type, String login) {
        JSONObject accounts = map("oauth_accounts");
        String uid = accounts.getString(type + ":" + login);
        if (uid != null) return uid;
        String id = store.nextId();
        JSONObject user = new JSONObject();
        user.put("uid", "u" + id);
        user.put("username", type + ":" + login);
        user.put("name", login);
        user.put("short_no", id.substring(id.length() - 6));
        user.put("new_msg_notice", 1);
        user.put("msg_show_detail", 1);
        user.put("balance", 0);
        user.put("frozen", 0);
        store.list("users").add(user);
        accounts.put(type + ":" + login, user.getString("uid"));
        return user.getString("uid");
    }

    private static String consentPage(String type, String code) {
        String provider = type.equals("gitee") ? "Gitee" : "GitHub";
        return "<h2>" + provider + " 授权登录</h2><form action=\"/v1/user/" + type + "/approve\" method=\"get\">"
                + "<input type=\"hidden\" name=\"authcode\" value=\"" + code + "\">"
                + "<p>" + provider + " 账号 <input name=\"login\"></p><button type=\"submit\">同意授权</button></form>";
    }

    private static MockResponse page(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><meta charset=\"utf-8\"><title>授权登录</title></head><body>" + body + "</body></html>");
    }
}
