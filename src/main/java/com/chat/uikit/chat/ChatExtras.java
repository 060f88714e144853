/*
 * Attaches extra behaviour to a ChatActivity's message list. It is built once in initView and gets
 * rows through onMessages. Most features go through named EventBus calls, and their results are
 * type-checked with instanceof and Boolean.TRUE.equals before use. It observes the activity
 * lifecycle for the screenshot watcher, watches list touches for the long-press menu, and keeps
 * the pinned view so the menu can tell pin from unpin.
 */
package com.chat.uikit.chat;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.PopupMenuItem;
import com.chat.base.msg.ChatAdapter;
import com.chat.base.msg.IConversationContext;
import com.chat.uikit.favorite.FavoriteModel;
import com.chat.uikit.group.GroupModel;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiCallback;
import entity.ChatMsgItemEntity;
import entity.PinMessageRequest;
import eventbus.EventBus;
import events.ReadDetailEvent;
import events.ReadReceiptEvent;
import flagship.FlagshipHelper;
import r3.BackgroundImageRequest;
import store.ReadCountStore;
import ui.DialogManager;
import ui.ToastHelper;
import util.PermissionHelper;

/**
 * The chat's extras, joined through the app's hooks: the pinned bar of a group, the background,
 * read receipts (reported on sight, counts under one's own messages), the screenshot watcher
 * while the chat is in front, and a long press on a message (save it, pin or unpin it).
 */
public class ChatExtras implements LifecycleEventObserver {
    private final ChatActivity chat;
    private final ChatAdapter adapter;
    private final WKChannel channel;
    /**
     * Stays null outside groups, and also when "get_pinned_message_view" does not return a
     * PinnedMessageView; the menu then always offers pin.
     */
    private PinnedMessageHelper.PinnedMessageView pinnedView;

