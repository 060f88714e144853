/*
 * Wraps the wallet HTTP endpoints (account, online and manual recharge, transfers, withdrawals,
 * withdraw accounts, transaction password, red packets, ledger) behind one shared instance. Each
 * method builds a call with createService(WalletApi.class), fills the body through buildParams,
 * and hands it to the inherited request; money always travels as integer cents. Most success paths
 * send the returned JSONObject through adaptObject or adaptList, which reject a null body or a
 * non-empty "msg" with code 500 and otherwise convert it to an entity or a list of entities. The
 * other methods hand the caller's callback straight to request, bypassing that check and parsing.
 * Parse failures go to Logcat and to a wkCrash log file, and idempotency keys come either from the
 * caller (for example from uuidFor) or fresh from randomUuid.
 */
package wallet;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import config.WkConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.uikit.wallet.entity.WalletAccount;
import com.chat.uikit.wallet.entity.WalletClaimResult;
import com.chat.uikit.wallet.entity.WalletLedgerItem;
import com.chat.uikit.wallet.entity.WalletManualChannel;
import com.chat.uikit.wallet.entity.WalletManualRecharge;
import com.chat.uikit.wallet.entity.WalletRecharge;
import com.chat.uikit.wallet.entity.WalletRedPacket;
import com.chat.uikit.wallet.entity.WalletTransfer;
import com.chat.uikit.wallet.entity.WalletWithdraw;
import com.chat.uikit.wallet.entity.WalletWithdrawAccount;

import core.AppContextHolder;

import app.network.ApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 钱包网络层
 */
public class WalletModel extends WKBaseModel {

    /**
     * Logcat tag shared by every error log in this class, including the parse-failure paths and
     * the "NOT saved" notice.
     */
    private static final String TAG = "WalletModel";

    /**
     * Returns the single instance held by SingletonHolder; repeated calls return the same object.
     */
    public static WalletModel sharedInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * JVM class initialization runs the INSTANCE initializer once, on the first getInstance call,
     * so the model is created lazily and only once.
     */
    private static class SingletonHolder {
        private static final WalletModel INSTANCE = new WalletModel();

        public static WalletModel getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    // ---------- 钱包账户 ----------------------------------------------------

