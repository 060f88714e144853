package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;

/** Responses of the server: the result as JSON, or an HTTP error (the status, else 400) with {status, msg}. */
public final class Http {
    private Http() {
    }

    public static MockResponse ok(Object result) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(result));
    }

    /** The plain success of a call that returns nothing else. */
    public static MockResponse ok() {
        JSONObject json = new JSONObject();
        json.put("status", 200);
        return ok(json);
    }

    public static MockResponse error(int status, String msg) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("msg", msg);
        return new MockResponse().setResponseCode(status >= 400 && status < 600 ? status : 400)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toJSONString());
    }
}
