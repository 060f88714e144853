package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;

/** The users' labels of contacts (seed: labels, per user). */
public class LabelRoutes implements Routes {
    private final Store store;

    public LabelRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null || !call.is("GET", "label")) return null;
        synchronized (store) {
            JSONArray mine = store.data.getJSONObject("labels").getJSONArray(call.uid());
            JSONArray list = new JSONArray();
            if (mine != null) {
                for (Object o : mine) {
                    JSONObject label = (JSONObject) o;
                    JSONArray names = new JSONArray();
                    for (Object uid : label.getJSONArray("members")) {
                        JSONObject u = store.user((String) uid);
                        if (u != null) names.add(u.getString("name").isEmpty() ? uid : u.getString("name"));
                    }
                    JSONObject view = new JSONObject();
                    view.put("id", label.getString("id"));
                    view.put("name", label.getString("name"));
                    view.put("members", names);
                    list.add(view);
                }
            }
            return Http.ok(list);
        }
    }
}
