/*
 * Runs a one-time, first-launch chain that asks for notification permission, then
 * battery-optimization exemption, then shows brand-specific auto-start instructions.
 * showGuideIfNeeded is the entry point, and its confirm button drives the chain through
 * requestNotificationPermission, requestBatteryExemption and showAutoStartDialog. When the battery
 * step hands off to KeepAliveGuide.requestIgnoreBatteryOptimizations, the chain stops and sets a
 * pending flag in shared preferences. A later call to showPendingAutoStartNotice sees that flag,
 * clears it and finishes the chain by showing the auto-start dialog. Brand detection comes from
 * Build.MANUFACTURER and picks both the display name and the settings path shown to the user.
 */
package app.keepalive;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import dialog.DialogConfig;

import ui.ToastHelper;
import ui.DialogManager;

import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.utils.rxpermissions.RxPermissionRequester;

/**
 * 首启权限引导：
 * 1. 通知权限
 * 2. 电池优化白名单
 * 3. 自启动说明
 * <p>
 * 仅首次展示一次；若已授予则不会弹出。
 */
public abstract class FirstLaunchPermissionGuide {

    /**
     * Preference flag marking the guide as handled; once it is true, showGuideIfNeeded returns
     * false without showing anything.
     */
    private static final String KEY_GUIDE_DONE = "first_launch_perm_guide_done";
    /**
     * Preference flag that is true only between requestBatteryExemption handing off to the system
     * battery request and the next showPendingAutoStartNotice call.
     */
    private static final String KEY_PENDING_AUTOSTART =
            "first_launch_perm_pending_autostart";
    private static final String TAG = "FirstLaunchPermissionGuide";

    /**
     * Turns the brand code into a display name; for code 0 it uses the raw Build.MANUFACTURER
     * text, or "本机" when that is null or empty.
     */
    private static String getBrandName() {
        switch (getBrandCode()) {
            case 1:
                return "华为/荣耀";
            case 2:
                return "小米";
            case 3:
                return "OPPO";
            case 4:
                return "vivo";
            case 5:
                return "一加";
            default:
                String m = Build.MANUFACTURER;
                return TextUtils.isEmpty(m) ? "本机" : m;
        }
    }

    /**
     * Public so other screens can reuse the same per-brand auto-start and battery settings path;
     * code 0 gets a generic path that points to the "去设置" button.
     */
    public static String getBrandGuide() {
        switch (getBrandCode()) {
            case 1:
                return "华为/荣耀：设置 → 应用和服务 → 应用管理 → 示例应用 → 允许自启动；"
                        + "或手机管家 → 应用启动管理 → 示例应用 → 允许自启动、允许后台活动。";
            case 2:
                return "小米：设置 → 应用设置 → 应用管理 → 示例应用 → 自启动（开启）；"
                        + "电池：设置 → 电池 → 示例应用 → 省电策略 → 无限制。";
            case 3:
                return "OPPO：设置 → 应用 → 应用管理 → 示例应用 → 自启动（开启）；"
                        + "电池：设置 → 电池 → 应用耗电管理 → 示例应用 → 允许后台运行。";
            case 4:
                return "vivo：设置 → 应用与权限 → 应用管理 → 示例应用 → 允许自启动；"
                        + "电池：设置 → 电池 → 后台耗电管理 → 示例应用 → 允许后台高耗电。";
            case 5:
                return "一加：设置 → 应用 → 应用管理 → 示例应用 → 自启动（开启）；"
                        + "电池：设置 → 电池 → 电池优化 → 示例应用 → 不优化。";
            default:
                return "本机：系统设置 → 应用 → 示例应用 → 电池 → 不优化，"
                        + "并允许后台活动；各品牌自启动入口不同，可点“去设置”打开应用设置查找。";
        }
    }

