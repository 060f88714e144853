/*
 * Builds the chat screen around one WKChannel, which is resolved from the intent before the base
 * activity's onCreate runs. Rows are ChatMsgItemEntity objects whose previousMsg and nextMsg links
 * are set in bulk by link and kept current by add as each new message is appended. IM new-message
 * and refresh listeners, keyed per instance, feed the adapter and are removed in onDestroy.
 * ChatExtras gets every batch of rows put on screen, for read reporting, and the panel's item
 * positions decide in onFunction which flow a tap starts.
 */
package com.chat.uikit.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.msg.ChatAdapter;
import com.chat.base.msg.IConversationContext;
import com.chat.uikit.asr.AsrDictationHost;
import com.chat.uikit.chat.msgmodel.WKLocationContent;
import com.test.demo2.R;
import com.chat.uikit.group.GroupMembersActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.msgitem.IconTextAdapter;
import app.chat.msgitem.TransferProvider;
import app.network.ApiCallback;
import contacts.ChooseContactsRequest;
import databinding.ActChatLayoutBinding;
import entity.ChatMsgItemEntity;
import event.P2pCallEvent;
import eventbus.EventBus;
import friend.FriendApi;
import manager.MessageManager;
import request.GroupCallRequest;
import user.ChannelInfoLoader;

/**
 * The chat with one channel (extras channelId, channelType (byte, 1 by default), channelName):
 * its messages from the IM, each row shown by its item, new ones as they arrive; a text input
 * with send, and a panel of functions (location, red packet, transfer, video call, in a 1:1 chat
 * voice call: the wallet screens when the app has them; the call through the "wk_p2p_call" event,
 * in a group the group call with the members picked through "create_video_call"). A 1:1 chat with someone who is not a friend starts with the
 * add-friend tip (item type -9).
 */
