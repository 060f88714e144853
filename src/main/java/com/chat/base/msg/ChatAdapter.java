package com.chat.base.msg;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chat.base.msgitem.WKChatBaseProvider;
import com.chat.base.msgitem.WKTextProvider;
import com.chat.base.msgitem.WKTipProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import entity.ChatMsgItemEntity;

/**
 * The chat's list: each row is shown by the item provider of its message type; a type without
 * one is shown as a tip. The application registers the providers (addProvider); each adapter
 * makes its own instances of them.
 */
public class ChatAdapter extends BaseProviderMultiAdapter<ChatMsgItemEntity> {
    private static final Map<Integer, Supplier<WKChatBaseProvider>> PROVIDERS = new LinkedHashMap<>();
    private final IConversationContext conversationContext;

    public ChatAdapter(IConversationContext conversationContext) {
        super(new ArrayList<>());
        this.conversationContext = conversationContext;
        addItemProvider(new WKTextProvider());
        addItemProvider(new WKTipProvider());
        for (Supplier<WKChatBaseProvider> provider : PROVIDERS.values()) addItemProvider(provider.get());
    }

    /** Registers the item of a message type (its itemViewType) for every chat. */
    public static void addProvider(Supplier<WKChatBaseProvider> provider) {
        PROVIDERS.put(provider.get().getItemViewType(), provider);
    }

    public IConversationContext getConversationContext() {
        return conversationContext;
    }

    @Override
    protected int getItemType(@NonNull List<? extends ChatMsgItemEntity> data, int position) {
        int type = data.get(position).wkMsg.type;
        return getItemProvider(type) != null ? type : 0;
    }
}
