package server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/** Sign-in, the users' info and the app's configuration. */
public class UserRoutes implements Routes {
    private final Store store;

    public UserRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("POST", "user/login")) return login(call.body());
        if (call.is("GET", "common/appconfig")) return Http.ok(store.data.getJSONObject("app_config"));
        if (call.user == null) return null;
        if (call.is("PUT", "user/current")) return updateCurrent(call);
        if (call.matches("GET", "users/*")) {
            JSONObject u = store.user(call.segments[1]);
            return u == null ? Http.error(404, "用户不存在") : Http.ok(Store.publicUser(u));
        }
        return null;
    }

    private MockResponse login(JSONObject body) {
        String username = body.getString("username");
        String password = body.getString("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return Http.error(400, "用户名和密码不能为空");
        }
        JSONObject user;
        synchronized (store) {
            user = store.userByName(username);
            if (user == null || !password.equals(user.getString("password"))) {
                return Http.error(400, "用户名或密码错误");
            }
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        return Http.ok(loginInfo(user));
    }

    static JSONObject loginInfo(JSONObject user) {
        JSONObject info = Store.publicUser(user);
        info.put("token", user.getString("token"));
        JSONObject setting = new JSONObject();
        setting.put("new_msg_notice", user.getIntValue("new_msg_notice"));
        setting.put("msg_show_detail", user.getIntValue("msg_show_detail"));
        info.put("setting", setting);
        return info;
    }

    private MockResponse updateCurrent(Call call) {
        String name = call.body().getString("name");
        if (name == null || name.trim().isEmpty()) return Http.error(400, "名字不能为空");
        synchronized (store) {
            call.user.put("name", name.trim());
        }
        return Http.ok();
    }
}