public class ChatActivity extends WKBaseActivity<ActChatLayoutBinding> implements IConversationContext {
    /**
     * The request code that onActivityResult checks for a picked location.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * The identity hash gives each open chat its own key, so that each one adds and removes only
     * its own IM listeners.
     */
    private final String listenerKey = "ChatActivity" + System.identityHashCode(this);
    private WKChannel channel;
    private ChatAdapter adapter;
    private ChatExtras extras;
    private AsrDictationHost dictation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String channelId = getIntent().getStringExtra("channelId");
        byte channelType = getIntent().getByteExtra("channelType", (byte) 1);
        // The channel stored by the IM is used when there is one. Otherwise a new channel is built
        // from the id and type alone, which then has no name or remark.
        channel = WKIM.getInstance().getChannelManager().getChannel(channelId, channelType);
        if (channel == null) channel = new WKChannel(channelId, channelType);
        String name = getIntent().getStringExtra("channelName");
        // A non-empty name from the intent replaces the stored name and is saved back to the IM.
        if (!TextUtils.isEmpty(name)) {
            channel.channelName = name;
            WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
        }
        // The channel is ready before super.onCreate, because the overrides below (setTitle,
        // initView, initData) all read it.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ActChatLayoutBinding getViewBinding() {
        return ActChatLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        // The title prefers the remark, then the name, then the raw channel id.
        titleTv.setText(!TextUtils.isEmpty(channel.channelRemark) ? channel.channelRemark
                : !TextUtils.isEmpty(channel.channelName) ? channel.channelName : channel.channelID);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        // Only a group (type 2) gets the members label and the tap handled by rightLayoutClick.
        return channel.channelType == 2 ? getString(R.string.group_members) : null;
    }

    @Override
    protected void rightLayoutClick() {
        if (channel.channelType == 2) {
            startActivity(new Intent(this, GroupMembersActivity.class).putExtra("groupNo", channel.channelID));
        }
    }

    @Override
    protected void initView() {
        adapter = new ChatAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The list fills from the bottom, so a short conversation sits just above the input.
        layoutManager.setStackFromEnd(true);
        wkVBinding.chatRecyclerView.setLayoutManager(layoutManager);
        wkVBinding.chatRecyclerView.setAdapter(adapter);
        extras = new ChatExtras(this, wkVBinding.chatRecyclerView, adapter);
        // Positions 0 to 3 are fixed (location, red packet, transfer, video call), and onFunction
        // branches on them. A voice call is added at position 4 only in a 1:1 chat (type 1).
        List<Pair<Integer, String>> items = new ArrayList<>(Arrays.asList(
                new Pair<>(R.drawable.ic_func_location, getString(R.string.func_location)),
                new Pair<>(R.drawable.ic_func_red_packet, getString(R.string.func_red_packet)),
                new Pair<>(R.drawable.ic_func_transfer, getString(R.string.func_transfer)),
                new Pair<>(R.drawable.ic_func_video_call, getString(R.string.func_video_call))));
        if (channel.channelType == 1) items.add(new Pair<>(R.drawable.ic_call_voice, getString(R.string.func_voice_call)));
        IconTextAdapter functions = new IconTextAdapter(this, items);
        functions.setClickListener(this::onFunction);
        wkVBinding.funcRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        wkVBinding.funcRecyclerView.setAdapter(functions);
    }

    /**
     * Picks the group's other members for a call, as many as it takes ("rtc_max_number" people
     * with this user), and starts it with them; backing out of the picker starts nothing.
     */
    private void pickGroupCallMembers() {
        Object max = EventBus.getInstance().invoke("rtc_max_number", null);
        // The picker limit is one less than "rtc_max_number", leaving room for this user: a
        // maximum of 9 allows 8 picks. When the event returns no Integer, the limit passed is -1.
        // The picked list is cast unchecked to WKChannel items.
        ChooseContactsRequest request = new ChooseContactsRequest(max instanceof Integer ? (Integer) max - 1 : -1, true, false, null,
                picked -> EventBus.getInstance().invoke("create_video_call", new GroupCallRequest(channel.channelID, (List<WKChannel>) picked)));
        request.users = new ArrayList<>();
        // The candidates come from the members stored locally for the group, with this user left
        // out.
        for (WKChannelMember member : WKIM.getInstance().getChannelMembersManager().getMembers(channel.channelID, (byte) 2)) {
            if (member.memberUID.equals(AccountManager.getInstance().getUid())) continue;
            UserInfoEntity user = new UserInfoEntity();
            user.uid = member.memberUID;
            user.name = member.memberName;
            request.users.add(user);
        }
        EventBus.getInstance().invoke("choose_contacts", request);
    }

    /** The panel's functions: a location, a red packet, a transfer (the wallet's screens), a video call, a voice call. */
    private void onFunction(int position) {
        // The panel closes before any function runs.
        wkVBinding.funcRecyclerView.setVisibility(View.GONE);
        if (position == 0) {
            startActivityForResult(new Intent(this, LocationPickerActivity.class), REQUEST_LOCATION);
        } else if (position == 3 && channel.channelType == 2) {
            pickGroupCallMembers();
        } else if (position >= 3) {
            // In a 1:1 chat, position 3 sends 1 (video) and position 4 sends 0 (voice).
            EventBus.getInstance().invoke("wk_p2p_call", new P2pCallEvent(this, position == 3 ? 1 : 0));
        } else if (position == 2 && channel.channelType == 2) {
            showToast(R.string.func_unavailable); // a transfer goes to one user, not to a group
        } else {
            // The wallet screens are named by string. When those classes are not in the app,
            // startActivity throws ActivityNotFoundException, and the catch below turns that into
            // a toast.
            Intent intent = new Intent().setClassName(this, position == 1
                    ? "com.chat.uikit.wallet.RedPacketSendActivity" : "com.chat.uikit.wallet.TransferActivity");
            boolean group = channel.channelType == 2;
            // A red packet in a group carries scope "group" and group_no; anything else carries
            // scope "private" and to_uid.
            intent.putExtra("scope", group ? "group" : "private");
            intent.putExtra(group ? "group_no" : "to_uid", channel.channelID);
            intent.putExtra("to_name", channel.channelName);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.func_unavailable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful location pick with data is sent. A latitude or longitude missing from
        // the result is taken as 0.
        if (requestCode != REQUEST_LOCATION || resultCode != RESULT_OK || data == null) return;
        WKLocationContent location = new WKLocationContent();
        location.latitude = data.getDoubleExtra("latitude", 0);
        location.longitude = data.getDoubleExtra("longitude", 0);
        location.address = data.getStringExtra("address");
        send(location);
    }

    @Override
    protected void initListener() {
        wkVBinding.sendBtn.setOnClickListener(v -> {
            // Surrounding whitespace is trimmed, and input that is blank after trimming sends
            // nothing and stays in the field.
            String text = wkVBinding.chatInputEt.getText().toString().trim();
            if (text.isEmpty()) return;
            send(new WKTextContent(text));
            wkVBinding.chatInputEt.setText("");
        });
        dictation = new AsrDictationHost(this, wkVBinding.chatInputEt, wkVBinding.micBtn);
        wkVBinding.moreBtn.setOnClickListener(v -> wkVBinding.funcRecyclerView.setVisibility(
                wkVBinding.funcRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Each batch delivered by the IM is filtered to this channel and appended row by row. The
        // unread count is cleared after every batch, including batches with nothing for this
        // channel.
        WKIM.getInstance().getMsgManager().addOnNewMsgListener(listenerKey, msgs -> {
            for (WKMsg msg : msgs) {
                if (isThisChannel(msg)) add(msg);
            }
            WKIM.getInstance().getConversationManager().clearUnread(channel.channelID, channel.channelType);
        });
        WKIM.getInstance().getMsgManager().addOnRefreshMsgListener(listenerKey, msg -> {
            List<ChatMsgItemEntity> rows = adapter.getData();
            for (int i = 0; i < rows.size(); i++) {
                // An update is matched by clientMsgNO. Every matching row gets the new status,
                // server id and sequence number in place and is redrawn alone.
                if (msg.clientMsgNO.equals(rows.get(i).wkMsg.clientMsgNO)) {
                    rows.get(i).wkMsg.status = msg.status;
                    rows.get(i).wkMsg.messageID = msg.messageID;
                    rows.get(i).wkMsg.messageSeq = msg.messageSeq;
                    adapter.notifyItemChanged(i);
                }
            }
        });
    }

    @Override
    protected void initData() {
        List<ChatMsgItemEntity> rows = new ArrayList<>();
        for (WKMsg msg : WKIM.getInstance().getMsgManager().getMessages(channel.channelID, channel.channelType)) {
            rows.add(new ChatMsgItemEntity(msg));
        }
        // The neighbour links are set before the rows reach the adapter, so the first bind already
        // sees them.
        link(rows);
        adapter.setList(rows);
        scrollToEnd();
        // The stored messages are reported to ChatExtras once, after the list is shown, so that
        // read receipts go out.
        extras.onMessages(rows);
        WKIM.getInstance().getConversationManager().clearUnread(channel.channelID, channel.channelType);
        // The name lookup and the add-friend tip apply only to a 1:1 chat with someone else;
        // groups and the chat with oneself stop here.
        if (channel.channelType != 1 || channel.channelID.equals(AccountManager.getInstance().getUid())) return;
        ChannelInfoLoader.getInstance().loadUserInfo(channel.channelID, "", (code, msg, user) -> {
            // The looked-up name is used only when the channel still has no name, and only then is
            // the title redrawn.
            if (user != null && TextUtils.isEmpty(channel.channelName) && !TextUtils.isEmpty(user.name)) {
                channel.channelName = user.name;
                setTitle((TextView) findViewById(R.id.titleTv));
            }
        });
        FriendApi.getInstance().getFriends(new ApiCallback<List<UserInfoEntity>>() {
            @Override
            public void onSuccess(List<UserInfoEntity> friends) {
                for (UserInfoEntity friend : friends) {
                    // The tip is skipped as soon as the channel id matches any friend's uid.
                    if (channel.channelID.equals(friend.uid)) return;
                }
                WKMsg tip = new WKMsg();
                tip.channelID = channel.channelID;
                tip.channelType = channel.channelType;
                // A row of type -9 holding only the channel is inserted at the top, which is where
                // the add-friend tip shows.
                tip.type = -9;
                adapter.getData().add(0, new ChatMsgItemEntity(tip));
                adapter.notifyItemInserted(0);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /** Sends a message of this content to the channel. */
    public void send(WKMessageContent content) {
        WKMsg msg = new WKMsg();
        msg.channelID = channel.channelID;
        msg.channelType = channel.channelType;
        msg.baseContentMsgModel = content;
        // The message takes the channel's details before it is handed to MessageManager.
        msg.setChannelInfo(channel);
        MessageManager.getInstance().sendMessage(msg);
    }

    private boolean isThisChannel(WKMsg msg) {
        return channel.channelID.equals(msg.channelID) && channel.channelType == msg.channelType;
    }

    private void add(WKMsg msg) {
        List<ChatMsgItemEntity> rows = adapter.getData();
        ChatMsgItemEntity row = new ChatMsgItemEntity(msg);
        if (!rows.isEmpty()) {
            ChatMsgItemEntity last = rows.get(rows.size() - 1);
            // The new message becomes the old last row's next message, and that row is redrawn,
            // since its look can depend on what follows.
            last.nextMsg = msg;
            row.previousMsg = last.wkMsg;
            adapter.notifyItemChanged(rows.size() - 1);
        }
        adapter.addData(row);
        scrollToEnd();
        // Only the new row is reported, so earlier rows are not reported again.
        extras.onMessages(Arrays.asList(row));
    }

    /** Scrolls to the loaded message of this sequence number (the pinned one). */
    public void scrollToMessage(long messageSeq) {
        List<ChatMsgItemEntity> rows = adapter.getData();
        for (int i = 0; i < rows.size(); i++) {
            // The loop runs to the end, so with duplicates the last matching row is where the list
            // ends up. A message that is not loaded causes no scroll.
            if (rows.get(i).wkMsg.messageSeq == messageSeq) wkVBinding.chatRecyclerView.scrollToPosition(i);
        }
    }

    private static void link(List<ChatMsgItemEntity> rows) {
        for (int i = 0; i < rows.size(); i++) {
            // The first row has no previous message and the last row has no next message.
            rows.get(i).previousMsg = i > 0 ? rows.get(i - 1).wkMsg : null;
            rows.get(i).nextMsg = i + 1 < rows.size() ? rows.get(i + 1).wkMsg : null;
        }
    }

    private void scrollToEnd() {
        if (adapter.getItemCount() > 0) wkVBinding.chatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public WKChannel getChannel() {
        return channel;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wkVBinding.chatInputEt.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a transfer's detail: its bubble shows the status the detail learnt
        if (TransferProvider.StatusCache.consumeLastOrderNo() != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed under the same key they were added with in initListener.
        dictation.destroy();
        WKIM.getInstance().getMsgManager().removeNewMsgListener(listenerKey);
        WKIM.getInstance().getMsgManager().removeRefreshMsgListener(listenerKey);
        super.onDestroy();
    }
}
