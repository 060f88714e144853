package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Default avatars: those a user may take (each a plain one-colour image); the one taken becomes
 * the user's avatar (users/<uid>/avatar, kept by GroupRoutes).
 */
public class AvatarRoutes implements Routes {
    private final Store store;
    private final GroupRoutes avatars;

    public AvatarRoutes(Store store, GroupRoutes avatars) {
        this.store = store;
        this.avatars = avatars;
    }

    @Override
    public MockResponse handle(Call call) throws Exception {
        if (call.matches("GET", "avatars/default/*")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image(call.segments[2])));
        }
        if (call.user == null) return null;
        synchronized (store) {
            if (call.is("GET", "user/default_avatars")) {
                byte[] mine = avatars.getAvatar("users/" + call.uid());
                JSONArray list = new JSONArray();
                for (Object o : store.list("default_avatars")) {
                    int id = (Integer) o;
                    JSONObject avatar = new JSONObject();
                    avatar.put("id", id);
                    avatar.put("url", "avatars/default/" + id);
                    avatar.put("selected", Arrays.equals(mine, image(id)));
                    list.add(avatar);
                }
                return Http.ok(list);
            }
            if (call.is("PUT", "user/avatar/default")) {
                int id = call.body().getIntValue("id");
                if (!store.list("default_avatars").contains(id)) return Http.error(404, "头像不存在");
                avatars.setAvatar("users/" + call.uid(), image(id));
                return Http.ok();
            }
        }
        return null;
    }

    /** The default avatar's one-colour PNG, its colour spread from the id. */
    private static byte[] image(Object id) throws Exception {
        String name = UUID.nameUUIDFromBytes(("avatar" + id).getBytes(StandardCharsets.UTF_8)).toString();
        return WorkplaceRoutes.image(name).getBody().readByteArray();
    }
}
