package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The wallet's orders: withdrawals (the amount is frozen until the payout), online recharges and
 * manual recharges (paid by hand to a payee of "manual_channels", proved by an uploaded voucher).
 * The online payment channels are payment services, not rebuilt: an online order stays unpaid
 * until it is cancelled or expires. Reviews happen in the back office, which is not part of this
 * server: a submitted withdrawal or voucher stays pending review. State: "withdraws",
 * "recharges", "manual_recharges" (newest first) and "order_keys" (idempotency key → order no).
 */
public class WalletOrderRoutes implements Routes {
    /** The smallest withdrawal, in cents. */
    static final long MIN_WITHDRAW_CENTS = 100;
    /** How long an order may wait for its payment, in seconds. */
    static final long PAY_WINDOW_SECONDS = 30 * 60;

    private final Store store;
    private final WalletRoutes wallet;

    public WalletOrderRoutes(Store store) {
        this.store = store;
        this.wallet = new WalletRoutes(store);
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null) return null;
        String uid = call.uid();
        synchronized (store) {
            if (call.is("POST", "wallet/withdraws")) return withdraw(uid, call);
            if (call.is("GET", "wallet/withdraws")) return list("withdraws", uid, call);
            if (call.matches("GET", "wallet/withdraws/*")) return one("withdraws", uid, call.segments[2]);
            if (call.is("POST", "wallet/recharges")) return recharge(uid, call);
            if (call.is("GET", "wallet/recharges")) return list("recharges", uid, call);
            if (call.matches("GET", "wallet/recharges/*")) return one("recharges", uid, call.segments[2]);
            if (call.matches("POST", "wallet/recharges/*/cancel")) return cancel("recharges", uid, call.segments[2], "pending");
            if (call.is("GET", "wallet/manual-channels")) return withList(store.list("manual_channels"));
            if (call.is("POST", "wallet/manual-recharges")) return manualRecharge(uid, call);
            if (call.is("GET", "wallet/manual-recharges")) return list("manual_recharges", uid, call);
            if (call.matches("GET", "wallet/manual-recharges/*")) return one("manual_recharges", uid, call.segments[2]);
            if (call.matches("POST", "wallet/manual-recharges/*/voucher")) return voucher(uid, call.segments[2], call.body());
            if (call.matches("POST", "wallet/manual-recharges/*/cancel")) return cancel("manual_recharges", uid, call.segments[2], "pending_voucher", "pending_review");
        }
        return null;
    }

    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static MockResponse withList(JSONArray list) {
        JSONObject json = new JSONObject();
        json.put("list", list);
        return Http.ok(json);
    }

    /** The order of this user, with an unpaid order past its time closed; null if none. */
    private JSONObject find(String key, String uid, String orderNo) {
        for (Object o : store.list(key)) {
            JSONObject order = (JSONObject) o;
            if (order.getString("order_no").equals(orderNo) && order.getString("uid").equals(uid)) {
                boolean unpaid = "pending".equals(order.getString("status")) || "pending_voucher".equals(order.getString("status"));
                if (unpaid && seconds() > order.getLongValue("expires_at")) order.put("status", "closed");
                return order;
            }
        }
        return null;
    }

    private MockResponse one(String key, String uid, String orderNo) {
        JSONObject order = find(key, uid, orderNo);
        return order == null ? Http.error(404, "订单不存在") : Http.ok(order);
    }

    /** The user's orders, newest first, a page at a time; status filters when given. */
    private MockResponse list(String key, String uid, Call call) {
        String status = call.query("status");
        JSONArray mine = new JSONArray();
        for (Object o : store.list(key)) {
            JSONObject order = find(key, uid, ((JSONObject) o).getString("order_no"));
            if (order != null && (status == null || status.isEmpty() || status.equals(order.getString("status")))) mine.add(order);
        }
        return withList(call.page(mine));
    }

    /** The order already made with this idempotency key, or null. */
    private JSONObject repeated(String key, String uid, Call call) {
        String idem = call.request.getHeader("Idempotency-Key");
        if (idem == null) return null;
        String orderNo = byKey().getString(uid + ":" + idem);
        return orderNo == null ? null : find(key, uid, orderNo);
    }

    private JSONObject byKey() {
        JSONObject map = store.data.getJSONObject("order_keys");
        if (map == null) {
            map = new JSONObject();
            store.data.put("order_keys", map);
        }
        return map;
    }

    private JSONObject newOrder(String key, String uid, Call call, long cents) {
        JSONObject order = new JSONObject();
        order.put("order_no", "W" + store.nextId());
        order.put("uid", uid);
        order.put("amount_cents", cents);
        order.put("amount_yuan", WalletRoutes.yuan(cents));
        store.list(key).add(0, order);
        String idem = call.request.getHeader("Idempotency-Key");
        if (idem != null) byKey().put(uid + ":" + idem, order.getString("order_no"));
        return order;
    }

    // ---- withdrawals ----

    /** Checks the pay password, the account, the minimum and the available balance, then freezes the amount. */
    private MockResponse withdraw(String uid, Call call) {
        JSONObject done = repeated("withdraws", uid, call);
        if (done != null) return Http.ok(done);
        JSONObject body = call.body();
        MockResponse wrong = wallet.checkPayPassword(uid, body.getString("tx_password"));
        if (wrong != null) return wrong;
        JSONObject account = null;
        for (Object o : store.list("withdraw_accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("uid").equals(uid) && a.getString("account_id").equals(body.getString("account_id"))) account = a;
        }
        if (account == null || account.getIntValue("status") != 1) return Http.error(400, "提现账户不可用");
        long cents = body.getLongValue("amount_cents");
        if (cents < MIN_WITHDRAW_CENTS) return Http.error(400, "单笔提现不能少于 ¥" + WalletRoutes.yuan(MIN_WITHDRAW_CENTS));
        JSONObject user = store.user(uid);
        if (cents > user.getLongValue("balance") - user.getLongValue("frozen")) return Http.error(400, "可用余额不足");
        JSONObject order = newOrder("withdraws", uid, call, cents);
        for (String k : new String[]{"account_id", "channel_type", "holder_name", "bank_name", "bank_full_name"}) order.put(k, account.get(k));
        String number = account.getString("account");
        order.put("account_mask", "**** " + number.substring(Math.max(0, number.length() - 4)));
        order.put("status", "pending_review");
        order.put("created_at", seconds());
        store.move(uid, "withdraw", "freeze", cents, "提现", order.getString("order_no"));
        return Http.ok(order);
    }

    // ---- recharges ----

    private static boolean badAmount(long cents) {
        return cents <= 0 || cents > 5_000_000;
    }

    /** An online order: it waits for the payment service, which never pays here. */
    private MockResponse recharge(String uid, Call call) {
        JSONObject done = repeated("recharges", uid, call);
        if (done != null) return Http.ok(done);
        JSONObject body = call.body();
        String channel = body.getString("channel");
        if (!"alipay".equals(channel) && !"wechat".equals(channel)) return Http.error(400, "不支持的支付方式");
        long cents = body.getLongValue("amount_cents");
        if (badAmount(cents)) return Http.error(400, "充值金额须在 ¥0.01 到 ¥50000.00 之间");
        JSONObject order = newOrder("recharges", uid, call, cents);
        order.put("channel", channel);
        order.put("status", "pending");
        order.put("is_test", false);
        order.put("paid_at", 0);
        order.put("expires_at", seconds() + PAY_WINDOW_SECONDS);
        return Http.ok(order);
    }

    /** A manual order to one payee: it waits for the payer's voucher. */
    private MockResponse manualRecharge(String uid, Call call) {
        JSONObject done = repeated("manual_recharges", uid, call);
        if (done != null) return Http.ok(done);
        JSONObject body = call.body();
        JSONObject channel = null;
        for (Object o : store.list("manual_channels")) {
            if (((JSONObject) o).getString("channel_id").equals(body.getString("channel_id"))) channel = (JSONObject) o;
        }
        if (channel == null) return Http.error(400, "收款渠道不存在");
        long cents = body.getLongValue("amount_cents");
        if (badAmount(cents)) return Http.error(400, "充值金额须在 ¥0.01 到 ¥50000.00 之间");
        JSONObject order = newOrder("manual_recharges", uid, call, cents);
        for (String k : new String[]{"channel_id", "channel_type", "display_name", "payee_name", "account_mask", "qr_image"}) order.put(k, channel.get(k));
        order.put("status", "pending_voucher");
        order.put("created_at", Store.now());
        order.put("expires_at", seconds() + PAY_WINDOW_SECONDS);
        return Http.ok(order);
    }

    private MockResponse voucher(String uid, String orderNo, JSONObject body) {
        JSONObject order = find("manual_recharges", uid, orderNo);
        if (order == null) return Http.error(404, "订单不存在");
        if (!"pending_voucher".equals(order.getString("status"))) return Http.error(400, "订单当前不能提交凭证");
        String image = body.getString("voucher_image");
        if (image == null || image.isEmpty()) return Http.error(400, "请上传付款凭证");
        order.put("voucher_image", image);
        order.put("voucher_note", body.getString("voucher_note"));
        order.put("status", "pending_review");
        return Http.ok(order);
    }

    /** Cancels an order that is still in one of the given states. */
    private MockResponse cancel(String key, String uid, String orderNo, String... open) {
        JSONObject order = find(key, uid, orderNo);
        if (order == null) return Http.error(404, "订单不存在");
        for (String status : open) {
            if (status.equals(order.getString("status"))) {
                order.put("status", "cancelled");
                JSONObject json = new JSONObject();
                json.put("order_no", orderNo);
                json.put("status", "cancelled");
                return Http.ok(json);
            }
        }
        return Http.error(400, "订单当前不能取消");
    }
}
