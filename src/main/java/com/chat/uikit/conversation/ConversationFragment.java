/*
 * Shows the IM's stored conversations and refreshes them on resume, on each new message and after
 * the group sync. reload reads getAll again each time and replaces the adapter's list. A tap on a
 * row and a successful short-number search both go through openChat, which starts ChatActivity
 * with the channel id, type and name.
 */
package com.chat.uikit.conversation;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.base.base.WKBaseFragment;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;

import databinding.FragmentConversationBinding;
import search.UserSearchService;
import ui.ToastHelper;
import user.ChannelInfoLoader;

/**
 * The home's conversations tab: the IM's conversations, newest first (a tap opens the chat), and
 * a new chat with a user found by short number.
 */
public class ConversationFragment extends WKBaseFragment<FragmentConversationBinding> {
    /**
     * The key is unique per fragment instance, so each fragment adds and removes only its own
     * new-message listener.
     */
    private final String listenerKey = "ConversationFragment" + System.identityHashCode(this);
    private final ConversationAdapter adapter = new ConversationAdapter();

    @Override
    protected FragmentConversationBinding getViewBinding() {
        return FragmentConversationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.conversationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        wkVBinding.conversationRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener((a, view, position) -> {
            WKChannel channel = adapter.getItem(position).channel;
            openChat(channel.channelID, channel.channelType, ConversationAdapter.displayName(channel));
        });
        wkVBinding.startChatBtn.setOnClickListener(v -> {
            String shortNo = wkVBinding.searchEt.getText().toString().trim();
            if (TextUtils.isEmpty(shortNo)) return;
            UserSearchService.getInstance().searchUser(shortNo, (code, msg, result) -> {
                // A search without user data shows the returned message and opens nothing.
                if (result == null || result.data == null) {
                    ToastHelper.getInstance().show(msg);
                    return;
                }
                // A found user opens as a personal chat, channel type 1.
                openChat(result.data.uid, (byte) 1, result.data.name);
            });
        });
        // Added here and removed in onDestroyView, so the listener lives only as long as the view.
        WKIM.getInstance().getMsgManager().addOnNewMsgListener(listenerKey, msgs -> reload());
    }

    @Override
    protected void initData() {
        ChannelInfoLoader.getInstance().syncGroups(this::reload);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        // Does nothing while the binding is null, so a callback that arrives without a view is
        // ignored.
        if (wkVBinding != null) adapter.setList(WKIM.getInstance().getConversationManager().getAll());
    }

    private void openChat(String channelId, byte channelType, String name) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("channelType", channelType);
        intent.putExtra("channelName", name);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        WKIM.getInstance().getMsgManager().removeNewMsgListener(listenerKey);
        super.onDestroyView();
    }
}
