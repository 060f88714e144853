package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/** One HTTP request to the server: method, path below /v1/, query, JSON body and the signed-in user. */
public class Call {
    public final String method;
    public final String path;
    public final String[] segments;
    public final HttpUrl url;
    public final RecordedRequest request;
    /** The user whose token signs the request, or null. */
    public final JSONObject user;
    private JSONObject body;

    Call(RecordedRequest request, String path, JSONObject user) {
        this.request = request;
        this.method = request.getMethod();
        this.path = path;
        this.segments = path.isEmpty() ? new String[0] : path.split("/");
        this.url = request.getRequestUrl();
        this.user = user;
    }

    public boolean is(String method, String path) {
        return this.method.equals(method) && this.path.equals(path);
    }

    /** Matches a path whose "*" segments are any value. */
    public boolean matches(String method, String pattern) {
        if (!this.method.equals(method)) return false;
        String[] parts = pattern.split("/");
        if (parts.length != segments.length) return false;
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(segments[i])) return false;
        }
        return true;
    }

    public String query(String name) {
        return url.queryParameter(name);
    }

    /** The page of the list that the query's page (from 1) and page_size (20) name. */
    public JSONArray page(JSONArray list) {
        int page = Math.max(1, parseInt(query("page"), 1));
        int size = Math.max(1, parseInt(query("page_size"), 20));
        int from = Math.min(list.size(), (page - 1) * size);
        return new JSONArray(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public JSONObject body() {
        if (body == null) {
            String text = request.getBody().clone().readUtf8();
            body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        }
        return body;
    }

    public String uid() {
        return user == null ? null : user.getString("uid");
    }
}
