package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * Team invite (seed: team_invite): each user's invite code and superior (members), invitations
 * not yet registered (pending), and the reward tiers for direct invitees. A reached tier is paid
 * into the wallet once (granted), when the user looks at the rewards.
 */
public class TeamInviteRoutes implements Routes {
    private final Store store;

    public TeamInviteRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("GET", "teaminvite/join")) {
            String html = "<html><head><meta charset=\"utf-8\"><title>邀请注册</title></head><body><h2>邀请码 "
                    + call.query("code") + "</h2><p>下载应用，注册时填写邀请码。</p></body></html>";
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
        }
        if (call.user == null || !call.path.startsWith("teaminvite/")) return null;
        synchronized (store) {
            JSONObject team = store.data.getJSONObject("team_invite");
            JSONObject me = member(team, call.uid());
            if (call.is("GET", "teaminvite/me")) return Http.ok(me(team, me, "http://" + call.request.getHeader("Host") + "/v1/"));
            if (call.is("GET", "teaminvite/records")) return Http.ok(records(team, me));
            if (call.is("GET", "teaminvite/members")) {
                JSONArray list = new JSONArray();
                List<JSONObject> level = children(team, call.uid());
                for (int depth = 1; !level.isEmpty(); depth++) {
                    List<JSONObject> next = new ArrayList<>();
                    for (JSONObject m : level) {
                        List<JSONObject> below = children(team, m.getString("uid"));
                        JSONObject json = new JSONObject();
                        json.put("uid", m.getString("uid"));
                        json.put("nickname", name(m));
                        json.put("level", depth);
                        json.put("status", m.getString("status"));
                        json.put("invite_code", m.getString("code"));
                        json.put("registered_at", m.getString("joined_at"));
                        json.put("direct_count", below.size());
                        json.put("team_count", descendants(team, m.getString("uid")).size());
                        list.add(json);
                        next.addAll(below);
                    }
                    level = next;
                }
                return Http.ok(list);
            }
            if (call.is("GET", "teaminvite/rewards")) return Http.ok(rewards(team, call.uid()));
        }
        return null;
    }

    private JSONObject me(JSONObject team, JSONObject me, String base) {
        String uid = me.getString("uid");
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("nickname", name(me));
        json.put("invite_code", me.getString("code"));
        json.put("invite_url", base + "teaminvite/join?code=" + me.getString("code"));
        json.put("identity", me.getString("identity"));
        json.put("level", me.getIntValue("level"));
        json.put("code_status", me.getString("code_status"));
        JSONObject superior = find(team, me.getString("superior_uid"));
        if (superior != null) {
            JSONObject s = new JSONObject();
            s.put("uid", superior.getString("uid"));
            s.put("nickname", name(superior));
            json.put("superior", s);
        }
        List<JSONObject> direct = children(team, uid);
        List<JSONObject> all = descendants(team, uid);
        String today = Store.now().substring(0, 10);
        JSONObject stats = new JSONObject();
        stats.put("direct", direct.size());
        stats.put("total", all.size());
        stats.put("l2", countAtDepth(team, uid, 2));
        stats.put("l3", countAtDepth(team, uid, 3));
        stats.put("today", direct.stream().filter(m -> m.getString("joined_at").startsWith(today)).count());
        stats.put("month", direct.stream().filter(m -> m.getString("joined_at").startsWith(today.substring(0, 7))).count());
        json.put("stats", stats);
        return json;
    }

    /** The user's direct invitees (registered), then the invitations not yet registered. */
    private JSONArray records(JSONObject team, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject m : children(team, me.getString("uid"))) {
            JSONObject json = new JSONObject();
            json.put("uid", m.getString("uid"));
            json.put("nickname", name(m));
            json.put("invite_code", me.getString("code"));
            json.put("registered_at", m.getString("joined_at"));
            json.put("status", "registered");
            json.put("realname_verified", m.getIntValue("realname_verified"));
            list.add(json);
        }
        for (Object o : team.getJSONArray("pending")) {
            JSONObject p = (JSONObject) o;
            if (!me.getString("uid").equals(p.getString("inviter"))) continue;
            JSONObject json = (JSONObject) p.clone();
            json.put("invite_code", me.getString("code"));
            json.put("status", "pending");
            list.add(json);
        }
        return list;
    }

    /** Pays each tier that the direct invitees reach and that was not paid yet. */
    private JSONObject rewards(JSONObject team, String uid) {
        int count = children(team, uid).size();
        JSONArray granted = team.getJSONObject("granted").getJSONArray(uid);
        if (granted == null) {
            granted = new JSONArray();
            team.getJSONObject("granted").put(uid, granted);
        }
        JSONArray tiers = new JSONArray();
        for (Object o : team.getJSONArray("tiers")) {
            JSONObject tier = (JSONObject) ((JSONObject) o).clone();
            int target = tier.getIntValue("invite_count");
            if (count >= target && !granted.contains(target)) {
                store.move(uid, "team_invite_reward", "credit", tier.getLongValue("reward_cents"),
                        String.format(Locale.ROOT, "邀请奖励：邀请 %d 人", target), "TI" + store.nextId());
                granted.add(target);
            }
            tier.put("granted", granted.contains(target));
            tiers.add(tier);
        }
        JSONObject json = new JSONObject();
        json.put("invite_count", count);
        json.put("tiers", tiers);
        return json;
    }

    /** The user's team entry, made with a new invite code for a user who has none. */
    private JSONObject member(JSONObject team, String uid) {
        JSONObject m = find(team, uid);
        if (m == null) {
            m = new JSONObject();
            m.put("uid", uid);
            m.put("code", UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT));
            m.put("superior_uid", "");
            m.put("identity", "member");
            m.put("code_status", "active");
            m.put("status", "active");
            m.put("joined_at", Store.now());
            team.getJSONArray("members").add(m);
        }
        return m;
    }

    private static JSONObject find(JSONObject team, String uid) {
        for (Object o : team.getJSONArray("members")) {
            if (((JSONObject) o).getString("uid").equals(uid)) return (JSONObject) o;
        }
        return null;
    }

    private static List<JSONObject> children(JSONObject team, String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : team.getJSONArray("members")) {
            if (uid.equals(((JSONObject) o).getString("superior_uid"))) list.add((JSONObject) o);
        }
        return list;
    }

    private static List<JSONObject> descendants(JSONObject team, String uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject child : children(team, uid)) {
            list.add(child);
            list.addAll(descendants(team, child.getString("uid")));
        }
        return list;
    }

    private static int countAtDepth(JSONObject team, String uid, int depth) {
        if (depth == 0) return 1;
        int n = 0;
        for (JSONObject child : children(team, uid)) n += countAtDepth(team, child.getString("uid"), depth - 1);
        return n;
    }

    /** A member's name: the app user's, else the one the team keeps. */
    private String name(JSONObject m) {
        JSONObject user = store.user(m.getString("uid"));
        return user != null ? user.getString("name") : m.getString("nickname");
    }
}
