/*
 * Builds a vertical settings panel that guides the user through two steps that help the app keep
 * running in the background: adding it to the battery-optimization whitelist, and opening the
 * device maker's auto-start page. Button taps launch system screens through explicit or implicit
 * intents. Every launch path catches failures and falls back to the app-details settings page. The
 * panel and its helpers keep no state of their own; the manufacturer string and the package name
 * are read fresh on each call.
 */
package app.keepalive;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.ToastHelper;

/**
 * 国产系统防杀：电池白名单 + 厂商自启动设置入口。
 */
public abstract class KeepAliveGuide {

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
     * context such as the application context. An Activity context leaves the intent unchanged, so
     * the new screen joins the caller's task.
     */
    private static void addNewTaskFlag(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Used only for the auto-start button label, so a null or empty manufacturer shows a generic
     * fallback name instead of a blank.
     */
    private static String getManufacturer() {
        String m = Build.MANUFACTURER;
        return TextUtils.isEmpty(m) ? "本机" : m;
    }

    /**
     * 创建后台保活引导 View（说明 + 电池白名单 + 自启动按钮，含横向边距）。
     */
    public static View createGuideView(Context context) {
        // The application context is used only for the whitelist checks. The original context is
        // still used to build views and start activities, so that an Activity caller launches
        // without the new-task flag.
        Context appCtx = context.getApplicationContext();
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(context, 16);
        ll.setPadding(pad, dpToPx(context, 8), pad, dpToPx(context, 8));
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvTitle = new TextView(context);
        tvTitle.setText("后台保活");
        tvTitle.setTextSize(16);
        ll.addView(tvTitle);

        TextView tvContent = new TextView(context);
        tvContent.setText("开启电池白名单与自启动后，退后台仍能及时收到消息，重启后自动恢复推送连接。"
                + "注意：国产手机仍可能在系统清理时杀掉进程，自启动不等于百分百保活；被清理或强行停止后需重新打开 App。");
        tvContent.setTextSize(13);
        tvContent.setPadding(0, dpToPx(context, 4), 0, dpToPx(context, 8));
        ll.addView(tvContent);

        Button btnBattery = new Button(context);
        // The label reflects the whitelist state at the moment the panel is built.
        btnBattery.setText(isIgnoringBatteryOptimizations(appCtx) ? "电池白名单：已开启" : "设置电池白名单");
        int background = ButtonStyles.buttonBackground;
        btnBattery.setBackgroundResource(background);
        btnBattery.setTextColor(0xFFFFFFFF);
        btnBattery.setTextSize(15);
        btnBattery.setTypeface(null, Typeface.BOLD);
        btnBattery.setAllCaps(false);
        btnBattery.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(context, 48)));
        btnBattery.setOnClickListener(v -> {
            requestIgnoreBatteryOptimizations(context);
            // This re-check runs as soon as the launch call returns, before the user can act on
            // the system page. Nothing here updates the label later when the user comes back.
            btnBattery.setText(isIgnoringBatteryOptimizations(appCtx) ? "电池白名单：已开启" : "设置电池白名单");
        });
        ll.addView(btnBattery);

        Button btnAuto = new Button(context);
        btnAuto.setText("自启动设置（" + getManufacturer() + "）");
        btnAuto.setBackgroundResource(background);
        btnAuto.setTextColor(0xFFFFFFFF);
        btnAuto.setTextSize(15);
        btnAuto.setTypeface(null, Typeface.BOLD);
        btnAuto.setAllCaps(false);
        btnAuto.setOnClickListener(v -> {
            // A false result means no vendor page could be started and app details was opened
            // instead, so the toast explains the fallback.
            if (!KeepAliveGuide.openAutoStartPage(context)) {
                ToastHelper.getInstance().show("未找到该品牌自启动页，已打开应用设置");
            }
        });
        LinearLayout.LayoutParams lpAuto = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(context, 48));
        lpAuto.topMargin = dpToPx(context, 8);
        ll.addView(btnAuto, lpAuto);

        return ll;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values. For example, 8
     * dp at density 1.33 gives 10.64 + 0.5 = 11.14, which truncates to 11 px.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 当前是否在电池优化白名单内（API 23+）。
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Any exception is swallowed and reported as not whitelisted. Callers therefore offer the
        // request again rather than claiming it is enabled.
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * 打开应用详情页。
     */
    public static void openAppDetails(Context context) {
        // Failure is only logged. This is the last fallback for both launch paths, so nothing
        // further is tried.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            addNewTaskFlag(context, intent);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w("KeepAliveGuide", "打开应用详情页失败", e);
        }
    }

    /**
     * 尝试打开厂商自启动/后台管理页，失败则打开应用详情页。
     *
     * @return 是否成功跳转到某一系统页面
     */
    public static boolean openAutoStartPage(Context context) {
        // Lower-casing makes the substring checks case-insensitive. A null manufacturer becomes an
        // empty string, which matches no brand and goes straight to app details.
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase() : "";
        // 各厂商自启动/后台管理 Activity（按优先级尝试）
        String[][] candidates = getAutoStartCandidates(manufacturer);

        // Candidates are tried in array order and the first launch that does not throw wins. True
        // only means startActivity accepted the intent, not that the user changed anything.
        for (String[] pkgClass : candidates) {
            if (tryStartComponent(context, pkgClass[0], pkgClass[1])) {
                return true;
            }
        }
        openAppDetails(context);
        return false;
    }

    /**
     * Branches are tested top to bottom and the first substring match decides the list. Each row
     * is a package name followed by a fully qualified Activity class name, in the order they
     * should be tried.
     */
    private static String[][] getAutoStartCandidates(String manufacturer) {
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return new String[][]{
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
                    {"com.honor.systemmanager", "com.honor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            };
        }
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return new String[][]{
                    {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            };
        }
        if (manufacturer.contains("oppo") || manufacturer.contains("realme")) {
            return new String[][]{
                    {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
                    {"com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"},
            };
        }
        if (manufacturer.contains("vivo") || manufacturer.contains("iqoo")) {
            return new String[][]{
                    {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
                    {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            };
        }
        if (manufacturer.contains("oneplus")) {
            return new String[][]{
                    {"com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"},
                    {"com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"},
            };
        }
        // An empty array makes the caller's loop run zero times, so unknown brands fall through to
        // the app-details page.
        return new String[0][];
    }

    /**
     * An explicit component is used, so a missing or non-exported Activity makes startActivity
     * throw. That exception is logged with the package and class and turned into false, so the
     * caller can move on to the next candidate.
     */
    private static boolean tryStartComponent(Context context, String pkg, String cls) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, cls));
            addNewTaskFlag(context, intent);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w("KeepAliveGuide", "自启动页跳转失败 " + pkg + "/" + cls, e);
            return false;
        }
    }

    /**
     * 打开系统电池优化白名单申请页，让用户手动添加本应用。
     * 若跳转失败，则回退为打开应用详情页。
     */
    public static void requestIgnoreBatteryOptimizations(Context context) {
        try {
            // When the app is already whitelisted, only a toast is shown and no system page opens.
            if (isIgnoringBatteryOptimizations(context)) {
                ToastHelper.getInstance().show("已在电池优化白名单中");
                return;
            }
            // The request action needs the "package:" URI naming this app. Any exception thrown
            // while starting it, such as no Activity handling the action, is caught below and
            // replaced by the app-details page.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            addNewTaskFlag(context, intent);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w("KeepAliveGuide", "申请电池白名单失败，落应用详情页", e);
            openAppDetails(context);
        }
    }

}