    public ChatExtras(ChatActivity chat, RecyclerView list, ChatAdapter adapter) {
        this.chat = chat;
        this.adapter = adapter;
        this.channel = chat.getChannel();
        // The background request names the image view and the channel id.
        EventBus.getInstance().invoke("set_chat_bg", new BackgroundImageRequest(chat.findViewById(R.id.chatBgIv), channel.channelID, null));
        if (channel.channelType == 2) showPinned();
        chat.getLifecycle().addObserver(this);
        // The detector sees every touch on the list because onInterceptTouchEvent feeds it and
        // then returns false. Scrolling and the rows' own clicks therefore still work.
        GestureDetector detector = new GestureDetector(chat, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View row = list.findChildViewUnder(e.getX(), e.getY());
                // A press between rows, or on a row not yet bound to a position, opens no menu.
                int position = row == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(row);
                if (position != RecyclerView.NO_POSITION) showMenu(row, adapter.getData().get(position).wkMsg);
            }
        });
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    /** The group's pinned bar above the messages, after its members (with their roles) are known. */
    private void showPinned() {
        ViewGroup container = chat.findViewById(R.id.pinnedLayout);
        Object view = EventBus.getInstance().invoke("get_pinned_message_view", chat);
        if (!(view instanceof PinnedMessageHelper.PinnedMessageView)) return;
        pinnedView = (PinnedMessageHelper.PinnedMessageView) view;
        container.addView(pinnedView);
        // These handlers are registered on the app-wide EventBus and toggle this chat's container;
        // a later chat registering under the same names is what they compete with.
        EventBus.getInstance().register("show_pinned_view", o -> {
            container.setVisibility(View.VISIBLE);
            return null;
        });
        EventBus.getInstance().register("hide_pinned_view", o -> {
            container.setVisibility(View.GONE);
            return null;
        });
        // The members are fetched first so that the roles stored here are in place for showMenu's
        // pin check.
        GroupModel.getInstance().members(channel.channelID, new ApiCallback<List<GroupModel.Member>>() {
            @Override
            public void onSuccess(List<GroupModel.Member> result) {
                List<WKChannelMember> members = new ArrayList<>();
                for (GroupModel.Member member : result) {
                    WKChannelMember m = new WKChannelMember();
                    m.channelID = channel.channelID;
                    m.channelType = 2;
                    m.memberUID = member.uid;
                    m.memberName = member.name;
                    m.role = member.role;
                    members.add(m);
                }
                // The server's list is saved as members of the group (type 2), with role included,
                // before the pinned message loads.
                WKIM.getInstance().getChannelMembersManager().save(channel.channelID, (byte) 2, members);
                PinnedMessageHelper.loadPinnedMessage(channel.channelID, (byte) 2);
            }

            @Override
            public void onFail(int code, String msg) {
                // The pinned message still loads when the member fetch fails, with whatever
                // members are already stored.
                PinnedMessageHelper.loadPinnedMessage(channel.channelID, (byte) 2);
            }
        });
    }

    /** Messages now shown: others' unread ones are reported read; one's own get their read counts. */
    public void onMessages(List<ChatMsgItemEntity> rows) {
        List<String> read = new ArrayList<>();
        List<String> mine = new ArrayList<>();
        for (ChatMsgItemEntity row : rows) {
            WKMsg msg = row.wkMsg;
            // Rows without a server messageID are skipped in both lists.
            if (TextUtils.isEmpty(msg.messageID)) continue;
            // For three rows (one of the user's own, one unread from someone else, one already
            // read), mine gets the first and read gets the second. Each list then goes out in one
            // batch call.
            if (Boolean.TRUE.equals(EventBus.getInstance().invoke("show_receipt", msg))) mine.add(msg.messageID);
            else if (msg.unread) read.add(msg.messageID);
        }
        if (!read.isEmpty()) EventBus.getInstance().invoke("read_msg", new ReadReceiptEvent(read, channel.channelID, channel.channelType));
        // When the counts come back, the whole list is redrawn so bindReceipt picks them up.
        if (!mine.isEmpty()) FlagshipHelper.markReadAndCount(mine, adapter::notifyDataSetChanged);
    }

    /** The receipt under one of the user's messages: read or not (in a group, how many); a tap lists the readers. */
    public static void bindReceipt(TextView view, WKMsg msg, IConversationContext chat) {
        // A receipt is shown only when both stored counts are 0 or more; a negative count counts
        // as not known and hides the view.
        boolean known = !TextUtils.isEmpty(msg.messageID) && ReadCountStore.getInstance().getReadCount(msg.messageID) >= 0
                && ReadCountStore.getInstance().getUnreadCount(msg.messageID) >= 0;
        boolean show = known && Boolean.TRUE.equals(EventBus.getInstance().invoke("show_receipt", msg));
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) return;
        int read = ReadCountStore.getInstance().getReadCount(msg.messageID);
        // A group shows the read and unread counts. A 1:1 chat shows read when at least one reader
        // is counted, otherwise unread.
        view.setText(msg.channelType == 2
                ? view.getContext().getString(R.string.receipt_counts, read, ReadCountStore.getInstance().getUnreadCount(msg.messageID))
                : view.getContext().getString(read > 0 ? R.string.receipt_read : R.string.receipt_unread));
        view.setOnClickListener(v -> EventBus.getInstance().invoke("show_msg_read_detail", new ReadDetailEvent(chat, msg.messageID)));
    }

    private void showMenu(View anchor, WKMsg msg) {
        // Messages without a server id get no menu.
        if (TextUtils.isEmpty(msg.messageID)) return;
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(new PopupMenuItem(chat.getString(R.string.favorite), 0, () -> save(msg)));
        WKChannelMember me = WKIM.getInstance().getChannelMembersManager().getMember(channel.channelID, channel.channelType,
                AccountManager.getInstance().getUid());
        // Pin and unpin are offered only in a group, for a message with a sequence number above 0,
        // and to a stored member whose role is not 0.
        if (channel.channelType == 2 && msg.messageSeq > 0 && me != null && me.role != 0) {
            // The item unpins when this message is the one the pinned bar shows, and pins
            // otherwise.
            boolean unpin = pinnedView != null && msg.messageID.equals(pinnedView.getMessageId());
            items.add(new PopupMenuItem(chat.getString(unpin ? R.string.unpin : R.string.pin), 0, () -> EventBus.getInstance()
                    .invoke("chat_pinned_msg", new PinMessageRequest(msg.messageID, msg.messageSeq, channel.channelID, channel.channelType, unpin))));
        }
        DialogManager.getInstance().showPopupMenu(anchor, items);
    }

    private void save(WKMsg msg) {
        // A message with no decoded content is saved with empty text.
        String text = msg.baseContentMsgModel == null ? "" : msg.baseContentMsgModel.getDisplayContent();
        FavoriteModel.getInstance().add(msg.messageID, text, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                ToastHelper.getInstance().show(chat.getString(R.string.favorite_saved));
            }

            @Override
            public void onFail(int code, String msg) {
                ToastHelper.getInstance().showError(msg);
            }
        });
    }

    /** Turns the screenshot notice on: the watcher needs to read the device's images. */
    public static void askScreenshotNotice(Activity activity) {
        PermissionHelper.getInstance().request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                ToastHelper.getInstance().show(activity.getString(R.string.screenshot_notice_on));
            }

            @Override
            public void onDenied(boolean isPermanentlyDenied) {
            }
        }, activity, activity.getString(R.string.screenshot_notice_rationale),
                Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The screenshot watcher runs while the chat is in front. */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // The watcher starts on every resume and stops on every pause, so it runs only while this
        // chat is in front.
        if (event == Lifecycle.Event.ON_RESUME) EventBus.getInstance().invoke("start_screen_shot", chat);
        else if (event == Lifecycle.Event.ON_PAUSE) EventBus.getInstance().invoke("stop_screen_shot", null);
    }
}
