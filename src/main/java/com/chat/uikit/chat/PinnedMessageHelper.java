/*
 * Shows a single pinned-message bar above a chat and keeps its state in static fields shared by
 * every method here. registerListeners hooks two EventBus keys: one builds the bar for a
 * ChatActivity and remembers that activity weakly, the other turns pin or unpin requests into a
 * confirm dialog and then a server toggle. loadPinnedMessage fetches a channel's pins, picks the
 * newest non-deleted entry and finds its message body. It then fills the bar with a
 * sender-prefixed preview and fires "show_pinned_view", or clears it and fires "hide_pinned_view".
 * The bar must be requested through the EventBus before a load can show anything, and every
 * successful toggle reloads the pins.
 */
package com.chat.uikit.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import theme.Theme;

import ui.DialogManager;
import utils.DensityUtils;
import ui.ToastHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.AccountManager;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.UIKitApplication;
import com.chat.uikit.message.MessageModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;

import app.network.ApiCallback;

import java.lang.ref.WeakReference;

import eventbus.EventBus;

import entity.PinMessageRequest;

import res.Drawables;
import res.Strings;

/**
 * 群聊置顶消息条管理器。
 * <p>
 * 所有状态（pinnedView / channelId / channelType / activityRef）收敛在此类内部，
 * 消息条的创建、更新、隐藏、取消置顶按钮均由本类统一管理。
 */
public abstract class PinnedMessageHelper {

    /**
     * Channel of the most recent loadPinnedMessage call; unpinCurrentMessage sends its toggle to
     * this channel, not to the activity's.
     */
    private static String channelId = "";
    private static byte channelType = 0;

    /**
     * Replaced each time "get_pinned_message_view" is asked with a ChatActivity, so only the
     * newest bar receives updates.
     */
    private static PinnedMessageView pinnedView;
    /**
     * Held weakly so this static field does not keep a closed chat screen alive; every reader must
     * handle get() returning null.
     */
    private static WeakReference<ChatActivity> activityRef;

    /**
     * Lets the nested bar view reach the current activity to scroll to the pinned message.
     */
    static WeakReference<ChatActivity> getActivityRef() {
        return activityRef;
    }

    // ====================== 置顶数据处理 ======================

    /**
     * 处理置顶消息接口返回的数据。
     */
    static void handlePinnedResponse(String ch, byte ct, JSONObject data) {
        updatePinnedView(ch, ct, data);
    }

