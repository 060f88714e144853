/*
 * Shows a text message as a bubble row in the chat list. createView inflates the text layout,
 * bindView gives its text view the bubble look, bindContent fills it with the message's text, and
 * bindStatus sets the status line beside it. Each bind step looks the views up by id in the row it
 * is handed, and all of them read the same wkMsg.
 */
package com.chat.base.msgitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.test.demo2.R
import entity.ChatMsgItemEntity
import manager.MessageManager

/** Text messages (type 1): the text in a bubble; a failed send of one's own is resent on a tap. */
class WKTextProvider : WKChatBaseProvider() {
    override val itemViewType: Int
        get() = 1

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View =
        LayoutInflater.from(context).inflate(R.layout.chat_item_text, parentView, false)

    override fun bindView(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        setBubbleView(parentView.findViewById(R.id.textContentTv), uiChatMsgItemEntity)
    }

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        val textView = parentView.findViewById<TextView>(R.id.textContentTv)
        textView.maxWidth = getViewWidth(from, uiChatMsgItemEntity)
        // A null content model leaves the text null, so the bubble shows nothing.
        textView.text = uiChatMsgItemEntity.wkMsg.baseContentMsgModel?.displayContent
        textView.setOnClickListener {
            val msg = uiChatMsgItemEntity.wkMsg
            // A tap resends only one's own message with status 2, the status that bindStatus shows
            // as failed. Any other tap does nothing.
            if (from == WKChatIteMsgFromType.SEND && msg.status == 2) MessageManager.getInstance().resend(msg)
        }
    }

    override fun bindStatus(uiChatMsgItemEntity: ChatMsgItemEntity, parentView: View, fromType: WKChatIteMsgFromType) {
        val statusTv = parentView.findViewById<TextView>(R.id.textStatusTv)
        // Another user's message counts as status 1, so its status line is always hidden. One's
        // own message shows the line for every status but 1: "failed" for 2, and "loading" for any
        // other, e.g. 0.
        val status = if (fromType == WKChatIteMsgFromType.SEND) uiChatMsgItemEntity.wkMsg.status else 1
        statusTv.visibility = if (status == 1) View.GONE else View.VISIBLE
        statusTv.setText(if (status == 2) R.string.chat_send_failed else R.string.message_state_loading)
    }
}
