package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Avatars of users and groups (an uploaded one, else a plain one-colour placeholder per id) for
 * signed-in users, a user's own avatar upload, and a group's members with their roles (seed key
 * "group_roles": 1 owner, 2 admin): any member adds one, the owner and admins remove others.
 */
public class GroupRoutes implements Routes {
    private static final int[] COLORS = {0x4A90D9, 0x50B86C, 0xE5A23B, 0xD9534F, 0x8E6CC9, 0x3BB3B3};
    private final Store store;
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    public GroupRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) throws IOException {
        if (call.user == null) return null;
        if (call.matches("GET", "users/*/avatar") || call.matches("GET", "groups/*/avatar")) {
            return avatar(call.segments[0] + "/" + call.segments[1]);
        }
        if (call.matches("POST", "users/*/avatar")) return upload(call);
        if (!call.path.startsWith("groups/")) return null;
        JSONObject group = group(call.segments[1]);
        if (group == null) return null;
        synchronized (store) {
            JSONArray members = group.getJSONArray("members");
            if (!members.contains(call.uid())) return Http.error(403, "你不在该群中");
            if (call.matches("GET", "groups/*/members")) return Http.ok(members(group));
            if (call.matches("POST", "groups/*/members")) {
                String uid = call.body().getString("uid");
                if (store.user(uid) == null) return Http.error(404, "用户不存在");
                if (members.contains(uid)) return Http.error(400, "已经是群成员");
                members.add(uid);
                return Http.ok(members(group));
            }
            if (call.matches("DELETE", "groups/*/members/*")) {
                String uid = call.segments[3];
                if (!members.contains(uid)) return Http.error(404, "不是群成员");
                int mine = role(group, call.uid());
                int theirs = role(group, uid);
                if (mine == 0 || theirs == 1 || (mine == 2 && theirs == 2)) return Http.error(403, "没有权限移除该成员");
                members.remove(uid);
                roles(group).remove(uid);
                return Http.ok(members(group));
            }
        }
        return null;
    }

    private MockResponse avatar(String key) throws IOException {
        byte[] data = avatars.get(key);
        if (data == null) {
            int rgb = COLORS[Math.floorMod(key.hashCode(), COLORS.length)];
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            data = out.toByteArray();
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(data));
    }

    /** The avatar image set under the key ("users/<uid>"), or null for the placeholder. */
    byte[] getAvatar(String key) {
        return avatars.get(key);
    }

    void setAvatar(String key, byte[] image) {
        avatars.put(key, image);
    }

    /** The signed-in user's new avatar (multipart part "file"); the answer is its path. */
    private MockResponse upload(Call call) throws IOException {
        if (!call.segments[1].equals(call.uid())) return Http.error(403, "只能修改自己的头像");
        MediaType type = MediaType.parse(String.valueOf(call.request.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) return Http.error(400, "需要 multipart 请求");
        try (MultipartReader reader = new MultipartReader(call.request.getBody().clone(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                if (!String.valueOf(part.headers().get("Content-Disposition")).contains("name=\"file\"")) continue;
                avatars.put("users/" + call.uid(), part.body().readByteArray());
                JSONObject json = new JSONObject();
                json.put("path", "users/" + call.uid() + "/avatar");
                return Http.ok(json);
            }
        }
        return Http.error(400, "缺少文件");
    }

    private JSONObject group(String groupNo) {
        for (Object o : store.list("groups")) {
            if (((JSONObject) o).getString("group_no").equals(groupNo)) return (JSONObject) o;
        }
        return null;
    }

    private JSONObject roles(JSONObject group) {
        JSONObject all = store.data.getJSONObject("group_roles");
        if (all == null) store.data.put("group_roles", all = new JSONObject());
        JSONObject roles = all.getJSONObject(group.getString("group_no"));
        if (roles == null) all.put(group.getString("group_no"), roles = new JSONObject());
        return roles;
    }

    private int role(JSONObject group, String uid) {
        return roles(group).getIntValue(uid);
    }

    private JSONArray members(JSONObject group) {
        JSONArray list = new JSONArray();
        for (Object uid : group.getJSONArray("members")) {
            JSONObject member = Store.publicUser(store.user((String) uid));
            member.put("role", role(group, (String) uid));
            list.add(member);
        }
        return list;
    }
}
