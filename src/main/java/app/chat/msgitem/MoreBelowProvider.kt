/*
 * Gives ChatAdapter a row for message type -12 that shows its layout as it stands: it adds no
 * inner view and fills nothing.
 */
package app.chat.msgitem

import android.view.View
import android.view.ViewGroup
import entity.ChatMsgItemEntity
import app.uires.LayoutRes
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType

/** Message item of type -12 that only supplies its layout and binds no content. */
class MoreBelowProvider : WKChatBaseProvider() {
    /**
     * Messages of this type reach this row only after the provider is registered with
     * ChatAdapter.addProvider; until then they show as tips.
     */
    override val itemViewType: Int get() = -12

    override val layoutId: Int get() = LayoutRes.msg_more_below_layout

    /**
     * Null leaves the content slot empty, since convert adds only a returned view.
     */
    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? = null

    override fun bindContent(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType,
    ) {
    }
}
