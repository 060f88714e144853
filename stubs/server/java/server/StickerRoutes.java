package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stickers: the shop's packages (seed: stickers.packages; their images are plain one-colour
 * pictures), the packages each user added (stickers.user), and each user's custom packages of
 * uploaded stickers (stickers.custom).
 */
public class StickerRoutes implements Routes {
    private final Store store;

    public StickerRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) throws Exception {
        if (call.matches("GET", "sticker/img/*")) return WorkplaceRoutes.image(call.segments[2]);
        if (call.user == null || !call.path.startsWith("sticker/")) return null;
        synchronized (store) {
            JSONObject data = store.data.getJSONObject("stickers");
            JSONArray added = mine(data.getJSONObject("user"), call.uid());
            JSONArray custom = mine(data.getJSONObject("custom"), call.uid());
            JSONArray shop = data.getJSONArray("packages");
            if (call.is("GET", "sticker/store")) return Http.ok(views(shop, added));
            if (call.is("GET", "sticker/user/category")) {
                JSONArray list = new JSONArray();
                for (Object id : added) list.add(find(shop, (String) id));
                list.addAll(custom);
                return Http.ok(views(list, added));
            }
            if (call.is("GET", "sticker/store/sticker")) return Http.ok(ofKind(shop, call.query("kind")));
            if (call.is("GET", "sticker/user/sticker")) {
                JSONArray list = new JSONArray();
                for (Object id : added) list.add(find(shop, (String) id));
                list.addAll(custom);
                return Http.ok(ofKind(list, call.query("kind")));
            }
            if (call.matches("GET", "sticker/packages/*")) {
                JSONObject p = find(shop, call.segments[2]);
                if (p == null) p = find(custom, call.segments[2]);
                return p == null ? Http.error(404, "表情包不存在") : Http.ok(view(p, added));
            }
            if (call.is("POST", "sticker/user")) {
                String id = call.body().getString("package_id");
                if (find(shop, id) == null) return Http.error(404, "表情包不存在");
                if (added.contains(id)) return Http.error(400, "表情包已添加");
                added.add(id);
                return Http.ok();
            }
            if (call.is("POST", "sticker/user/custom")) return addCustom(call, custom);
        }
        return null;
    }

    /** Adds the uploaded stickers to the user's custom package of that name, made when missing. */
    private MockResponse addCustom(Call call, JSONArray custom) {
        String name = call.body().getString("name");
        JSONArray items = call.body().getJSONArray("items");
        if (name == null || name.isEmpty() || items == null || items.isEmpty()) return Http.error(400, "请选择表情");
        JSONObject p = null;
        for (Object o : custom) {
            if (name.equals(((JSONObject) o).getString("name"))) p = (JSONObject) o;
        }
        if (p == null) {
            p = new JSONObject();
            p.put("package_id", "c" + store.nextId());
            p.put("name", name);
            p.put("custom", 1);
            p.put("stickers", new JSONArray());
            custom.add(p);
        }
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (item.getString("image_url") == null || item.getString("image_url").isEmpty()) return Http.error(400, "表情图片无效");
            JSONObject sticker = (JSONObject) item.clone();
            sticker.put("id", store.nextId());
            p.getJSONArray("stickers").add(sticker);
        }
        return Http.ok(view(p, null));
    }

    private static JSONArray mine(JSONObject all, String uid) {
        JSONArray list = all.getJSONArray(uid);
        if (list == null) {
            list = new JSONArray();
            all.put(uid, list);
        }
        return list;
    }

    private static JSONObject find(JSONArray packages, String id) {
        for (Object o : packages) {
            if (((JSONObject) o).getString("package_id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    private static JSONArray views(JSONArray packages, JSONArray added) {
        JSONArray list = new JSONArray();
        for (Object o : packages) list.add(view((JSONObject) o, added));
        return list;
    }

    /** A package as the user sees it: its count, and added for one in the user's stickers. */
    private static JSONObject view(JSONObject p, JSONArray added) {
        JSONObject json = (JSONObject) p.clone();
        json.put("count", p.getJSONArray("stickers").size());
        json.put("added", p.getIntValue("custom") == 1 || added != null && added.contains(p.getString("package_id")) ? 1 : 0);
        return json;
    }

    private static JSONArray ofKind(JSONArray packages, String kind) {
        JSONArray list = new JSONArray();
        for (Object o : packages) {
            for (Object s : ((JSONObject) o).getJSONArray("stickers")) {
                if (kind == null || kind.isEmpty() || kind.equals(((JSONObject) s).getString("kind"))) list.add(s);
            }
        }
        return list;
    }
}
