package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;

/**
 * Money between users, and the ledger. A transfer leaves the sender at once and waits for the
 * receiver, who accepts it (the money is credited) or refunds it; after a day it goes back by
 * itself. A red packet (to one user, or to a group) is split into its shares when sent, "normal"
 * equally and "luck" at random, at least a cent each; each member claims one share once, and
 * what is left after a day goes back to the sender. Both leave a message in the chat (types 2001
 * and 2002); a claim leaves a tip (type 2003) in the sender's chat, an accepted transfer a receipt
 * tip (type 2004) in both members' chat. Every request that moves money names an idempotency
 * key: a retry gets the first answer again. State: "transfers", "redpackets" (newest first),
 * "pay_keys" (user:key → answer).
 */
public class WalletPayRoutes implements Routes {
    /** How long a transfer or red packet waits, in seconds. */
    static final long WAIT_SECONDS = 24 * 3600;
    static final int MAX_SHARES = 100;
    static final String DEFAULT_GREETING = "恭喜发财，大吉大利";

    private final Store store;
    private final ImHub im;
    private final WalletRoutes wallet;
    private final Random random = new Random();

    public WalletPayRoutes(Store store, ImHub im) {
        this.store = store;
        this.im = im;
        this.wallet = new WalletRoutes(store);
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null) return null;
        String uid = call.uid();
        synchronized (store) {
            if (call.is("GET", "wallet/ledger")) return ledger(uid, call);
            boolean mine = call.path.startsWith("wallet/transfers") || call.path.startsWith("wallet/redpackets");
            JSONObject done = mine && call.method.equals("POST") ? keys().getJSONObject(uid + ":" + call.request.getHeader("Idempotency-Key")) : null;
            if (done != null) return Http.ok(done);
            if (call.is("POST", "wallet/transfers")) return transfer(uid, call);
            if (call.matches("GET", "wallet/transfers/*")) return transferView(uid, call.segments[2]);
            if (call.is("POST", "wallet/transfers/confirm")) return settle(uid, call, true);
            if (call.is("POST", "wallet/transfers/refund")) return settle(uid, call, false);
            if (call.is("POST", "wallet/redpackets/personal")) return sendPacket(uid, call, false);
            if (call.is("POST", "wallet/redpackets/group")) return sendPacket(uid, call, true);
            if (call.is("POST", "wallet/redpackets/claim")) return claim(uid, call);
            if (call.matches("GET", "wallet/redpackets/*")) return packetView(uid, call.segments[2]);
        }
        return null;
    }

    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONObject keys() {
        JSONObject map = store.data.getJSONObject("pay_keys");
        if (map == null) {
            map = new JSONObject();
            store.data.put("pay_keys", map);
        }
        return map;
    }

    /** Answers the result, remembered under the request's idempotency key. */
    private MockResponse answer(String uid, Call call, JSONObject result) {
        String key = call.request.getHeader("Idempotency-Key");
        if (key != null) keys().put(uid + ":" + key, result);
        return Http.ok(result);
    }

    private String name(String uid) {
        JSONObject user = store.user(uid);
        String name = user == null ? null : user.getString("name");
        return name == null || name.isEmpty() ? uid : name;
    }

    private long available(String uid) {
        JSONObject user = store.user(uid);
        return user.getLongValue("balance") - user.getLongValue("frozen");
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    // ---- ledger ----

    /** The user's money movements, newest first, a page at a time. */
    private MockResponse ledger(String uid, Call call) {
        JSONArray mine = new JSONArray();
        for (Object o : store.list("ledger")) {
            if (uid.equals(((JSONObject) o).getString("uid"))) mine.add(o);
        }
        JSONObject json = new JSONObject();
        json.put("list", call.page(mine));
        return Http.ok(json);
    }

    // ---- transfers ----

    private MockResponse transfer(String uid, Call call) {
        JSONObject body = call.body();
        String to = body.getString("to_uid");
        long cents = body.getLongValue("amount_cents");
        String note = trim(body.getString("note"));
        if (to == null || store.user(to) == null) return Http.error(400, "收款人不存在");
        if (to.equals(uid)) return Http.error(400, "不能转账给自己");
        if (cents <= 0) return Http.error(400, "请输入正确的金额");
        if (note.length() > 200) return Http.error(400, "备注不能超过200字");
        MockResponse wrong = wallet.checkPayPassword(uid, body.getString("tx_password"));
        if (wrong != null) return wrong;
        if (cents > available(uid)) return Http.error(400, "可用余额不足");
        JSONObject order = new JSONObject();
        order.put("order_no", "T" + store.nextId());
        order.put("from_uid", uid);
        order.put("to_uid", to);
        order.put("amount_cents", cents);
        order.put("amount_yuan", WalletRoutes.yuan(cents));
        order.put("note", note);
        order.put("status", "pending");
        order.put("expires_at", seconds() + WAIT_SECONDS);
        store.move(uid, "transfer", "debit", cents, "转账给 " + name(to), order.getString("order_no"));
        JSONObject payload = new JSONObject();
        payload.put("type", 2001);
        for (String k : new String[]{"order_no", "from_uid", "to_uid", "amount_cents", "amount_yuan", "note", "status"}) payload.put(k, order.get(k));
        payload.put("from_name", name(uid));
        order.put("card_pushed", im.sendMessage(uid, to, 1, payload) != null);
        store.list("transfers").add(0, order);
        return answer(uid, call, view(order));
    }

    /** The transfer of that number between this user and another, a day-old pending one returned; null if none. */
    private JSONObject findTransfer(String uid, String orderNo) {
        for (Object o : store.list("transfers")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("order_no").equals(orderNo) && (uid.equals(t.getString("from_uid")) || uid.equals(t.getString("to_uid")))) {
                if ("pending".equals(t.getString("status")) && seconds() > t.getLongValue("expires_at")) {
                    t.put("status", "expired");
                    store.move(t.getString("from_uid"), "transfer_refund", "credit", t.getLongValue("amount_cents"), "转账过期退回", orderNo);
                }
                return t;
            }
        }
        return null;
    }

    private JSONObject view(JSONObject order) {
        JSONObject json = (JSONObject) order.clone();
        json.put("claim_from_name", name(order.getString("from_uid")));
        json.put("claim_to_name", name(order.getString("to_uid")));
        return json;
    }

    private MockResponse transferView(String uid, String orderNo) {
        JSONObject order = findTransfer(uid, orderNo);
        return order == null ? Http.error(404, "转账不存在") : Http.ok(view(order));
    }

    /** The receiver accepts a pending transfer (credited to the receiver) or refunds it (back to the sender). */
    private MockResponse settle(String uid, Call call, boolean accept) {
        JSONObject order = findTransfer(uid, call.body().getString("order_no"));
        if (order == null) return Http.error(404, "转账不存在");
        if (!uid.equals(order.getString("to_uid"))) return Http.error(403, "只有收款人可以操作");
        if (!"pending".equals(order.getString("status"))) return Http.error(400, "该转账已处理");
        long cents = order.getLongValue("amount_cents");
        String orderNo = order.getString("order_no");
        if (accept) {
            order.put("status", "success");
            store.move(uid, "transfer_in", "credit", cents, "来自 " + name(order.getString("from_uid")) + " 的转账", orderNo);
            JSONObject tip = new JSONObject();
            tip.put("type", 2004);
            tip.put("order_no", orderNo);
            tip.put("amount_yuan", order.getString("amount_yuan"));
            tip.put("sender_uid", order.getString("from_uid"));
            tip.put("sender_name", name(order.getString("from_uid")));
            tip.put("confirmer_uid", uid);
            tip.put("confirmer_name", name(uid));
            im.sendMessage(uid, order.getString("from_uid"), 1, tip);
        } else {
            order.put("status", "refunded");
            store.move(order.getString("from_uid"), "transfer_refund", "credit", cents, name(uid) + " 退还了转账", orderNo);
        }
        return answer(uid, call, view(order));
    }

    // ---- red packets ----

    /** Splits the total into count shares of at least a cent: equal ones (the remainder one cent each to the first), or random ones. */
    List<Long> split(long total, int count, boolean luck) {
        List<Long> shares = new ArrayList<>();
        long left = total;
        for (int rest = count; rest > 1; rest--) {
            long share = total / count + (count - rest < total % count ? 1 : 0);
            if (luck) {
                // up to twice the average of what is left, keeping a cent for each share after this one
                long max = Math.min(left - (rest - 1), Math.max(1, left / rest * 2));
                share = 1 + Math.floorMod(random.nextLong(), max);
            }
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    private MockResponse sendPacket(String uid, Call call, boolean group) {
        JSONObject body = call.body();
        String type = body.getString("packet_type");
        long total = body.getLongValue("total_cents");
        int count = group ? body.getIntValue("count") : 1;
        String greeting = trim(body.getString("greeting"));
        String channel;
        if (group) {
            channel = body.getString("group_no");
            JSONObject g = channel == null ? null : im.group(channel);
            if (g == null) return Http.error(400, "群不存在");
            if (!g.getJSONArray("members").contains(uid)) return Http.error(400, "你不在该群中");
        } else {
            channel = body.getString("to_uid");
            if (channel == null || store.user(channel) == null) return Http.error(400, "收款人不存在");
            if (channel.equals(uid)) return Http.error(400, "不能给自己发红包");
        }
        if (!"normal".equals(type) && !"luck".equals(type)) return Http.error(400, "不支持的红包类型");
        if (count < 1 || count > MAX_SHARES) return Http.error(400, "红包个数须在 1 到 " + MAX_SHARES + " 之间");
        if (total <= 0) return Http.error(400, "请输入红包金额");
        if (total < count) return Http.error(400, "每个红包至少 ¥0.01");
        if (greeting.length() > 200) return Http.error(400, "祝福语不能超过200字");
        MockResponse wrong = wallet.checkPayPassword(uid, body.getString("tx_password"));
        if (wrong != null) return wrong;
        if (total > available(uid)) return Http.error(400, "可用余额不足");
        JSONObject packet = new JSONObject();
        packet.put("packet_id", "R" + store.nextId());
        packet.put("sender_uid", uid);
        packet.put("scope", group ? "group" : "private");
        packet.put("group_no", group ? channel : null);
        packet.put("to_uid", group ? null : channel);
        packet.put("packet_type", type);
        packet.put("total_cents", total);
        packet.put("count", count);
        packet.put("greeting", greeting.isEmpty() ? DEFAULT_GREETING : greeting);
        packet.put("status", "active");
        JSONArray shares = new JSONArray();
        shares.addAll(split(total, count, "luck".equals(type)));
        packet.put("shares", shares);
        packet.put("claims", new JSONArray());
        packet.put("refunded_cents", 0);
        packet.put("expires_at", seconds() + WAIT_SECONDS);
        store.move(uid, "redpacket_send", "debit", total, "发红包", packet.getString("packet_id"));
        JSONObject payload = new JSONObject();
        payload.put("type", 2002);
        for (String k : new String[]{"packet_id", "scope", "packet_type", "count", "greeting", "sender_uid", "status", "expires_at"}) payload.put(k, packet.get(k));
        payload.put("sender_name", name(uid));
        im.sendMessage(uid, channel, group ? 2 : 1, payload);
        store.list("redpackets").add(0, packet);
        return answer(uid, call, view(packet, uid));
    }

    /** Whether the user may see and claim in the packet's chat: its sender, its receiver or a member of its group. */
    private boolean inChat(JSONObject packet, String uid) {
        if (uid.equals(packet.getString("sender_uid"))) return true;
        if ("group".equals(packet.getString("scope"))) {
            JSONObject g = im.group(packet.getString("group_no"));
            return g != null && g.getJSONArray("members").contains(uid);
        }
        return uid.equals(packet.getString("to_uid"));
    }

    /** The packet with that id that the user may see, a day-old active one closed with the rest refunded; null if none. */
    private JSONObject findPacket(String uid, String packetId) {
        for (Object o : store.list("redpackets")) {
            JSONObject p = (JSONObject) o;
            if (!p.getString("packet_id").equals(packetId)) continue;
            if (!inChat(p, uid)) return null;
            if ("active".equals(p.getString("status")) && seconds() > p.getLongValue("expires_at")) {
                long rest = 0;
                for (Object s : p.getJSONArray("shares")) rest += ((Number) s).longValue();
                p.put("status", "expired");
                p.put("refunded_cents", rest);
                p.put("shares", new JSONArray());
                if (rest > 0) store.move(p.getString("sender_uid"), "redpacket_refund", "credit", rest, "红包过期退回", packetId);
            }
            return p;
        }
        return null;
    }

    /** The packet as the user sees it: the channel is the chat it is in for that user. */
    private JSONObject view(JSONObject packet, String viewer) {
        JSONObject json = new JSONObject();
        for (String k : new String[]{"packet_id", "sender_uid", "greeting", "status", "scope", "packet_type", "total_cents", "count", "refunded_cents", "expires_at"}) {
            json.put(k, packet.get(k));
        }
        String sender = packet.getString("sender_uid");
        json.put("sender_name", name(sender));
        json.put("total_yuan", WalletRoutes.yuan(packet.getLongValue("total_cents")));
        json.put("channel_id", "group".equals(packet.getString("scope")) ? packet.getString("group_no")
                : viewer.equals(sender) ? packet.getString("to_uid") : sender);
        JSONArray claims = packet.getJSONArray("claims");
        long claimed = 0;
        JSONObject best = null;
        for (Object o : claims) {
            JSONObject c = (JSONObject) o;
            claimed += c.getLongValue("amount_cents");
            if (best == null || c.getLongValue("amount_cents") > best.getLongValue("amount_cents")) best = c;
        }
        json.put("claims", claims);
        json.put("claimed_count", claims.size());
        json.put("claimed_cents", claimed);
        json.put("best_claimer_uid", best != null && "luck".equals(packet.getString("packet_type")) && "finished".equals(packet.getString("status"))
                ? best.getString("claimer_uid") : null);
        return json;
    }

    private MockResponse packetView(String uid, String packetId) {
        JSONObject packet = findPacket(uid, packetId);
        return packet == null ? Http.error(404, "红包不存在") : Http.ok(view(packet, uid));
    }

    /** Takes the next share for the user: once per user, never the sender's own. */
    private MockResponse claim(String uid, Call call) {
        JSONObject packet = findPacket(uid, call.body().getString("packet_id"));
        if (packet == null) return Http.error(404, "红包不存在");
        if (uid.equals(packet.getString("sender_uid"))) return Http.error(400, "不能领取自己发的红包");
        JSONArray claims = packet.getJSONArray("claims");
        long best = 0;
        for (Object o : claims) {
            if (uid.equals(((JSONObject) o).getString("claimer_uid"))) return Http.error(400, "你已领取过该红包");
            best = Math.max(best, ((JSONObject) o).getLongValue("amount_cents"));
        }
        if ("expired".equals(packet.getString("status"))) return Http.error(400, "红包已过期");
        JSONArray shares = packet.getJSONArray("shares");
        if (shares.isEmpty()) return Http.error(400, "红包已被领完");
        long amount = ((Number) shares.remove(0)).longValue();
        JSONObject claim = new JSONObject();
        claim.put("claimer_uid", uid);
        claim.put("claimer_name", name(uid));
        claim.put("amount_cents", amount);
        claim.put("claimed_at", seconds());
        claims.add(claim);
        if (shares.isEmpty()) packet.put("status", "finished");
        store.move(uid, "redpacket_claim", "credit", amount, "领取 " + name(packet.getString("sender_uid")) + " 的红包", packet.getString("packet_id"));
        // the sender's chat gets the claim tip (the claimer's app writes its own)
        String sender = packet.getString("sender_uid");
        JSONObject tip = new JSONObject();
        tip.put("type", 2003);
        tip.put("packet_id", packet.getString("packet_id"));
        tip.put("sender_uid", sender);
        tip.put("sender_name", name(sender));
        tip.put("claimer_uid", uid);
        tip.put("claimer_name", name(uid));
        boolean group = "group".equals(packet.getString("scope"));
        im.sendMessageTo(sender, uid, group ? packet.getString("group_no") : sender, group ? 2 : 1, tip);
        JSONObject result = new JSONObject();
        result.put("amount_cents", amount);
        result.put("amount_yuan", WalletRoutes.yuan(amount));
        // the best luck is known once the last share is taken
        result.put("is_best_luck", "luck".equals(packet.getString("packet_type")) && shares.isEmpty() && amount > best);
        return answer(uid, call, result);
    }
}
