/*
 * Shows one notification per chat channel and keeps an inbox-style group summary in step with
 * them. Each channel maps to a stable notification id, so a newer message for a channel replaces
 * the older one and a recall can cancel it by channel alone. Preferences hold three things: the
 * channel ids with notifications, newest first; up to five titles for the summary; and each
 * channel's last title. showNotification and cancelSessionNotification update these, then redraw
 * or cancel the summary. Tapping a channel notification opens the chat with channel id, type and
 * message id as extras.
 */
package app.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import notification.NotificationSupport;

import com.chat.base.config.WKSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送通知 helper：分组摘要展示，点击通知通过 intent extras
 * （push_channel_id + push_channel_type + push_message_id）直跳聊天页。
 */
public abstract class PushNotificationHelper {
    private static final String TAG = "PushNotificationHelper";

    /**
     * Extra keys placed on the chat intent built below.
     */
    private static final String EXTRA_CHANNEL_ID = "push_channel_id";
    private static final String EXTRA_CHANNEL_TYPE = "push_channel_type";
    private static final String EXTRA_MESSAGE_ID = "push_message_id";

    /**
     * Preference keys for the session list and the summary lines. KEY_LINES plus "_" and a channel
     * id holds that channel's last title.
     */
    private static final String KEY_SESSIONS = "push_group_sessions";
    private static final String KEY_LINES = "push_group_lines";
    private static final int MAX_LINES = 5;

    /** 取应用名，失败时返回固定名。 */
    public static String getAppName(Context context) {
        // Falls back to a fixed name when the package manager lookup throws.
        try {
            return context.getPackageManager()
                    .getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            return "示例应用";
        }
    }

    /** 点击通知直跳这条消息所在的聊天页；channelId 为空时回落启动页。 */
    public static Intent buildChatIntent(Context context, String channelId,
                                         byte channelType, String messageId) {
        // An empty channel gives the launch intent instead, which may itself be null.
        if (TextUtils.isEmpty(channelId)) return getLaunchIntent(context);
        try {
            Intent it = new Intent();
            it.setClassName(context.getPackageName(), "com.test.demo2.MainActivity");
            // NEW_TASK：从非 Activity 环境起；CLEAR_TOP：起到根 MainActivity 顶部递送 intent 走 onNewIntent。
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Channel id and type always go in; the message id extra only when non-empty.
            it.putExtra(EXTRA_CHANNEL_ID, channelId);
            it.putExtra(EXTRA_CHANNEL_TYPE, channelType);
            if (!TextUtils.isEmpty(messageId)) it.putExtra(EXTRA_MESSAGE_ID, messageId);
            return it;
        } catch (Exception e) {
            Log.w(TAG, "构建聊天 deep link 失败，回落启动页", e);
            return getLaunchIntent(context);
        }
    }

    /** 消息被撤回时取消对应会话的通知（按 channelId 派生同一 notificationId），并同步分组摘要。 */
    public static void cancelSessionNotification(Context context, String channelId) {
        if (context == null || TextUtils.isEmpty(channelId)) return;
        try {
            Context appContext = context.getApplicationContext();
            // Uses the same id derivation as showNotification, so this channel's notification is
            // the one cancelled. The session is removed before the refresh, so the summary counts
            // only the remaining sessions.
            NotificationSupport.Companion.cancel(appContext, notificationId(channelId));
            removeSession(appContext, channelId);
            refreshGroupSummary(appContext);
        } catch (Exception e) {
            Log.w(TAG, "取消会话通知失败", e);
        }
    }