    /**
     * Matches lowercase substrings in a fixed order, and the first hit wins; for example "HONOR"
     * becomes "honor" and yields 1. A null manufacturer becomes "" and falls through to 0.
     */
    private static int getBrandCode() {
        String manufacturer = Build.MANUFACTURER == null
                ? ""
                : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return 1;
        }
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return 2;
        }
        if (manufacturer.contains("oppo") || manufacturer.contains("realme")) {
            return 3;
        }
        if (manufacturer.contains("vivo") || manufacturer.contains("iqoo")) {
            return 4;
        }
        if (manufacturer.contains("oneplus")) {
            return 5;
        }
        return 0;
    }

    /**
     * @return true 表示已触发引导流程
     */
    public static boolean showGuideIfNeeded(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            if (WKSharedPreferencesUtil.getInstance().getBoolean(KEY_GUIDE_DONE)) {
                return false;
            }
            // 已全部授予则静默标记完成，不打扰用户
            if (hasNotificationPermission(activity)
                    && KeepAliveGuide.isIgnoringBatteryOptimizations(activity)) {
                WKSharedPreferencesUtil.getInstance().putBoolean(KEY_GUIDE_DONE, true);
                return false;
            }
            // The done flag is written before the dialog shows, so the guide won't be offered
            // again if the user skips it or the app dies mid-flow.
            WKSharedPreferencesUtil.getInstance().putBoolean(KEY_GUIDE_DONE, true);

            String msg = "为了在后台及时收到消息、重启后自动恢复推送连接，需要允许后台运行、关闭电池优化并开启自启动。"
                    + "\n\n将依次申请三项：① 通知权限；② 电池优化白名单；"
                    + "③ 开机自启动（按" + getBrandName() + "的操作说明开启）。";

            DialogManager.getInstance().showDialog(
                    activity,
                    "后台消息提醒",
                    msg,
                    false,
                    "暂不开启",
                    "去开启",
                    0,
                    DialogConfig.DEFAULT,
                    which -> {
                        // Only which == 1 starts the permission chain; any other value just shows
                        // a toast naming the settings entry where it can be retried.
                        if (which == 1) {
                            requestNotificationPermission(activity);
                        } else {
                            ToastHelper.getInstance().show("已跳过后台权限设置；后台可能收不到消息，可在 设置 → 新消息通知 → 后台保活 中随时开启。");
                        }
                    });
            return true;
        } catch (Exception e) {
            Log.w(TAG, "首次启动权限引导失败", e);
            return false;
        }
    }

    /**
     * 若有待展示的自启动说明，则清除标记并弹出说明弹框。
     */
    public static void showPendingAutoStartNotice(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // The flag is cleared before the dialog is built, so each pending mark yields at most
            // one notice even if showing it throws.
            if (!WKSharedPreferencesUtil.getInstance().getBoolean(KEY_PENDING_AUTOSTART)) {
                return;
            }
            WKSharedPreferencesUtil.getInstance().putBoolean(KEY_PENDING_AUTOSTART, false);
            showAutoStartDialog(activity);
        } catch (Exception e) {
            Log.w(TAG, "自启动说明弹窗失败", e);
        }
    }

    /** Android 13+ 申请通知权限，之后继续申请电池优化白名单。 */
    private static void requestNotificationPermission(FragmentActivity activity) {
        try {
            // Below API 33 the request is skipped; the subscriber ignores the granted value, so
            // the chain moves on to the battery step even after a denial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !hasNotificationPermission(activity)) {
                new RxPermissionRequester(activity)
                        .request(Manifest.permission.POST_NOTIFICATIONS)
                        .subscribe(granted -> requestBatteryExemption(activity));
            } else {
                requestBatteryExemption(activity);
            }
        } catch (Exception e) {
            // Any failure still continues to the battery step, so one failed step doesn't end the
            // chain.
            Log.w(TAG, "通知权限申请失败，继续电池白名单", e);
            requestBatteryExemption(activity);
        }
    }

    /** 申请电池优化白名单；已在白名单则直接展示自启动说明弹框。 */
    private static void requestBatteryExemption(FragmentActivity activity) {
        try {
            // 记录电池白名单申请时间
            WKSharedPreferencesUtil.getInstance().putLong("push_notif_recheck_ts", System.currentTimeMillis());
            // Already exempt means no system screen will be opened, so the auto-start dialog can
            // show right away without the pending flag.
            if (KeepAliveGuide.isIgnoringBatteryOptimizations(activity)) {
                showAutoStartDialog(activity);
                return;
            }
            // 标记自启动说明待展示
            WKSharedPreferencesUtil.getInstance().putBoolean(KEY_PENDING_AUTOSTART, true);
            KeepAliveGuide.requestIgnoreBatteryOptimizations(activity);
        } catch (Exception e) {
            Log.w(TAG, "电池白名单申请失败", e);
            // On failure the chain still ends with the auto-start instructions.
            showAutoStartDialog(activity);
        }
    }

    /** 展示品牌自启动说明弹框，引导用户去开启系统自启动。 */
    private static void showAutoStartDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            StringBuilder tip = new StringBuilder();
            tip.append("开启自启动后，手机重启时会自动恢复推送连接，")
                    .append("不用手动打开 App。\n\n")
                    .append(getBrandGuide());
            // Exemption is checked again when the dialog is built, so the hint appears only if the
            // battery step did not end in exemption.
            if (!KeepAliveGuide.isIgnoringBatteryOptimizations(activity)) {
                tip.append("\n\n电池优化仍未关闭：可在系统设置 → 应用 → 示例应用 → 电池 → 不优化 中手动开启，")
                        .append("或在 设置 → 新消息通知 → 后台保活 中重试。");
            }
            tip.append("\n\n注意：即使开启自启动，国产手机仍可能在系统清理时杀掉进程，")
                    .append("开机自启不等于百分百保活；被系统清理或强行停止后，需重新打开 App 恢复。");
            DialogManager.getInstance().showDialog(
                    activity,
                    "开启自启动（" + getBrandName() + "）",
                    tip.toString(),
                    true,
                    "知道了",
                    "去设置",
                    0,
                    DialogConfig.DEFAULT,
                    which -> {
                        if (which == 1) {
                            // A false result shows a toast saying that the app settings page was
                            // opened instead of a brand auto-start page.
                            if (!KeepAliveGuide.openAutoStartPage(activity)) {
                                ToastHelper.getInstance().show("未找到该品牌自启动页，已打开应用设置");
                            }
                        }
                    });
        } catch (Exception e) {
            Log.w(TAG, "自启动说明弹窗失败", e);
        }
    }

    private static boolean hasNotificationPermission(Context context) {
        // Before API 33 notifications need no runtime grant, so this counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

}
