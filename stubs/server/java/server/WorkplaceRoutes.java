package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The workplace: entries, banners, the app centre's categories and apps, the user's apps (add,
 * remove), app-open reports, the customer-service account, and the pages and images that the
 * entries, apps and banners show. "{base}" in the seed stands for this server's API address.
 */
public class WorkplaceRoutes implements Routes {
    private final Store store;

    public WorkplaceRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) throws Exception {
        if (call.matches("GET", "workplace/pages/*")) return page(call.segments[2]);
        if (call.matches("GET", "workplace/img/*")) return image(call.segments[2]);
        if (call.user == null || !call.path.startsWith("workplace/") && !call.path.startsWith("customerservice/")) return null;
        synchronized (store) {
            JSONObject wp = store.data.getJSONObject("workplace");
            String base = "http://" + call.request.getHeader("Host") + "/v1/";
            if (call.is("GET", "workplace/entries")) {
                JSONArray list = new JSONArray();
                for (Object o : wp.getJSONArray("entries")) {
                    if (((JSONObject) o).getIntValue("enabled") == 1) list.add(o);
                }
                return ok(list, base);
            }
            if (call.is("GET", "workplace/banners")) return ok(wp.getJSONArray("banners"), base);
            if (call.is("GET", "workplace/categories")) return ok(wp.getJSONArray("categories"), base);
            JSONArray mine = userApps(wp, call.uid());
            if (call.matches("GET", "workplace/categories/*/apps")) {
                JSONArray list = new JSONArray();
                for (Object o : wp.getJSONArray("apps")) {
                    JSONObject app = (JSONObject) o;
                    if (app.getString("category_no").equals(call.segments[2])) list.add(view(app, mine));
                }
                return ok(list, base);
            }
            if (call.is("GET", "workplace/user/apps")) {
                JSONArray list = new JSONArray();
                for (Object id : mine) list.add(view(app(wp, (String) id), mine));
                return ok(list, base);
            }
            if (call.is("POST", "workplace/user/apps")) {
                String id = call.body().getString("app_id");
                if (app(wp, id) == null) return Http.error(404, "应用不存在");
                if (mine.contains(id)) return Http.error(400, "应用已添加");
                mine.add(id);
                return Http.ok();
            }
            if (call.matches("DELETE", "workplace/user/apps/*")) {
                if (!mine.remove(call.segments[3])) return Http.error(400, "应用未添加");
                return Http.ok();
            }
            if (call.matches("POST", "workplace/apps/*/open")) {
                JSONObject app = app(wp, call.segments[2]);
                if (app == null) return Http.error(404, "应用不存在");
                app.put("open_count", app.getIntValue("open_count") + 1);
                return Http.ok();
            }
            if (call.is("GET", "customerservice/account")) {
                JSONObject cs = store.data.getJSONObject("customer_service");
                JSONObject account = new JSONObject();
                account.put("exists", cs != null && cs.getString("uid") != null && !cs.getString("uid").isEmpty());
                if (cs != null) account.putAll(cs);
                return Http.ok(account);
            }
        }
        return null;
    }

    private static JSONArray userApps(JSONObject wp, String uid) {
        JSONObject all = wp.getJSONObject("user_apps");
        JSONArray mine = all.getJSONArray(uid);
        if (mine == null) {
            mine = new JSONArray();
            all.put(uid, mine);
        }
        return mine;
    }

    private static JSONObject app(JSONObject wp, String id) {
        for (Object o : wp.getJSONArray("apps")) {
            if (((JSONObject) o).getString("app_id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /** An app as the user sees it: is_added for the user's own list. */
    private static JSONObject view(JSONObject app, JSONArray mine) {
        JSONObject json = (JSONObject) app.clone();
        json.put("is_added", mine.contains(app.getString("app_id")) ? 1 : 0);
        return json;
    }

    private static MockResponse ok(Object result, String base) {
        return Http.ok(JSON.parse(JSON.toJSONString(result).replace("{base}", base)));
    }

    private static MockResponse page(String name) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    /** A solid square in a colour of the name: the placeholder art of icons and covers. */
    static MockResponse image(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }
}