    public void queryWalletAccount(final ApiCallback callback) {
        // Wrapper pattern used by most methods: onSuccess casts the result to JSONObject (a
        // ClassCastException if it is anything else) and lets adaptObject turn it into a
        // WalletAccount or a failure, while onFail forwards code and message unchanged.
        request(createService(WalletApi.class).getAccount(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                WalletModel.this.adaptObject((JSONObject) result, WalletAccount.class, callback);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * Produces a new random UUID on every call, so two calls never return the same key;
     * refundTransfer and confirmTransfer use it for their idempotency key.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Both values are sent as given, with no local comparison of password and confirm; the raw
     * callback receives whatever request delivers, with no msg check or parsing.
     */
    public void setPayPassword(String password, String confirm, final ApiCallback cb) {
        request(createService(WalletApi.class).setPayPassword(buildParams(
                "password", password, "confirm", confirm)), cb);
    }

    /**
     * Sends old, new and confirm under old_password, password and confirm, and like setPayPassword
     * passes the callback through without adaptation.
     */
    public void changePassword(String old, String newPassword, String confirm, final ApiCallback cb) {
        request(createService(WalletApi.class).changePayPassword(buildParams(
                "old_password", old, "password", newPassword, "confirm", confirm)), cb);
    }

    // ---------- 充值 ----------------------------------------------------

    /** 按 key 缓存的 UUID */
    private static final java.util.Map<String, String> uuidCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Returns the cached UUID for key, creating and storing one on the first call; later calls
     * with the same key return that value until removeUuid, so a retry can resend one idempotency
     * key. ConcurrentHashMap rejects a null key with a NullPointerException.
     */
    public static String uuidFor(String key) {
        String v = uuidCache.get(key);
        if (v == null) { v = java.util.UUID.randomUUID().toString(); uuidCache.put(key, v); }
        return v;
    }
    /**
     * After removal the next uuidFor(key) creates and caches a different UUID; removing an absent
     * key does nothing.
     */
    public static void removeUuid(String key) { uuidCache.remove(key); }

    public void queryRecharges(int page, final ApiCallback cb) {
        // Page size is fixed at 20; the page number is forwarded as given, and adaptList expects
        // the rows under a "list" array.
        request(createService(WalletApi.class).getRecharges(page, 20), new ApiCallback() {
            @Override public void onSuccess(Object result) {
                WalletModel.this.adaptList((JSONObject) result, WalletRecharge.class, cb);
            }
            @Override public void onFail(int code, String msg) { cb.onFail(code, msg); }
        });
    }

    public void queryRechargeDetail(String rechargeNo, final ApiCallback cb) {
        request(createService(WalletApi.class).getRecharge(rechargeNo), new ApiCallback() {
            @Override public void onSuccess(Object result) {
                WalletModel.this.adaptObject((JSONObject) result, WalletRecharge.class, cb);
            }
            @Override public void onFail(int code, String msg) { cb.onFail(code, msg); }
        });
    }

    /** Creates an online recharge order; the payment itself is the channel's. */
    public void createRecharge(String channel, long amountCents, String idempotencyKey, final ApiCallback cb) {
        // Posts channel and amount_cents with the caller's idempotency key, e.g. 12.34 in currency
        // units arrives as amountCents 1234, and the response is parsed into a WalletRecharge.
        request(createService(WalletApi.class).createRecharge(buildParams(
                "channel", channel,
                "amount_cents", amountCents), idempotencyKey), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletRecharge.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 手工充值 ----------

    public void queryManualChannels(final ApiCallback cb) {
        // Takes no parameters and parses the "list" array of the response into WalletManualChannel
        // entries.
        request(createService(WalletApi.class).getManualChannels(), new ApiCallback() {
            @Override public void onSuccess(Object result) {
                WalletModel.this.adaptList((JSONObject) result, WalletManualChannel.class, cb);
            }
            @Override public void onFail(int code, String msg) { cb.onFail(code, msg); }
        });
    }

    public void cancelManualRecharge(String orderNo, final ApiCallback cb) {
        // buildParams() with no arguments yields an empty JSON object, so the body is {} and the
        // order number is the only input.
        request(createService(WalletApi.class).cancelManualRecharge(orderNo, buildParams()), cb);
    }

    /**
     * @param amountCents 金额，单位为分
     */
    public void submitManualRecharge(String channelId, long amountCents, String idempotencyKey, final ApiCallback cb) {
        // Sends channel_id and amount_cents, e.g. 5000 cents for 50.00, plus the caller's
        // idempotency key; a resend with the same key carries identical headers and body.
        request(createService(WalletApi.class).submitManualRecharge(buildParams(
                "channel_id", channelId,
                "amount_cents", amountCents), idempotencyKey), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletManualRecharge.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void queryManualRecharges(String status, int page, final ApiCallback cb) {
        // The status filter is forwarded as given, with a fixed page size of 20, and rows are
        // parsed into WalletManualRecharge.
        request(createService(WalletApi.class).getManualRecharges(status, page, 20), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptList((JSONObject) r, WalletManualRecharge.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void queryManualRechargeDetail(String orderNo, final ApiCallback cb) {
        request(createService(WalletApi.class).getManualRecharge(orderNo), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletManualRecharge.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void submitManualRechargeVoucher(String orderNo, String voucherUrl, String note, final ApiCallback cb) {
        // Only the voucher URL string and note are sent, under voucher_image and voucher_note; the
        // updated order comes back as a WalletManualRecharge.
        request(createService(WalletApi.class).submitManualRechargeVoucher(orderNo, buildParams(
                "voucher_image", voucherUrl,
                "voucher_note", note)), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletManualRecharge.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 转账 ----------------------------------------------------

    public void sendPayPasswordCode(final ApiCallback cb) {
        // Like cancelManualRecharge, this sends an empty body and skips adaptObject.
        request(createService(WalletApi.class).sendPayPasswordCode(buildParams()), cb);
    }

    public void refundTransfer(String orderNo, final ApiCallback cb) {
        // A fresh randomUuid is generated here rather than taken from the caller, so two refund
        // calls for the same order carry different idempotency keys.
        request(createService(WalletApi.class).refundTransfer(buildParams("order_no", orderNo), randomUuid()), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletTransfer.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void queryTransferDetail(String transferId, final ApiCallback cb) {
        // Fetches one transfer by id and parses it into WalletTransfer through adaptObject.
        request(createService(WalletApi.class).getTransfer(transferId), new ApiCallback() {
            @Override
            public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletTransfer.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    /**
     * @param amountCents 金额，单位为分
     */
    public void transferToUser(String toUid, long amountCents, String note, String txPassword, String idempotencyKey, final ApiCallback cb) {
        // Unlike refund and confirm, the idempotency key comes from the caller, so retries keep
        // the same key only if the caller reuses it; the transaction password goes in the body as
        // tx_password.
        request(createService(WalletApi.class).transfer(buildParams(
                "to_uid", toUid,
                "amount_cents", amountCents,
                "note", note,
                "tx_password", txPassword), idempotencyKey), new ApiCallback() {
            @Override
            public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletTransfer.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void confirmTransfer(String orderNo, final ApiCallback cb) {
        // The id is regenerated per call, as in refundTransfer, so two confirm attempts
        // never share an id.
        request(createService(WalletApi.class).confirmTransfer(buildParams("order_no", orderNo), randomUuid()), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletTransfer.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 提现 ----------------------------------------------------

    public void queryWithdraws(String status, int page, final ApiCallback cb) {
        // Same paging pattern as queryManualRecharges: status as given, page size 20, rows parsed
        // into WalletWithdraw.
        request(createService(WalletApi.class).getWithdraws(status, page, 20), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptList((JSONObject) r, WalletWithdraw.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void queryWithdrawDetail(String withdrawNo, final ApiCallback cb) {
        // Loads one withdrawal by its number and parses it into WalletWithdraw.
        request(createService(WalletApi.class).getWithdraw(withdrawNo), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletWithdraw.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    /**
     * @param amountCents 金额，单位为分
     */
    public void submitWithdraw(String withdrawAccountNo, long amountCents, String txPassword, String idempotencyKey, final ApiCallback cb) {
        // The withdrawAccountNo argument is sent under the key account_id, alongside amount_cents,
        // tx_password and the caller's idempotency key.
        request(createService(WalletApi.class).submitWithdraw(buildParams(
                "account_id", withdrawAccountNo,
                "amount_cents", amountCents,
                "tx_password", txPassword), idempotencyKey), new ApiCallback() {
            @Override
            public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletWithdraw.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 提现账户 ----------------------------------------------------

    public void queryWithdrawAccounts(final ApiCallback cb) {
        // Lists the user's withdraw accounts from the "list" array of the response as
        // WalletWithdrawAccount items.
        request(createService(WalletApi.class).getWithdrawAccounts(), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptList((JSONObject) r, WalletWithdrawAccount.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    /**
     * Sends the same body fields as addWithdrawAccount except channel_type, so the channel of an
     * existing account is not changed through this call; is_default goes as a JSON boolean.
     */
    public void updateWithdrawAccount(String accountId, String holderName, String bankName, String bankFullName,
                                   String account, boolean isDefault, String txPassword, final ApiCallback cb) {
        // Here the account's id goes before the body, in the path, unlike the idempotency key of
        // transfer and withdraw, which follows the params.
        request(createService(WalletApi.class).updateWithdrawAccount(accountId, buildParams(
                "holder_name", holderName,
                "bank_name", bankName,
                "bank_full_name", bankFullName,
                "account", account,
                "is_default", isDefault,
                "tx_password", txPassword)), new ApiCallback() {
            @Override
            public void onSuccess(Object r) {
                WalletModel.this.adaptObject((JSONObject) r, WalletWithdrawAccount.class, cb);
            }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 交易密码 ----------

    public void verifyTxPassword(String txPassword, final ApiCallback cb) {
        // The raw callback gets the result unadapted, so a non-empty "msg" is not turned into a
        // failure here the way adaptObject would do it.
        request(createService(WalletApi.class).verifyTxPassword(buildParams("tx_password", txPassword)), cb);
    }

    public void deleteWithdrawAccount(String accountId, String txPassword, final ApiCallback cb) {
        // Sends only tx_password in the body, with the account id as a separate argument, and
        // passes the callback through without parsing.
        request(createService(WalletApi.class).deleteWithdrawAccount(accountId, buildParams(
                "tx_password", txPassword)), cb);
    }

    public void addWithdrawAccount(String channelType, String holderName, String bankName, String bankFullName,
                                   String account, boolean isDefault, String txPassword, final ApiCallback cb) {
        // Creates an account with channel_type plus holder and bank details; the parsed
        // WalletWithdrawAccount is what the callback receives.
        request(createService(WalletApi.class).addWithdrawAccount(buildParams(
                "channel_type", channelType,
                "holder_name", holderName,
                "bank_name", bankName,
                "bank_full_name", bankFullName,
                "account", account,
                "is_default", isDefault,
                "tx_password", txPassword)), new ApiCallback() {
            @Override
            public void onSuccess(Object r) {
                WalletModel.this.adaptObject((JSONObject) r, WalletWithdrawAccount.class, cb);
            }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 红包 ----------------------------------------------------

    public void sendPersonalRedPacket(String toUid, long totalCents, String greeting, String txPassword, String idempotencyKey, final ApiCallback cb) {
        // A personal red packet is always sent as packet_type "normal" with count 1, so totalCents
        // is the whole amount for the single recipient.
        request(createService(WalletApi.class).sendPersonalRedPacket(buildParams(
                "to_uid", toUid,
                "packet_type", "normal",
                "total_cents", totalCents,
                "count", 1,
                "greeting", greeting,
                "tx_password", txPassword), idempotencyKey), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletRedPacket.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void sendGroupRedPacket(String groupNo, String type, long totalCents, int count, String greeting, String txPassword, String idempotencyKey, final ApiCallback cb) {
        // The group variant passes type and count from the caller, e.g. total_cents 1000 with
        // count 5 asks for five shares out of 10.00, and parses the reply into WalletRedPacket.
        request(createService(WalletApi.class).sendGroupRedPacket(buildParams(
                "group_no", groupNo,
                "packet_type", type,
                "total_cents", totalCents,
                "count", count,
                "greeting", greeting,
                "tx_password", txPassword), idempotencyKey), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletRedPacket.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void queryRedPacketDetail(String redpacketId, final ApiCallback cb) {
        request(createService(WalletApi.class).getRedPacket(redpacketId), new ApiCallback() {
            // Loads one red packet by id and parses it into WalletRedPacket.
            @Override public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletRedPacket.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    public void cancelRecharge(String orderNo, final ApiCallback cb) {
        // This returns the raw result, not a parsed WalletRecharge.
        request(createService(WalletApi.class).cancelRecharge(orderNo, buildParams()), cb);
    }

    public void claimRedPacket(String redpacketId, String idempotencyKey, final ApiCallback cb) {
        // The id goes in the body as packet_id, and the reply is parsed into WalletClaimResult
        // rather than WalletRedPacket.
        request(createService(WalletApi.class).claimRedPacket(buildParams("packet_id", redpacketId), idempotencyKey), new ApiCallback() {
            @Override
            public void onSuccess(Object r) { WalletModel.this.adaptObject((JSONObject) r, WalletClaimResult.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    // ---------- 账变 ----------------------------------------------------

    public void queryLedger(int page, final ApiCallback cb) {
        // Ledger rows come back 20 per page and are parsed into WalletLedgerItem.
        request(createService(WalletApi.class).getLedger(page, 20), new ApiCallback() {
            @Override public void onSuccess(Object r) { WalletModel.this.adaptList((JSONObject) r, WalletLedgerItem.class, cb); }
            @Override public void onFail(int c, String m) { cb.onFail(c, m); }
        });
    }

    /**
     * Turns a response object into one entity: a null json (empty body) fails with 500 and writes
     * a log file, a non-empty "msg" fails with that message, and a null parse result fails with a
     * generic message; only a parsed object reaches onSuccess.
     */
    private void adaptObject(JSONObject json, Class<?> clazz, ApiCallback callback) {
        if (json == null) {
            // The description string is passed to logParseFailure in place of raw data because no
            // response body exists.
            Log.e(TAG, "adapt got null json for " + clazz.getSimpleName() + " (converter returned null, likely empty body)");
            logParseFailure(clazz, "null-json (converter returned null)", new RuntimeException("adapt json is null"));
            callback.onFail(500, "数据解析失败");
            return;
        }
        // 先检查服务端返回的业务错误
        if (json.containsKey("msg")) {
            String msg = json.getString("msg");
            // A present but null or empty "msg" is not an error, so a reply like {"msg":"","id":1}
            // still goes on to parsing.
            if (msg != null && !msg.isEmpty()) {
                Log.e(TAG, "adapt failed for " + clazz.getSimpleName() + ", server msg=" + msg + ", raw=" + truncateRaw(json.toJSONString()));
                callback.onFail(500, msg);
                return;
            }
        }
        // parseObject has already logged and written a file when it returns null, so this branch
        // only reports the failure.
        Object t = WalletModel.this.parseObject(json, clazz);
        if (t == null) {
            callback.onFail(500, "数据解析失败");
            return;
        }
        callback.onSuccess(t);
    }

    /**
     * Same order of checks as adaptObject, but the success value is a List built from the "list"
     * array.
     */
    private void adaptList(JSONObject json, Class<?> clazz, ApiCallback callback) {
        if (json == null) {
            Log.e(TAG, "adaptList got null json for " + clazz.getSimpleName() + " (converter returned null, likely empty body)");
            logParseFailure(clazz, "null-json (converter returned null)", new RuntimeException("adaptList json is null"));
            callback.onFail(500, "数据解析失败");
            return;
        }
        // API 业务错误
        if (json.containsKey("msg")) {
            String msg = json.getString("msg");
            if (msg != null && !msg.isEmpty()) {
                Log.e(TAG, "adaptList failed for " + clazz.getSimpleName() + ", server msg=" + msg + ", raw=" + truncateRaw(json.toJSONString()));
                callback.onFail(500, msg);
                return;
            }
        }
        // A reply without a "list" key, or with a null list, also yields null here and is reported
        // as a parse failure.
        List<?> datas = WalletModel.this.parseList(json, clazz);
        if (datas == null) {
            callback.onFail(500, "数据解析失败");
            return;
        }
        callback.onSuccess(datas);
    }

    /**
     * Builds a JSON body from alternating key and value arguments; keys go through String.valueOf,
     * values are stored as given, so longs and booleans stay JSON numbers and booleans.
     */
    private JSONObject buildParams(Object... kv) {
        JSONObject o = new JSONObject();
        // The i + 1 < kv.length bound drops an unpaired trailing key, e.g. buildParams("a", 1,
        // "b") yields {"a":1}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    /**
     * Returns the "list" array converted to clazz items, or null when the array is missing or
     * conversion fails; only the exception path logs and writes a failure file.
     */
    private List parseList(JSONObject json, Class<?> clazz) {
        if (null == json) return null;
        String raw = json.toJSONString();
        try {
            if (json.containsKey("list") && null != json.getJSONArray("list")) {
                // The array is serialized back to text and reparsed so fastjson can bind each
                // element to clazz.
                List<?> datas = JSON.parseArray(json.getJSONArray("list").toJSONString(), clazz);
                if (null == datas) return null;
                // The parsed items are copied into a new ArrayList before return.
                List ds = new ArrayList();
                ds.addAll(datas);
                return ds;
            }
        } catch (Exception e) {
            String msg = "parseList failed for " + clazz.getSimpleName() + ": " + e.getMessage()
                    + ", raw=" + truncateRaw(raw);
            Log.e(TAG, msg, e);
            logParseFailure(clazz, raw, e);
        }
        return null;
    }

    /**
     * Converts the whole response object into clazz by serializing it and parsing the text,
     * logging and writing a file when the result is null or an exception occurs.
     */
    private Object parseObject(JSONObject json, Class<?> clazz) {
        if (null == json) return null;
        // raw is computed before the try so both the null-result and the exception branches can
        // log and save the same text.
        String raw = json.toJSONString();
        try {
            Object obj = JSON.parseObject(raw, clazz);
            // A null result is logged but still returned, and adaptObject then reports it as a
            // failure.
            if (obj == null) {
                String msg = "parseObj returned null for " + clazz.getSimpleName() + ", raw=" + truncateRaw(raw);
                Log.e(TAG, msg);
                logParseFailure(clazz, raw, new RuntimeException("parseObject returned null"));
            }
            return obj;
        } catch (Exception e) {
            String msg = "parseObj failed for " + clazz.getSimpleName() + ": " + e.getMessage()
                    + ", raw=" + truncateRaw(raw);
            Log.e(TAG, msg, e);
            logParseFailure(clazz, raw, e);
        }
        return null;
    }

    /**
     * Shortens response text for Logcat: a 800-character body becomes its first 500 characters
     * plus "...", while text of 500 or fewer characters is returned unchanged.
     */
    private static String truncateRaw(String raw) {
        if (raw == null) return "null";
        return raw.length() > 500 ? (raw.substring(0, 500) + "...") : raw;
    }

    /**
     * 把解析失败的目标类名 + 原始响应写到 wkCrash/wallet-parse-*.log，
     * 优先写外部存储，失败时写应用私有目录。
     */
    private void logParseFailure(Class<?> clazz, String raw, Exception e) {
        // Every step sits inside try blocks whose exceptions are ignored, so a failure while
        // saving the log never reaches the callback path that called it.
        try {
            String ts = new java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", java.util.Locale.getDefault()).format(new java.util.Date());
            // The file name combines the second-resolution timestamp with the millisecond clock,
            // so two failures within the same second still get different names.
            String fname = "wallet-parse-" + clazz.getSimpleName() + "-" + ts + "-" + System.currentTimeMillis() + ".log";
            // The file gets the full raw text, not the 500-character version used in Logcat.
            String content = "time: " + ts + "\n"
                    + "class: " + clazz.getName() + "\n"
                    + "error: " + e.toString() + "\n"
                    + "raw: " + (raw == null ? "null" : raw) + "\n";
            boolean saved = false;
            try {
                // The external directory from WkConfig is tried only when external storage reports
                // MEDIA_MOUNTED.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String dir = WkConfig.getInstance().getDirPath("wkCrash");
                    saved = writeLogFile(dir, fname, content);
                }
            } catch (Exception ignored) {}
            if (!saved) {
                try {
                    // Fallback when the external write did not happen or failed: a wkCrash folder
                    // under the app's files directory, skipped if no Context is available.
                    Context ctx = AppContextHolder.getInstance().getContext();
                    if (ctx != null) {
                        File f = new File(ctx.getFilesDir(), "wkCrash");
                        saved = writeLogFile(f.getAbsolutePath(), fname, content);
                    }
                } catch (Exception ignored) {}
            }
            // Reached when both locations failed, so the file name is at least recorded in Logcat.
            if (!saved) Log.e(TAG, "wallet parse fail log NOT saved: " + fname);
        } catch (Exception ignored) {}
    }

    /**
     * Returns true only when the file was fully written and closed; any exception, such as a
     * directory that could not be created, yields false so the caller can try the next location.
     */
    private boolean writeLogFile(String dirPath, String fname, String content) {
        try {
            File dir = new File(dirPath);
            // The mkdirs result is not checked; if creation fails, the FileOutputStream
            // constructor throws and the method returns false.
            if (!dir.exists()) dir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(new File(dir, fname))) {
                // getBytes uses the platform default charset, and try-with-resources closes the
                // stream even when the write throws.
                fos.write(content.getBytes());
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

}
