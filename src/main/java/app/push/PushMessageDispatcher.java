/*
 * Decides for each incoming push whether to cancel, drop or show a notification, and never lets an
 * exception escape. A recall cancels the channel's notification and clears its dedup mark.
 * Otherwise the id goes through PushDedupCache. shouldNotify then applies the user's global
 * switch, the own-message check, the open-chat check and the mute check. A passing message gets
 * its title and content filled in and is handed to PushNotificationHelper. Foreground state and
 * the open chat channel are read through EventBus lookups by name.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chat.base.config.AccountManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.UserInfoSetting;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;

import eventbus.EventBus;
import push.PushMessage;

/**
 * 推送消息分发入口：过滤后按需弹出通知，撤回则取消会话通知；任何异常都不外抛。
 */
public abstract class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";

    /** 当前是否有可见（在前台）的 Activity。 */
    private static final String EVENT_APP_FOREGROUND = "push_is_app_foreground";
    /** 当前聊天面板所在 channelId。 */
    private static final String EVENT_CHATTING_CHANNEL_ID = "push_chatting_channel_id";

    /** 分发一条推送消息：过滤后按需弹窗（撤回则取消会话通知）。 */
    public static void dispatch(Context context, PushMessage message) {
        // A null context or message is ignored; later failures are caught and only logged.
        if (context == null || message == null) return;
        try {
            Context appContext = context.getApplicationContext();
            // A recall never shows a notification. Both the cancel and clearing the dedup mark
            // need a non-empty channel.
            if (message.isRecall()) {
                if (!TextUtils.isEmpty(message.channel)) {
                    PushNotificationHelper.cancelSessionNotification(appContext, message.channel);
                    PushDedupCache.remove(message.id);
                }
                return;
            }
            // Only messages with an id are checked. The check also records the id before any
            // filtering, so a message filtered out below still counts as seen.
            if (message.hasId() && PushDedupCache.isDuplicate(message.id)) {
                Log.e(TAG, "重复推送已丢弃 message_id=" + message.id);
                return;
            }
            // shouldNotify may rewrite message.priority, so the priority read next is the adjusted
            // one. For example, priority 5 with msg_show_detail 0 becomes 0, and the fallback text
            // replaces the content.
            if (shouldNotify(message)) {
                String title = message.title;
                String content = message.content;
                // 静默、详情级别为 0 或内容为空时，统一显示兜底文案，避免露出会话内容。
                if (message.silent || message.priority == 0 || TextUtils.isEmpty(content)) {
                    content = "您有一条新消息";
                }
                if (TextUtils.isEmpty(title)) {
                    title = PushNotificationHelper.getAppName(appContext);
                }
                PushNotificationHelper.showNotification(appContext, title, content,
                        message.id, message.channel, message.type);
            }
        } catch (Exception e) {
            Log.w(TAG, "分发推送消息失败", e);
        }
    }

    /** 读取 Activity 前台状态；读取失败或未就绪时按「不在前台」处理。 */
    private static boolean isAppForeground() {
        try {
            // Only a Boolean true counts as foreground; null or another type means background.
            Object v = EventBus.getInstance().invoke(EVENT_APP_FOREGROUND, null);
            return (v instanceof Boolean) && (Boolean) v;
        } catch (Exception ignored) {
        }
        return false;
    }

    /** 是否应弹窗：按全局开关 / 自己发的 / 正在查看的会话 / 免打扰综合判定。 */
    public static boolean shouldNotify(PushMessage message) {
        if (message == null) return false;
        try {
            // Without user settings, the global switch and the priority rewrite are skipped, but
            // the remaining checks still run.
            UserInfoEntity user = AccountManager.getInstance().getUserInfo();
            if (user != null && user.setting != null) {
                UserInfoSetting setting = user.setting;
                // 全局"新消息通知"关闭：任何都不提醒。
                if (setting.new_msg_notice == 0) return false;
                // 详情级别不是 0/1 时，按用户设置的 msg_show_detail 取值。
                int priority = message.priority;
                // Mutates the caller's message, even when a later check returns false.
                if (priority != 0 && priority != 1) {
                    message.priority = setting.msg_show_detail;
                }
            }
            // 自己发的消息不弹窗
            final String currentUid = AccountManager.getInstance().getUid();
            // Needs a non-empty current uid that equals the from_uid extra exactly.
            if (!TextUtils.isEmpty(currentUid)
                    && currentUid.equals(message.extras.get("from_uid"))) {
                return false;
            }
            // 应用在前台且正在查看该会话时不弹窗。
            if (!TextUtils.isEmpty(message.channel) && isAppForeground()) {
                Object vc = EventBus.getInstance().invoke(EVENT_CHATTING_CHANNEL_ID, null);
                if (vc instanceof String && message.channel.equals(vc)) {
                    return false;
                }
            }
            // 会话免打扰时不弹窗
            if (!TextUtils.isEmpty(message.channel)) {
                // The mute lookup has its own catch, so a failure there still lets the message
                // notify; a mute value of 1 suppresses.
                try {
                    WKChannel channel = WKIM.getInstance().getChannelManager()
                            .getChannel(message.channel, message.type);
                    if (channel != null && channel.mute == 1) return false;
                } catch (Exception e) {
                    Log.w(TAG, "查会话免打扰失败，按允许提醒处理", e);
                }
            }
            return true;
        } catch (Exception e) {
            // 出错按允许提醒处理，避免漏提醒
            Log.w(TAG, "推送过滤异常，按允许提醒处理", e);
            // Any other exception in the checks also yields true.
            return true;
        }
    }
}