    /** 返回第一个非空字符串。 */
    public static String firstNonEmpty(String... values) {
        // Returns null when every value is empty or none are given.
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) return v;
        }
        return null;
    }

    /** 分组摘要通知的固定 id。 */
    public static int getGroupSummaryId() {
        return 991371402;
    }

    /** 取应用启动页 Intent，失败时返回 null。 */
    public static Intent getLaunchIntent(Context context) {
        try {
            // Null when the package has no launch activity or the lookup throws.
            Intent it = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            if (it != null) {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return it;
            }
        } catch (Exception e) {
            Log.w(TAG, "取启动 Intent 失败", e);
        }
        return null;
    }

    private static List<String> loadList(String key) {
        List<String> list = new ArrayList<>();
        try {
            String raw = WKSharedPreferencesUtil.getInstance().getString(key);
            if (TextUtils.isEmpty(raw)) return list;
            // Entries are newline-separated. Blank ones are skipped, and a read error gives an
            // empty list.
            for (String s : raw.split("\n")) {
                if (!TextUtils.isEmpty(s)) list.add(s);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    private static void refreshGroupSummary(Context context) {
        try {
            List<String> sessions = loadList(KEY_SESSIONS);
            int groupId = getGroupSummaryId();
            // A summary appears only with two or more sessions. With one or none it is cancelled,
            // for example after a recall leaves a single session.
            if (sessions.size() < 2) {
                NotificationSupport.Companion.cancel(context, groupId);
                return;
            }
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // Lines are titles rather than channel ids, so their count can differ from the session
            // count shown in the text.
            for (String line : loadList(KEY_LINES)) style.addLine(line);
            style.setSummaryText(sessions.size() + " 个会话有新消息");

            // Uses the same channel id string and group key as the per-channel notifications. The
            // small icon falls back to a system icon when the app icon resource id is 0.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    "wk_new_msg_notification_v2")
                    .setSmallIcon(context.getApplicationInfo().icon != 0
                            ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(getAppName(context))
                    .setContentText(sessions.size() + " 个会话有新消息")
                    .setStyle(style)
                    .setGroup("tongpin_msg")
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .setContentIntent(null)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // 摘要点开拉起启动页
            Intent groupIntent = getLaunchIntent(context);
            // Without a launch intent, the summary keeps a null content intent. Request code 0
            // with FLAG_UPDATE_CURRENT makes every refresh update the same pending intent.
            if (groupIntent != null) {
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE;
                builder.setContentIntent(PendingIntent.getActivity(context, 0, groupIntent, flags));
            }
            NotificationSupport.Companion.show(context, groupId, builder.build());
        } catch (Exception e) {
            Log.w(TAG, "刷新分组摘要失败", e);
        }
    }

    private static void removeSession(Context context, String channelId) {
        List<String> sessions = loadList(KEY_SESSIONS);
        // The session list is saved before the title comparison, so the loop sees only the
        // remaining sessions.
        sessions.remove(channelId);
        saveList(KEY_SESSIONS, sessions);
        // The session's line leaves with it, unless a session still counted shares its title.
        String title = WKSharedPreferencesUtil.getInstance().getString(KEY_LINES + "_" + channelId);
        for (String other : sessions) {
            if (TextUtils.equals(title, WKSharedPreferencesUtil.getInstance().getString(KEY_LINES + "_" + other))) return;
        }
        // No remaining session shares the title, so its line is removed.
        List<String> lines = loadList(KEY_LINES);
        lines.remove(title);
        saveList(KEY_LINES, lines);
    }

    /** 按 channelId 稳定派生 notificationId；channelId 为空时按当前时间生成。 */
    public static int notificationId(String channelId) {
        // An empty channel gets a time-based id that changes between calls.
        // cancelSessionNotification returns early for empty channels, so such ids are never
        // cancelled by channel.
        if (TextUtils.isEmpty(channelId)) {
            return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        }
        // The mask clears the sign bit so ids are never negative; for example, a hash of -5
        // becomes 2147483643. A result of 0 is mapped to 1.
        int id = (("tongpin_msg_" + channelId).hashCode()) & 0x7FFFFFFF;
        return id == 0 ? 1 : id;
    }

    /** 展示一条会话通知并更新分组摘要。 */
    public static void showNotification(Context context, String title, String content,
                                        String messageId, String channelId, byte channelType) {
        if (context == null) return;
        try {
            Context appContext = context.getApplicationContext();
            // Empty title or content fall back to the app name and the fixed new-message text.
            if (TextUtils.isEmpty(title)) title = getAppName(appContext);
            if (TextUtils.isEmpty(content)) content = "您有一条新消息";

            Intent it = buildChatIntent(appContext, channelId, channelType, messageId);
            // High-importance channel spec, whose id string matches the one the summary builder
            // uses.
            NotificationSupport.NotificationChannelSpec channelSpec = new NotificationSupport.NotificationChannelSpec(
                    "wk_new_msg_notification_v2", "新消息通知",
                    NotificationManager.IMPORTANCE_HIGH, null, 0, null, null);
            NotificationCompat.Builder builder = NotificationSupport.Companion.createBuilder(
                    appContext, channelSpec, title, content, it);

            // 展开样式展示完整内容，会话数由分组摘要显示
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(content);
            builder.setStyle(style);
            // Same group key as the summary.
            builder.setGroup("tongpin_msg");

            int iconRes = appContext.getApplicationInfo().icon;
            // The app icon replaces the builder's icon only when its resource id is non-zero.
            if (iconRes != 0) builder.setSmallIcon(iconRes);
            // Showing under the channel-derived id replaces any earlier notification for that
            // channel.
            NotificationSupport.Companion.show(appContext, notificationId(channelId), builder.build());

            // Runs only after show succeeds; a throw above skips both recording and the summary
            // update.
            recordSession(appContext, channelId, title);
        } catch (Exception e) {
            Log.w(TAG, "展示推送通知失败", e);
        }
    }

    private static void recordSession(Context context, String channelId, String title) {
        // Channel-less notifications are not tracked and do not refresh the summary.
        if (TextUtils.isEmpty(channelId)) return;
        List<String> sessions = loadList(KEY_SESSIONS);
        // A channel already listed keeps its place; a new one goes to the front.
        if (!sessions.contains(channelId)) sessions.add(0, channelId);
        saveList(KEY_SESSIONS, sessions);
        WKSharedPreferencesUtil.getInstance().putString(KEY_LINES + "_" + channelId, title);

        List<String> lines = loadList(KEY_LINES);
        // Moves the title to the front without duplicates and caps the list at five. For example,
        // [A,B,C,D,E] plus F gives [F,A,B,C,D], and C again gives [C,A,B,D,E].
        lines.remove(title);
        lines.add(0, title);
        while (lines.size() > MAX_LINES) lines.remove(lines.size() - 1);
        saveList(KEY_LINES, lines);

        refreshGroupSummary(context);
    }

    private static void saveList(String key, List<String> list) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String s : list) {
                // 防御：去除换行等，避免破坏存储格式
                String clean = s.replace('\n', ' ').replace('\r', ' ');
                if (sb.length() > 0) sb.append('\n');
                sb.append(clean);
            }
            // An empty list is stored as an empty string, and write errors are swallowed.
            WKSharedPreferencesUtil.getInstance().putString(key, sb.toString());
        } catch (Exception ignored) {
        }
    }
}
