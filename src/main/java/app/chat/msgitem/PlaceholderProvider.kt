/*
 * Supplies a placeholder chat row of view type -1 from a fixed layout. It binds no message data
 * and builds no content view.
 */
package app.chat.msgitem

import android.view.View
import android.view.ViewGroup
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import entity.ChatMsgItemEntity
import res.LayoutRes

/**
 * Provider for rendering placeholder items.
 */
class PlaceholderProvider : WKChatBaseProvider() {

    override val itemViewType: Int
        get() = -1

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // Nothing to bind for placeholder
    }

    /**
     * Returning null means no content view is built for this row.
     */
    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? {
        return null
    }

    override val layoutId: Int
        get() = LayoutRes.chat_item_placeholder
}
