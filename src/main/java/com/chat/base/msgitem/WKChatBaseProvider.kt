package com.chat.base.msgitem

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.config.AccountManager
import com.chat.base.msg.ChatAdapter
import com.chat.uikit.chat.ChatExtras
import com.chat.base.views.BubbleLayout
import com.test.demo2.R
import com.xinbida.wukongim.WKIM
import com.xinbida.wukongim.entity.WKMsg
import entity.ChatMsgItemEntity

/**
 * The base of the chat's message items. The default row (chat_item_base) puts the item's own
 * view, from createView, on the sender's side, with the sender's name in a group; convert then
 * runs bindView, bindBubble, bindContent and bindStatus. An item with its own whole-row layout
 * (a tip) overrides layoutId and fills its row in convert.
 */
abstract class WKChatBaseProvider : BaseItemProvider<ChatMsgItemEntity>() {

    override val layoutId: Int
        get() = R.layout.chat_item_base

    /** The item's own view inside the row, or null when the row layout is all there is. */
    abstract fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View?

    abstract fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType)

    /** Sets up the item's view before its content; items give their bubble view to setBubbleView here. */
    open fun bindView(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
    }

    /** Styles the item's BubbleLayout, after bindView. */
    open fun bindBubble(parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
    }

    /** Shows the send status, after the content; also run when only the status changed. */
    open fun bindStatus(uiChatMsgItemEntity: ChatMsgItemEntity, parentView: View, fromType: WKChatIteMsgFromType) {
    }

    override fun convert(helper: BaseViewHolder, item: ChatMsgItemEntity) {
        val slot = helper.itemView.findViewById<FrameLayout>(R.id.chatContentLayout) ?: return
        val msg = item.wkMsg
        val from = fromType(msg)
        (helper.itemView as LinearLayout).gravity = if (from == WKChatIteMsgFromType.SEND) Gravity.END else Gravity.START
        val nameTv = helper.getView<TextView>(R.id.chatNameTv)
        val showName = from == WKChatIteMsgFromType.RECEIVED && msg.channelType == 2.toByte()
        nameTv.visibility = if (showName) View.VISIBLE else View.GONE
        if (showName) {
            nameTv.text = WKIM.getInstance().channelMembersManager.getMember(msg.channelID, msg.channelType, msg.fromUID)?.memberName ?: msg.fromUID
        }
        if (slot.tag != from) {
            slot.removeAllViews()
            createView(slot, from)?.let { slot.addView(it) }
            slot.tag = from
        }
        val position = helper.adapterPosition
        bindView(position, helper.itemView, item, from)
        bindBubble(helper.itemView, item, from)
        bindContent(position, helper.itemView, item, from)
        bindStatus(item, helper.itemView, from)
        (getAdapter() as? ChatAdapter)?.let { ChatExtras.bindReceipt(helper.getView(R.id.chatReceiptTv), msg, it.conversationContext) }
    }

    /** The message's place in its run of messages from one sender. */
    fun getMsgBgType(previousMsg: WKMsg?, wkMsg: WKMsg?, nextMsg: WKMsg?): WKMsgBgType {
        val joinsPrevious = previousMsg != null && previousMsg.fromUID == wkMsg?.fromUID
        val joinsNext = nextMsg != null && nextMsg.fromUID == wkMsg?.fromUID
        return when {
            joinsPrevious && joinsNext -> WKMsgBgType.MIDDLE
            joinsNext -> WKMsgBgType.FIRST
            joinsPrevious -> WKMsgBgType.LAST
            else -> WKMsgBgType.SINGLE
        }
    }

    /** Gives the view the bubble look of the row's message. */
    fun setBubbleView(view: View, uiChatMsgItemEntity: ChatMsgItemEntity) {
        val from = fromType(uiChatMsgItemEntity.wkMsg)
        val bgType = getMsgBgType(uiChatMsgItemEntity.previousMsg, uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsg)
        if (view is BubbleLayout) view.setBubbleStyle(bgType, from, uiChatMsgItemEntity.wkMsg.type)
        else view.background = BubbleLayout.background(view.context, bgType, from)
    }

    /** The widest a bubble may be: seven tenths of the screen. */
    fun getViewWidth(from: WKChatIteMsgFromType, uiChatMsgItemEntity: ChatMsgItemEntity): Int =
        (context.resources.displayMetrics.widthPixels * 0.7).toInt()

    companion object {
        @JvmStatic
        fun fromType(msg: WKMsg): WKChatIteMsgFromType =
            if (msg.fromUID != null && msg.fromUID == AccountManager.getInstance().uid) WKChatIteMsgFromType.SEND
            else WKChatIteMsgFromType.RECEIVED
    }
}
