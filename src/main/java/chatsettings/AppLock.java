/*
 * Locks the app behind a PIN. The PIN's salted SHA-256 hex digest and an on switch live in shared
 * preferences, and verifyPin compares a fresh digest of the typed PIN against the stored one.
 * Three static flags hold process-wide state: checkLock shows the lock screen at most once per
 * process, lockIfNeeded shows it whenever needsUnlock is set, and launchLock refuses to start a
 * second LockActivity while lockShowing is set. Callers mark the app locked with requireUnlock and
 * release it with unlock. Both lock paths do nothing when the account token is empty.
 */
package chatsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.config.AccountManager;
import com.chat.uikit.setting.LockActivity;

import java.security.MessageDigest;

/** APP 锁工具类 */
public abstract class AppLock {

    /**
     * Exposed through getMaxAttempts; nothing in this class compares recordFailedAttempt's count
     * against it.
     */
    private static final int MAX_ATTEMPTS = 5;
    /** 是否已做过首次锁检查 */
    private static boolean checkedOnStart = false;
    /** 是否需要重新解锁 */
    private static boolean needsUnlock = true;
    /** 锁屏 Activity 是否正在显示 */
    private static boolean lockShowing = false;

    public static int getMaxAttempts() {
        return MAX_ATTEMPTS;
    }

    /** SHA-256(PIN + ":" + Salt) */
    public static String hashPin(String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The input is PIN, a colon and the account salt as UTF-8, so the stored hash depends
            // on the salt; a PIN set under one salt does not verify under another.
            byte[] hash = digest.digest((pin + ":" + AccountManager.getInstance().getSalt()).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits (0x0A gives "0a"), so a 32-byte
                // digest yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isLockEnabled() {
        // Both must hold: the switch is on and a hash is stored; clearLock resets both together.
        return WKSharedPreferencesUtil.getInstance().getBoolean("security_app_lock_on")
                && !TextUtils.isEmpty(WKSharedPreferencesUtil.getInstance().getString("security_app_lock_pin"));
    }

    /** 校验 PIN：4-6 位数字 */
    public static boolean isValidPinFormat(String pin) {
        // Length is checked before content: "123" and "1234567" fail here, while "12a4" passes
        // this check and fails in the loop.
        if (TextUtils.isEmpty(pin) || pin.length() < 4 || pin.length() > 6) {
            return false;
        }
        for (int i = 0; i < pin.length(); i++) {
            // Character.isDigit also accepts non-ASCII Unicode digits, not only 0 to 9.
            if (!Character.isDigit(pin.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** 标记需要重新解锁 */
    public static void requireUnlock() {
        needsUnlock = true;
    }

    /** 标记已解锁，清除锁屏显示标志并重置失败计数 */
    public static void unlock() {
        needsUnlock = false;
        lockShowing = false;
        resetFailCount();
    }

    /** 清除锁屏显示标志 */
    public static void clearShowing() {
        lockShowing = false;
    }

    /** 启用 APP 锁：存储 hash 和开关 */
    public static void setPin(String pin) {
        // Only the hash is stored. Zeroing the failure count and clearing needsUnlock keeps the
        // user who just set the PIN from being locked out at once.
        WKSharedPreferencesUtil.getInstance().putString("security_app_lock_pin", hashPin(pin));
        WKSharedPreferencesUtil.getInstance().putBoolean("security_app_lock_on", true);
        WKSharedPreferencesUtil.getInstance().putInt("security_app_lock_fail", 0);
        needsUnlock = false;
    }

    /** 关闭 APP 锁：清除 PIN 和开关 */
    public static void clearLock() {
        WKSharedPreferencesUtil.getInstance().putString("security_app_lock_pin", "");
        WKSharedPreferencesUtil.getInstance().putBoolean("security_app_lock_on", false);
        WKSharedPreferencesUtil.getInstance().putInt("security_app_lock_fail", 0);
        needsUnlock = false;
    }

    /** 验证 PIN */
    public static boolean verifyPin(String pin) {
        if (TextUtils.isEmpty(pin)) return false;
        // Either an empty typed PIN or no stored hash yields false before any hashing.
        String saved = WKSharedPreferencesUtil.getInstance().getString("security_app_lock_pin");
        if (TextUtils.isEmpty(saved)) return false;
        return hashPin(pin).equals(saved);
    }

    /** 记录一次失败，返回当前累计次数 */
    public static int recordFailedAttempt() {
        // The counter lives in preferences, so it survives restarts; with 2 stored, this writes
        // and returns 3.
        int count = WKSharedPreferencesUtil.getInstance().getInt("security_app_lock_fail") + 1;
        WKSharedPreferencesUtil.getInstance().putInt("security_app_lock_fail", count);
        return count;
    }

    /** 重置失败计数 */
    public static void resetFailCount() {
        WKSharedPreferencesUtil.getInstance().putInt("security_app_lock_fail", 0);
    }

    /** 首次检查是否需要锁定（仅执行一次） */
    public static void checkLock(Activity activity) {
        if (checkedOnStart) return;
        // Set before the other checks, so even a run with the lock off or no token uses up the
        // single start check.
        checkedOnStart = true;
        if (!isLockEnabled()) return;
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) return;
        launchLock(activity);
    }

    /** 检查是否需要锁定 */
    public static void lockIfNeeded(Context context) {
        if (!isLockEnabled()) return;
        // Checked after isLockEnabled; requireUnlock must have been called since the last unlock
        // for the lock screen to reappear.
        if (!needsUnlock) return;
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) return;
        launchLock(context);
    }

    private static void launchLock(Context context) {
        if (lockShowing) return;
        lockShowing = true;
        Intent intent = new Intent(context, LockActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