    /**
     * 加载群聊置顶消息。
     */
    public static void loadPinnedMessage(String ch, byte ct) {
        // An empty channel id returns before the stored channel fields change, so the previous
        // channel stays current.
        if (TextUtils.isEmpty(ch)) return;
        channelId = ch;
        channelType = ct;
        MessageModel.getInstance().getPinnedMessages(ch, ct, new ApiCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            public void onResponse(JSONObject data) {
                // A response for another chat than the one whose bar is now registered (the user
                // opened another chat meanwhile) is dropped. Otherwise it uses the channel it was
                // requested for, not the stored fields, to look up member names and unpin rights.
                ChatActivity act = activityRef != null ? activityRef.get() : null;
                // When no activity is registered this check passes, and the response is still
                // applied: clearing paths run, but the show step in updatePinnedView is skipped.
                if (act != null && (!ch.equals(act.getChannel().channelID) || ct != act.getChannel().channelType)) return;
                handlePinnedResponse(ch, ct, data);
            }

            @Override
            public void onSuccess(Object o) {
                // The success payload is treated as a JSONObject and sent through the same channel
                // check.
                onResponse((JSONObject) o);
            }
        });
    }

    /**
     * 根据置顶数据更新消息条，无有效置顶时隐藏消息条。
     */
    private static void updatePinnedView(String ch, byte ct, JSONObject pinnedData) {
        if (pinnedData == null) {
            hidePinnedView();
            return;
        }
        JSONArray items = pinnedData.getJSONArray("pinned_messages");
        if (items == null || items.isEmpty()) {
            hidePinnedView();
            return;
        }
        // 找出有效且 version 最新的置顶条目
        JSONObject latestItem = null;
        // Starting at Long.MIN_VALUE lets any version, even zero or negative, be picked. Because
        // the test is >=, the later entry wins a tie: versions 3, 5, 5 select the third entry.
        long latestVer = Long.MIN_VALUE;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item == null) continue;
            if (item.getIntValue("is_deleted") == 1) continue;
            long ver = item.getLongValue("version");
            if (ver >= latestVer) {
                latestVer = ver;
                latestItem = item;
            }
        }
        if (latestItem == null) {
            hidePinnedView();
            return;
        }
        String pinnedMsgId = latestItem.getString("message_id");
        long pinnedMsgSeq = latestItem.getLongValue("message_seq");
        // A pin with no id or with a sequence of 0 or less cannot be shown or jumped to, so the
        // bar is cleared instead.
        if (TextUtils.isEmpty(pinnedMsgId) || pinnedMsgSeq <= 0) {
            hidePinnedView();
            return;
        }
        // 从 messages 列表中按 message_idstr 查找消息内容
        JSONArray messages = pinnedData.getJSONArray("messages");
        String fromUid = "";
        JSONObject payload = null;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                JSONObject msg = messages.getJSONObject(i);
                if (msg == null) continue;
                String idStr = msg.getString("message_idstr");
                // Entries without a string id fall back to the numeric one, so message_id 123
                // matches a pinned id of "123"; ids of 0 or less never match.
                if (TextUtils.isEmpty(idStr)) {
                    long id = msg.getLongValue("message_id");
                    if (id > 0) idStr = String.valueOf(id);
                }
                if (pinnedMsgId.equals(idStr)) {
                    fromUid = msg.getString("from_uid");
                    payload = msg.getJSONObject("payload");
                    break;
                }
            }
        }
        // A pin whose message body is absent from the response clears the bar, and no placeholder
        // is shown.
        if (payload == null) {
            hidePinnedView();
            return;
        }
        String content = getMessagePreview(payload);
        String memberName = getMemberName(ch, ct, fromUid);
        // With a name the text reads "name：preview"; without one it is just the preview.
        String fullContent = !TextUtils.isEmpty(memberName)
                ? memberName + "：" + content
                : content;
        // The static field is read once into a local so that the null check and the later calls
        // use the same instance.
        PinnedMessageView view = pinnedView;
        ChatActivity act = activityRef != null ? activityRef.get() : null;
        if (view != null && act != null && !act.isFinishing()) {
            // setMessage must run before setUnpinVisible, because the button's visibility depends
            // on the message id that setMessage stores.
            view.setMessage(pinnedMsgId, pinnedMsgSeq, fullContent, fromUid);
            view.setUnpinVisible(canUnpin(ch, ct));
            EventBus.getInstance().invoke("show_pinned_view", null);
        }
    }

    /**
     * 提取消息内容预览。
     */
    private static String getMessagePreview(JSONObject payload) {
        int type = payload.getIntValue("type");
        // Type 1 is treated as text. Line breaks become spaces, the text is trimmed, and anything
        // over 40 characters is cut: a 45-character text becomes its first 40 characters plus "…".
        if (type == 1) {
            String text = payload.getString("content");
            if (TextUtils.isEmpty(text)) return "[消息]";
            text = text.replace("\n", " ").trim();
            return text.length() > 40 ? text.substring(0, 40) + "…" : text;
        }
        if (type == 2 || type == 3) return "[图片]";
        if (type == 5) return "[视频]";
        if (type == 4) return "[语音]";
        if (type == 8) return "[文件]";
        if (type == 6) return "[位置]";
        if (type == 7) return "[名片]";
        // Unknown types, and a payload with no type (read as 0), get the generic label.
        return "[消息]";
    }

    // ====================== 置顶 / 取消置顶 ======================

    /**
     * 取消当前置顶（先弹窗确认）。
     */
    public static void unpinCurrentMessage() {
        PinnedMessageView view = pinnedView;
        ChatActivity act = activityRef != null ? activityRef.get() : null;
        // Nothing happens unless a bar exists and its activity is still alive.
        if (view == null || act == null || act.isFinishing()) return;
        String msgId = view.getMessageId();
        long msgSeq = view.getMessageSeq();
        // A cleared bar has an empty id and sequence 0, so tapping unpin then does nothing.
        if (TextUtils.isEmpty(msgId) || msgSeq <= 0) return;
        DialogManager.getInstance().showDialog(act, "", act.getString(Strings.unpin_confirm), true, "", "", 0, 0, i -> {
            // Only a dialog result of 1 goes on to the server call; any other result dismisses
            // silently.
            if (i != 1) return;
            MessageModel.getInstance().togglePinnedMessage(msgId, msgSeq, channelId, channelType, (code, msg) -> {
                if (code == 200) {
                    ToastHelper.getInstance().show(act.getString(Strings.unpin_success));
                    // Reloading after success brings in the next newest pin, or clears the bar
                    // when none remain.
                    loadPinnedMessage(channelId, channelType);
                } else {
                    ToastHelper.getInstance().showError(TextUtils.isEmpty(msg) ? act.getString(Strings.operation_failed) : msg);
                }
            });
        });
    }

    /**
     * Runs the toggle without any dialog; callers confirm first when an activity is available.
     * Strings come from the application context because no activity may exist here.
     */
    private static void togglePin(PinMessageRequest p) {
        MessageModel.getInstance().togglePinnedMessage(
                p.messageId, p.messageSeq, p.channelId, p.channelType,
                (code, msg) -> {
                    if (code == 200) {
                        // 操作成功后再更新提示
                        ToastHelper.getInstance().show(
                                UIKitApplication.getInstance().getContext()
                                        .getString(p.unpin ? Strings.unpin_success : Strings.pin_success)
                        );
                        // Reloads the channel named in the request, which also makes that channel
                        // the stored current one.
                        loadPinnedMessage(p.channelId, p.channelType);
                    } else {
                        ToastHelper.getInstance().showError(
                                TextUtils.isEmpty(msg)
                                        ? UIKitApplication.getInstance().getContext().getString(Strings.operation_failed)
                                        : msg
                        );
                    }
                }
        );
    }

    // ====================== 辅助方法 ======================

    private static String getMemberName(String ch, byte ct, String uid) {
        // No sender uid means no name lookup, and the preview is shown without a prefix.
        if (TextUtils.isEmpty(uid)) return "";
        try {
            WKChannelMember m = WKIM.getInstance()
                    .getChannelMembersManager()
                    .getMember(ch, ct, uid);
            if (m != null) {
                // The member name is preferred and the remark is the fallback; any lookup
                // exception yields an empty name.
                if (!TextUtils.isEmpty(m.memberName)) return m.memberName;
                if (!TextUtils.isEmpty(m.memberRemark)) return m.memberRemark;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static void hidePinnedView() {
        PinnedMessageView view = pinnedView;
        // Clearing the id also hides the unpin button. The avatar keeps its last image, because
        // setMessage returns before touching it.
        if (view != null) view.setMessage("", 0, "", "");
        EventBus.getInstance().invoke("hide_pinned_view", null);
    }

    /**
     * 仅群聊（频道类型 2）中角色不为普通成员（0）的用户可取消置顶。
     */
    private static boolean canUnpin(String ch, byte ct) {
        // Non-group channels are rejected before any member lookup is done.
        if (ct != 2) return false;
        try {
            WKChannelMember m = WKIM.getInstance()
                    .getChannelMembersManager()
                    .getMember(ch, ct, AccountManager.getInstance().getUid());
            // The lookup uses the logged-in account's uid. A missing member or a failed lookup
            // means no unpin rights.
            return m != null && m.role != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    // ====================== 监听注册 ======================

    /**
     * 注册置顶消息条相关的监听器。
     */
    public static void registerListeners() {
        // 返回 PinnedMessageView，并记录所属的 ChatActivity
        EventBus.getInstance().register("get_pinned_message_view", o -> {
            // Any other argument gets null and leaves the stored bar and activity as they were.
            if (o instanceof ChatActivity) {
                ChatActivity act = (ChatActivity) o;
                // The activity and a fresh bar are stored together, so later updates go to this
                // screen's bar.
                activityRef = new WeakReference<>(act);
                pinnedView = new PinnedMessageView(act);
                return pinnedView;
            }
            return null;
        });
        // 监听置顶 / 取消置顶请求
        EventBus.getInstance().register("chat_pinned_msg", o -> {
            // Payloads of other types are ignored, and every path returns null.
            if (o instanceof PinMessageRequest) {
                PinMessageRequest p = (PinMessageRequest) o;
                ChatActivity act = activityRef != null ? activityRef.get() : null;
                if (act != null && !act.isFinishing()) {
                    String msg = act.getString(p.unpin ? Strings.unpin_confirm : Strings.pin_confirm);
                    DialogManager.getInstance().showDialog(act, "", msg, true, "", "", 0, 0, i -> {
                        // The dialog is an action mode: only result 1 triggers the toggle.
                        if (i == 1) togglePin(p);
                    });
                    return null;
                }
                // 无 Activity 上下文（或已销毁），跳过弹窗，直接执行
                togglePin(p);
            }
            return null;
        });
    }

    // ====================== 内部自定义 View ======================

    /**
     * 轻量级置顶消息条 View。
     * 布局：[📌 置顶标签 | 头像 昵称：内容   取消置顶]
     */
    public static class PinnedMessageView extends LinearLayout {

        private final AvatarView avatarView;
        private final TextView contentView;
        private final TextView unpinView;

        private String messageId = "";
        private long messageSeq = 0;
        private String fromUid = "";

        public PinnedMessageView(Context context) {
            super(context);
            // The bar fills whatever container it is added to; its height comes from that
            // container.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            boolean isDark = Theme.isDarkMode(context);
            int bg = isDark ? 0xFF2E2015 : 0xFFFFF0E4;
            setBackgroundColor(bg);
            int hPad = DensityUtils.dp(12);
            // Only horizontal padding is set, so the children are centred vertically by the
            // gravity above.
            setPadding(hPad, 0, hPad, 0);

            // 置顶 Pin 图标
            ImageView pinIcon = new ImageView(context);
            pinIcon.setImageResource(Drawables.ic_pin);
            pinIcon.setColorFilter(0xFFF4531C);
            LinearLayout.LayoutParams pinLp = new LayoutParams(DensityUtils.dp(18), DensityUtils.dp(18));
            pinLp.rightMargin = DensityUtils.dp(4);
            pinIcon.setLayoutParams(pinLp);
            addView(pinIcon);

            // 置顶 标签
            TextView tagView = new TextView(context);
            tagView.setText(Strings.pinned_tag);
            tagView.setTextSize(13);
            tagView.setTypeface(Typeface.DEFAULT_BOLD);
            tagView.setTextColor(0xFFF4531C);
            LinearLayout.LayoutParams tagLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tagLp.rightMargin = DensityUtils.dp(8);
            tagView.setLayoutParams(tagLp);
            addView(tagView);

            // 分隔线
            TextView divider = new TextView(context);
            divider.setText("|");
            divider.setTextSize(13);
            divider.setTextColor(Theme.lineColor);
            LinearLayout.LayoutParams divLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            divLp.rightMargin = DensityUtils.dp(8);
            divider.setLayoutParams(divLp);
            addView(divider);

            // 发送者头像
            avatarView = new AvatarView(context);
            // The avatar gets the same 28 dp size as its layout params below.
            avatarView.setSize(28, 14);
            LinearLayout.LayoutParams avaLp = new LayoutParams(DensityUtils.dp(28), DensityUtils.dp(28));
            avaLp.rightMargin = DensityUtils.dp(6);
            avatarView.setLayoutParams(avaLp);
            addView(avatarView);

            // 消息内容（含发送者昵称）
            contentView = new TextView(context);
            contentView.setSingleLine(true);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setTextSize(14);
            contentView.setTextColor(isDark ? 0xFFE0E0E0 : 0xFF333333);
            // Zero width with weight 1 makes the content take all leftover width, keeping the
            // unpin button pinned at the right end while long text ellipsizes.
            LayoutParams contentLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            contentView.setLayoutParams(contentLp);
            addView(contentView);

            // 取消置顶按钮
            unpinView = new TextView(context);
            unpinView.setText(Strings.unpin);
            unpinView.setTextSize(13);
            unpinView.setTextColor(0xFFF4531C);
            unpinView.setGravity(Gravity.CENTER);
            // The button starts hidden and appears only through setUnpinVisible once a pin with
            // unpin rights is set.
            unpinView.setVisibility(View.GONE);
            LinearLayout.LayoutParams unpinLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            unpinLp.leftMargin = DensityUtils.dp(8);
            unpinView.setLayoutParams(unpinLp);
            addView(unpinView);

            // A tap anywhere on the bar jumps to the message; the unpin button's own listener
            // handles taps on it instead.
            setOnClickListener(v -> jumpToMessage());
            unpinView.setOnClickListener(v -> unpinCurrentMessage());
        }

        private void jumpToMessage() {
            ChatActivity act = PinnedMessageHelper.getActivityRef() != null
                    ? PinnedMessageHelper.getActivityRef().get() : null;
            // A sequence of 0 means a cleared bar, so the scroll is skipped.
            if (act != null && messageSeq > 0) {
                act.scrollToMessage(messageSeq);
            }
        }

        public void setMessage(String messageId, long messageSeq, String content, String fromUid) {
            // Null arguments are stored as empty strings so the getters and emptiness checks never
            // see null.
            this.messageId = messageId != null ? messageId : "";
            this.messageSeq = messageSeq;
            this.fromUid = fromUid != null ? fromUid : "";
            contentView.setText(content != null ? content : "");
            // An empty id means the bar is being cleared: the button is hidden and the avatar code
            // is skipped.
            if (TextUtils.isEmpty(this.messageId)) {
                unpinView.setVisibility(GONE);
                return;
            }
            if (!TextUtils.isEmpty(this.fromUid)) {
                // 频道类型 1：个人
                avatarView.showAvatar(this.fromUid, (byte) 1);
            } else {
                // With no sender uid, any pending or shown image load on the avatar's image view
                // is cleared through Glide.
                com.bumptech.glide.Glide.with(avatarView).clear(avatarView.ivAvatar);
            }
        }

        public String getMessageId() {
            return messageId;
        }

        public long getMessageSeq() {
            return messageSeq;
        }

        public void setUnpinVisible(boolean visible) {
            // The button shows only when it is both permitted and a message is set; a cleared bar
            // keeps it hidden even when visible is true.
            unpinView.setVisibility(visible && !TextUtils.isEmpty(messageId) ? VISIBLE : GONE);
        }
    }
}
