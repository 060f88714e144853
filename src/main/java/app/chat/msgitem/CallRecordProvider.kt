/*
 * Renders a call record message as an icon and a text inside a bubble, and lets a tap on the
 * bubble start a new call of the same kind. createView inflates the layout whose views bindContent
 * then looks up by id. bindContent reads the parsed WKCallRecordContent, picks the icon from
 * callType, colors icon and text by message direction and wires the bubble click. bindBubble
 * styles that same bubble from the neighbouring messages. A click goes to the companion's
 * onCallRecordClicked, which starts a call only for channel type 1 with a non-empty channel id.
 */
package app.chat.msgitem

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.views.BubbleLayout
import com.chat.uikit.chat.msgmodel.WKCallRecordContent
import com.chat.uikit.rtc.RtcSignalManager
import entity.ChatMsgItemEntity
import res.ColorRes
import res.DrawableRes
import res.IdRes
import res.LayoutRes

/**
 * Provider for rendering call record messages (TYPE=21).
 */
class CallRecordProvider : WKChatBaseProvider() {

    override val itemViewType: Int
        get() = 21

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // Binding stops quietly when there is no message or when its content is not a call record,
        // so the inflated views keep whatever they showed before.
        val message = uiChatMsgItemEntity.wkMsg ?: return

        val callRecord = message.baseContentMsgModel as? WKCallRecordContent ?: return

        val icon = parentView.findViewById<ImageView>(IdRes.callIv)
        val text = parentView.findViewById<TextView>(IdRes.contentTv)
        // If the layout lacks either view, nothing is bound and no click listener is attached.
        if (icon == null || text == null) return

        // Only callType 1 selects the video icon; every other value, unknown ones included, falls
        // back to the voice icon.
        icon.setImageResource(
            if (callRecord.callType == 1) DrawableRes.ic_call_video else DrawableRes.ic_call_voice
        )
        // One color is shared by the icon tint and the text so they always match, e.g. a sent
        // record uses send_text_color for both.
        val color = ContextCompat.getColor(context, if (from == WKChatIteMsgFromType.SEND) ColorRes.send_text_color else ColorRes.receive_text_color)
        icon.imageTintList = ColorStateList.valueOf(color)
        text.setTextColor(color)
        text.text = callRecord.getDisplayContent()

        // The listener is set again on every bind, so a recycled view reports the entity and
        // record it currently shows; with no bubble view there is no tap handling.
        parentView.findViewById<BubbleLayout>(IdRes.bubbleLayout)?.setOnClickListener { view: View ->
            onCallRecordClicked(uiChatMsgItemEntity, this, callRecord, view)
        }
    }

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? {
        return LayoutInflater.from(context).inflate(LayoutRes.chat_item_call_record, parentView, false)
    }

    override fun bindBubble(parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        super.bindBubble(parentView, uiChatMsgItemEntity, from)
        // Runs after the base styling and passes 21, the same value as itemViewType.
        val bubbleLayout = parentView.findViewById<BubbleLayout>(IdRes.bubbleLayout)?: return
        bubbleLayout.setBubbleStyle(getMsgBgType(uiChatMsgItemEntity.previousMsg, uiChatMsgItemEntity.wkMsg, uiChatMsgItemEntity.nextMsg), from, 21)
    }

    companion object {
        private fun onCallRecordClicked(
            uiChatMsgItemEntity: ChatMsgItemEntity,
            provider: CallRecordProvider,
            callRecord: WKCallRecordContent,
            view: View
        ) {
            val message = uiChatMsgItemEntity.wkMsg ?: return
            // Taps in any channel type other than 1 are ignored.
            if (message.channelType.toInt() != 1) {
                return
            }
            val channelId = message.channelID
            if (channelId.isNullOrEmpty()) {
                return
            }
            // The new call reuses the recorded callType, so a video record redials as video.
            RtcSignalManager.getInstance().startCall(
                provider.context,
                channelId,
                callRecord.callType
            )
        }
    }
}
