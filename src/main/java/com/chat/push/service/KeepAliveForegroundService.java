/*
 * Keeps the process alive as a foreground service behind an ongoing low-importance notification,
 * and re-establishes the chat connection on a timer. onCreate registers the notification channel
 * and creates a main-looper Handler. Each onStartCommand promotes the service to the foreground,
 * may post a one-time settings guide, reschedules the watchdog Runnable and runs one connection
 * check at once. The watchdog reposts itself every 30 seconds until onDestroy removes it. The
 * static running flag is set in onCreate and cleared in onDestroy. The static start and stop
 * helpers go through the application context and only log failures.
 */
package com.chat.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.keepalive.KeepAliveGuide;

import com.chat.base.config.AccountManager;
import com.chat.base.config.SessionStatus;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.message.WKConnection;

import sync.SyncManager;

/**
 * 后台保活前台服务。
 * 靠一个常驻低优先级通知把进程保持为前台服务，
 * 再用 Handler 定期检查 IM 连接、断了就重连；任务被划掉后由 onTaskRemoved 尝试重新拉起。
 */
public class KeepAliveForegroundService extends Service {
    /**
     * Used by both the foreground notification and the guide notification; the channel itself is
     * created only on API 26 and later.
     */
    private static final String CHANNEL_ID = "tongpin_keep_alive";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * 30 000 ms; both the first watchdog run after a start command and every later repeat wait
     * this long.
     */
    private static final long WATCHDOG_INTERVAL = 30 * 1000L;
    /**
     * volatile so that isRunning, which may be called from any thread, sees the writes made in
     * onCreate and onDestroy.
     */
    private static volatile boolean running = false;

    private Handler handler;

