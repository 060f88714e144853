package server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;

/**
 * Files: a signed-in user uploads one (multipart, part "file") to file/upload?type=..&path=/..;
 * the answer is its path, file/preview/<type>/<path>, which anyone can fetch. Kept in memory.
 */
public class FileRoutes implements Routes {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    @Override
    public MockResponse handle(Call call) throws IOException {
        if (call.method.equals("GET") && call.path.startsWith("file/preview/")) {
            return preview(call.path.substring("file/preview/".length()));
        }
        if (call.user == null || !call.path.equals("file/upload")) return null;
        if (call.method.equals("GET")) {
            JSONObject json = new JSONObject();
            json.put("url", call.url.toString());
            return Http.ok(json);
        }
        if (!call.method.equals("POST")) return null;
        MediaType type = MediaType.parse(String.valueOf(call.request.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) return Http.error(400, "需要 multipart 请求");
        try (MultipartReader reader = new MultipartReader(call.request.getBody().clone(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                if (!disposition.contains("name=\"file\"")) continue;
                String path = call.query("path");
                if (path == null || path.replace("/", "").isEmpty()) path = "common/" + System.nanoTime();
                String key = (call.query("type") + "/" + path.replaceAll("^/+", "")).replace("..", "");
                files.put(key, part.body().readByteArray());
                String partType = part.headers().get("Content-Type");
                types.put(key, partType == null ? "application/octet-stream" : partType);
                JSONObject json = new JSONObject();
                json.put("path", "file/preview/" + key);
                return Http.ok(json);
            }
        }
        return Http.error(400, "缺少文件");
    }

    /** The bytes of the stored file under key (its path without file/preview/), or null. */
    byte[] bytes(String key) {
        return files.get(key);
    }

    /** The stored file under key (its path without file/preview/). */
    MockResponse preview(String key) {
        byte[] data = files.get(key);
        if (data == null) return Http.error(404, "文件不存在");
        return new MockResponse().setHeader("Content-Type", types.get(key)).setBody(new Buffer().write(data));
    }
}
