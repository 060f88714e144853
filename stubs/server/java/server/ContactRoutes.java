package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;

/** The signed-in user's contacts: every other user. */
public class ContactRoutes implements Routes {
    private final Store store;

    public ContactRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null || !call.is("GET", "contacts")) return null;
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (Object o : store.list("users")) {
                JSONObject u = (JSONObject) o;
                if (!u.getString("uid").equals(call.uid())) list.add(Store.publicUser(u));
            }
        }
        return Http.ok(list);
    }
}