    private final Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            // Any exception is caught here so that a failing check never breaks the
            // self-rescheduling below.
            try {
                checkConnection();
            } catch (Exception e) {
                Log.w("KeepAliveForegroundService", "保活看门狗检查失败", e);
            }
            // Reposting this same Runnable forms a single repeating chain, which onDestroy ends by
            // removing the callback.
            if (handler != null) {
                handler.postDelayed(this, WATCHDOG_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        createNotificationChannel();
        // Bound to the main looper, so every watchdog check, including its reconnect and sync
        // calls, runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (handler != null) {
            // Without this removal, the self-reposting watchdog would keep firing against a
            // destroyed service.
            handler.removeCallbacks(watchdogTask);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After startForegroundService on API 26 and later, startForeground must be called. If it
        // throws, the service stops itself and returns START_NOT_STICKY so the system does not
        // recreate it.
        try {
            startForeground(NOTIFICATION_ID, buildNotification());
        } catch (Exception e) {
            Log.e("KeepAliveForegroundService", "startForeground 失败", e);
            stopSelf();
            return START_NOT_STICKY;
        }

        // 首次运行弹一次保活引导（跳转设置页让用户开自启 + 电池白名单）
        showSettingsGuide();

        // Removing before posting keeps repeated start commands from stacking chains: three starts
        // in a row still leave one pending check 30 s out.
        handler.removeCallbacks(watchdogTask);
        handler.postDelayed(watchdogTask, WATCHDOG_INTERVAL);
        // An immediate check, so a lost connection is not left waiting for the first 30 s tick.
        checkConnection();
        // START_STICKY asks the system to recreate the service after it is killed. The redelivered
        // intent may then be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // 用户从最近任务划掉：尝试再拉起一次服务
        Log.e("KeepAliveForegroundService", "任务被划掉，尝试重启保活服务");
        try {
            // The service passes itself as the context; the helper switches to the application
            // context.
            startKeepAliveService(this);
        } catch (Exception e) {
            Log.w("KeepAliveForegroundService", "任务划掉后重启保活服务失败", e);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 启动保活前台服务。
     * catch 住异常，避免前台服务被拒导致进程崩溃。
     */
    public static void startKeepAliveService(Context context) {
        try {
            Intent intent = new Intent(context.getApplicationContext(), KeepAliveForegroundService.class);
            // From API 26, a service started this way must call startForeground soon after, which
            // onStartCommand does first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(intent);
            } else {
                context.getApplicationContext().startService(intent);
            }
        } catch (Exception e) {
            // 拉起前台服务可能被系统拒绝；失败只记日志
            Log.w("KeepAliveForegroundService", "拉起保活服务失败（回前台时重试）", e);
        }
    }

    /**
     * A successful stop leads to onDestroy, which clears the running flag and the watchdog; a
     * failure is only logged.
     */
    public static void stopKeepAliveService(Context context) {
        try {
            context.getApplicationContext()
                    .stopService(new Intent(context.getApplicationContext(), KeepAliveForegroundService.class));
        } catch (Exception e) {
            Log.w("KeepAliveForegroundService", "停止保活服务失败", e);
        }
    }

    private void checkConnection() {
        try {
            // The watchdog does nothing while logged out or when the token is null or empty.
            if (!SessionStatus.isLoggedIn() || TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
                return;
            }
            // A reconnect is requested only when the connection object is null; the state of an
            // existing connection is not inspected here.
            boolean isNull = WKConnection.getInstance().connectionIsNull();
            if (isNull) {
                Log.e("KeepAliveForegroundService", "看门狗：连接为空，重新建连");
                WKIM.getInstance().getConnectionManager().connection();
            }
            // Sync runs on every tick while logged in, whether or not a reconnect was requested.
            SyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.w("KeepAliveForegroundService", "看门狗建连失败", e);
        }
    }
    public static boolean isRunning() {
        return running;
    }
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the persistent notification silent; badges are turned off as
            // well.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "后台保活", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("云信通在后台保持消息连接时的常驻通知");
            channel.setShowBadge(false);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Once this preference is true, the guide is never posted again.
     */
    private static final String GUIDE_KEY = "keep_alive_guide_shown";

    /**
     * 首次运行：若电池白名单未开，发一次引导通知，点击跳转消息通知设置页，
     * 用户在那里开「电池白名单」与「自启动」。只弹一次，避免反复打扰。
     */
    private void showSettingsGuide() {
        try {
            WKSharedPreferencesUtil sp = WKSharedPreferencesUtil.getInstance();
            if (sp.getBoolean(GUIDE_KEY, false)) {
                return;
            }
            // 白名单已开就不打扰
            if (KeepAliveGuide.isIgnoringBatteryOptimizations(this)) {
                return;
            }

            Intent settings = new Intent();
            // The target activity is addressed by class name inside this app's own package.
            settings.setClassName(getPackageName(), "com.chat.uikit.setting.MsgNoticesSettingActivity");
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, settings,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification n = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("云信通后台保活未设置")
                    .setContentText("点此去设置电池白名单与自启动，退后台后消息更及时")
                    .setSmallIcon(smallIcon())
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .build();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Uses id 1002, distinct from the foreground notification's 1001, so the guide
                // does not replace the persistent notification.
                nm.notify(1002, n);
                // Marked as shown once it is posted, so the guide is offered once; a failed
                // notify leaves it for the next start.
                sp.putBoolean(GUIDE_KEY, true);
            }
        } catch (Exception e) {
            Log.w("KeepAliveForegroundService", "保活引导通知失败", e);
        }
    }

    private Notification buildNotification() {
        // The launch intent may be null; the notification then has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = null;
        if (launch != null) {
            contentIntent = PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Ongoing, so the user cannot swipe it away while the service is in the foreground; the
        // timestamp is hidden.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("云信通正在运行")
                .setContentText("保持消息连接，后台也能及时收到消息")
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        builder.setSmallIcon(smallIcon());
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }

    /** The app's icon, or a system one when the app declares none (icon id 0). */
    private int smallIcon() {
        int icon = getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.ic_dialog_info;
    }
}
