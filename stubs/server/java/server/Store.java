package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's state, in memory: a fresh copy of the seed file (server/seed.json) per server.
 * Each area keeps its part under its own key of {@link #data}.
 */
public class Store {
    public final JSONObject data;
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private Store(JSONObject data) {
        this.data = data;
    }

    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Store(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("seed data unreadable", e);
        }
    }

    /** The array under key, created empty when missing. */
    public synchronized JSONArray list(String key) {
        JSONArray list = data.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            data.put(key, list);
        }
        return list;
    }

    public synchronized JSONObject user(String uid) {
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("uid").equals(uid)) return u;
        }
        return null;
    }

    public synchronized JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (token.equals(u.getString("token"))) return u;
        }
        return null;
    }

    public synchronized JSONObject userByName(String username) {
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (username.equals(u.getString("username"))) return u;
        }
        return null;
    }

    /** The public part of a user: what other users may see. */
    public static JSONObject publicUser(JSONObject u) {
        JSONObject json = new JSONObject();
        json.put("uid", u.getString("uid"));
        json.put("name", u.getString("name"));
        json.put("short_no", u.getString("short_no"));
        json.put("avatar", "users/" + u.getString("uid") + "/avatar");
        return json;
    }

    /**
     * Moves money of the user and records it in the ledger (newest first). Directions: credit and
     * debit change the balance; freeze and unfreeze change the frozen part of it; frozen_debit
     * takes a frozen amount out of the balance. Amounts are cents.
     */
    public synchronized JSONObject move(String uid, String bizType, String direction, long cents, String note, String orderNo) {
        JSONObject user = user(uid);
        long balance = user.getLongValue("balance");
        long frozen = user.getLongValue("frozen");
        switch (direction) {
            case "credit": balance += cents; break;
            case "debit": balance -= cents; break;
            case "freeze": frozen += cents; break;
            case "unfreeze": frozen -= cents; break;
            case "frozen_debit": frozen -= cents; balance -= cents; break;
            default: throw new IllegalArgumentException(direction);
        }
        user.put("balance", balance);
        user.put("frozen", frozen);
        JSONObject entry = new JSONObject();
        entry.put("id", nextId());
        entry.put("uid", uid);
        entry.put("biz_type", bizType);
        entry.put("direction", direction);
        entry.put("amount_cents", cents);
        entry.put("amount_yuan", String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100));
        entry.put("created_at", now());
        entry.put("note", note);
        entry.put("order_no", orderNo);
        list("ledger").add(0, entry);
        return entry;
    }

    /** The time now as the app shows it: yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    public String nextId() {
        return Long.toString(ids.incrementAndGet());
    }
}
