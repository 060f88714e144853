/*
 * Binds each WKConversation to an item_conversation row: the channel's display name, the text of
 * its last message, and an unread badge that is hidden at zero. ConversationFragment also uses
 * displayName to name the chat it opens.
 */
package com.chat.uikit.conversation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.test.demo2.R;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKConversation;

/** A conversation row: the channel's name, its newest message and the unread count. */
public class ConversationAdapter extends BaseQuickAdapter<WKConversation, BaseViewHolder> {

    public ConversationAdapter() {
        super(R.layout.item_conversation);
    }

    /** The remark, else the name, else the id. */
    public static String displayName(WKChannel channel) {
        if (!TextUtils.isEmpty(channel.channelRemark)) return channel.channelRemark;
        return TextUtils.isEmpty(channel.channelName) ? channel.channelID : channel.channelName;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, WKConversation item) {
        holder.setText(R.id.convNameTv, displayName(item.channel));
        // A conversation with no last message, or a last message without content, shows an empty
        // line.
        holder.setText(R.id.convContentTv, item.lastMsg == null || item.lastMsg.baseContentMsgModel == null ? ""
                : item.lastMsg.baseContentMsgModel.getDisplayContent());
        holder.setText(R.id.convUnreadTv, String.valueOf(item.unreadCount));
        // The count text is set even at zero, but at zero the badge is gone.
        holder.setGone(R.id.convUnreadTv, item.unreadCount == 0);
    }
}
