package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

/**
 * The wallet: the account (balance, frozen part, pay-password and real-name state), the pay
 * password, real-name verification and the accounts to withdraw to. State: "pay_passwords" and
 * "realname" (by uid) and "withdraw_accounts". Money moves only through {@link Store#move}.
 */
public class WalletRoutes implements Routes {
    private final Store store;

    public WalletRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null) return null;
        String uid = call.uid();
        synchronized (store) {
            if (call.is("GET", "wallet/account")) return Http.ok(account(call.user));
            if (call.is("POST", "wallet/pay-password")) return setPassword(uid, call.body());
            if (call.is("PUT", "wallet/pay-password")) return changePassword(uid, call.body());
            if (call.is("POST", "wallet/pay-password/verify")) {
                MockResponse wrong = checkPayPassword(uid, call.body().getString("tx_password"));
                return wrong != null ? wrong : Http.ok();
            }
            if (call.is("GET", "wallet/withdraw-accounts")) return withdrawAccounts(uid);
            if (call.is("POST", "wallet/withdraw-accounts")) return saveAccount(uid, null, call.body());
            if (call.matches("PUT", "wallet/withdraw-accounts/*")) return saveAccount(uid, call.segments[2], call.body());
            if (call.matches("DELETE", "wallet/withdraw-accounts/*")) return deleteAccount(uid, call.segments[2], call.body());
            if (call.is("GET", "realname")) return Http.ok(verification(uid));
            if (call.is("POST", "realname")) return submitVerification(uid, call.body());
        }
        return null;
    }

    private JSONObject byUid(String key) {
        JSONObject map = store.data.getJSONObject(key);
        if (map == null) {
            map = new JSONObject();
            store.data.put(key, map);
        }
        return map;
    }

    public static String yuan(long cents) {
        return String.format(Locale.ROOT, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    private JSONObject account(JSONObject user) {
        String uid = user.getString("uid");
        JSONObject json = new JSONObject();
        json.put("balance_cents", user.getLongValue("balance"));
        json.put("frozen_cents", user.getLongValue("frozen"));
        json.put("balance_yuan", yuan(user.getLongValue("balance")));
        json.put("has_tx_password", byUid("pay_passwords").containsKey(uid));
        json.put("realname_status", verification(uid).getString("status"));
        return json;
    }

    /** Null when the password is the user's pay password; else the error to answer. */
    public MockResponse checkPayPassword(String uid, String password) {
        String saved = byUid("pay_passwords").getString(uid);
        if (saved == null) return Http.error(400, "请先设置支付密码");
        if (!saved.equals(password)) return Http.error(400, "支付密码错误");
        return null;
    }

    private static MockResponse newPasswordError(String password, String confirm) {
        if (password == null || !password.matches("\\d{6}")) return Http.error(400, "支付密码须为6位数字");
        if (!password.equals(confirm)) return Http.error(400, "两次输入的密码不一致");
        return null;
    }

    private MockResponse setPassword(String uid, JSONObject body) {
        if (byUid("pay_passwords").containsKey(uid)) return Http.error(400, "已设置支付密码");
        MockResponse error = newPasswordError(body.getString("password"), body.getString("confirm"));
        if (error != null) return error;
        byUid("pay_passwords").put(uid, body.getString("password"));
        return Http.ok();
    }

    private MockResponse changePassword(String uid, JSONObject body) {
        MockResponse error = checkPayPassword(uid, body.getString("old_password"));
        if (error == null) error = newPasswordError(body.getString("password"), body.getString("confirm"));
        if (error != null) return error;
        byUid("pay_passwords").put(uid, body.getString("password"));
        return Http.ok();
    }

    // ---- withdraw accounts ----

    private static JSONObject publicAccount(JSONObject a) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"account_id", "channel_type", "holder_name", "bank_name", "bank_full_name", "is_default", "status"}) {
            json.put(key, a.get(key));
        }
        String number = a.getString("account");
        json.put("account_mask", "**** " + number.substring(Math.max(0, number.length() - 4)));
        return json;
    }

    private JSONObject findAccount(String uid, String accountId) {
        for (Object o : store.list("withdraw_accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("uid").equals(uid) && a.getString("account_id").equals(accountId)) return a;
        }
        return null;
    }

    private MockResponse withdrawAccounts(String uid) {
        JSONArray list = new JSONArray();
        for (Object o : store.list("withdraw_accounts")) {
            if (((JSONObject) o).getString("uid").equals(uid)) list.add(publicAccount((JSONObject) o));
        }
        JSONObject json = new JSONObject();
        json.put("list", list);
        return Http.ok(json);
    }

    /** Adds an account (accountId null) or edits one; the same account added twice comes back as "existing". */
    private MockResponse saveAccount(String uid, String accountId, JSONObject body) {
        JSONObject account = accountId == null ? null : findAccount(uid, accountId);
        if (accountId != null && account == null) return Http.error(404, "账户不存在");
        MockResponse error = checkPayPassword(uid, body.getString("tx_password"));
        if (error != null) return error;
        String channel = account != null ? account.getString("channel_type") : body.getString("channel_type");
        String holder = trim(body.getString("holder_name"));
        String number = trim(body.getString("account"));
        String bank = trim(body.getString("bank_name"));
        String branch = trim(body.getString("bank_full_name"));
        if (channel == null || holder.isEmpty() || number.isEmpty() || ("bank".equals(channel) && (bank.isEmpty() || branch.isEmpty()))) {
            return Http.error(400, "请填写完整的账户信息");
        }
        if (account == null) {
            for (Object o : store.list("withdraw_accounts")) {
                JSONObject a = (JSONObject) o;
                if (a.getString("uid").equals(uid) && channel.equals(a.getString("channel_type")) && number.equals(a.getString("account"))) {
                    JSONObject existing = publicAccount(a);
                    existing.put("existing", true);
                    return Http.ok(existing);
                }
            }
            account = new JSONObject();
            account.put("account_id", store.nextId());
            account.put("uid", uid);
            account.put("channel_type", channel);
            account.put("status", 1);
            store.list("withdraw_accounts").add(account);
        }
        account.put("holder_name", holder);
        account.put("account", number);
        account.put("bank_name", bank);
        account.put("bank_full_name", branch);
        boolean isDefault = body.getBooleanValue("is_default");
        if (isDefault) {
            for (Object o : store.list("withdraw_accounts")) {
                if (((JSONObject) o).getString("uid").equals(uid)) ((JSONObject) o).put("is_default", false);
            }
        }
        account.put("is_default", isDefault);
        return Http.ok(publicAccount(account));
    }

    private MockResponse deleteAccount(String uid, String accountId, JSONObject body) {
        JSONObject account = findAccount(uid, accountId);
        if (account == null) return Http.error(404, "账户不存在");
        MockResponse error = checkPayPassword(uid, body.getString("tx_password"));
        if (error != null) return error;
        store.list("withdraw_accounts").remove(account);
        return Http.ok();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    // ---- real-name verification ----

    private JSONObject verification(String uid) {
        JSONObject saved = byUid("realname").getJSONObject(uid);
        JSONObject json = new JSONObject();
        json.put("status", "unverified");
        json.put("submitted", false);
        if (saved == null) return json;
        json.putAll(saved);
        String id = saved.getString("idCardNumber");
        if (id != null && id.length() > 7) json.put("idCardNumber", id.substring(0, 3) + "***********" + id.substring(id.length() - 4));
        return json;
    }

    /** A submission waits for review: the status becomes pending. */
    private MockResponse submitVerification(String uid, JSONObject body) {
        String status = verification(uid).getString("status");
        if ("approved".equals(status)) return Http.error(400, "已完成实名认证");
        if ("pending".equals(status)) return Http.error(400, "资料正在审核中");
        String name = trim(body.getString("real_name"));
        String id = trim(body.getString("id_card_number"));
        String front = body.getString("front_image");
        String back = body.getString("back_image");
        if (name.isEmpty() || !id.matches("\\d{17}[\\dX]") || front == null || back == null) {
            return Http.error(400, "请填写完整信息并上传证件照片");
        }
        JSONObject record = new JSONObject();
        record.put("realName", name);
        record.put("idCardNumber", id);
        record.put("birthDate", body.getString("birth_date"));
        record.put("validFrom", body.getString("valid_from"));
        record.put("validTo", body.getBooleanValue("is_long_term") ? null : body.getString("valid_to"));
        record.put("frontImageUrl", front);
        record.put("backImageUrl", back);
        record.put("status", "pending");
        record.put("submitted", true);
        byUid("realname").put(uid, record);
        return Http.ok();
    }
}
