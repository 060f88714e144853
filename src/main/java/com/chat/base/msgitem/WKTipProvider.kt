/*
 * Shows a message as a centred tip line. layoutId names the tip layout while createView returns
 * null; convert writes the text into it, and bindContent does nothing.
 */
package com.chat.base.msgitem

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.test.demo2.R
import entity.ChatMsgItemEntity

/** Messages that no item shows otherwise: their display text as a centred tip. */
class WKTipProvider : WKChatBaseProvider() {
    override val itemViewType: Int
        get() = 0

    override val layoutId: Int
        get() = R.layout.chat_tip_common_view

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? = null

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
    }

    override fun convert(helper: BaseViewHolder, item: ChatMsgItemEntity) {
        val text = item.wkMsg.baseContentMsgModel?.displayContent
        // A null or empty display text falls back to the unknown-message string, so a message
        // without text still gets a line.
        helper.getView<TextView>(R.id.tvTime).text = if (text.isNullOrEmpty()) context.getString(R.string.chat_unknown_msg) else text
    }
}
