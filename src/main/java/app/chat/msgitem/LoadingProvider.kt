/*
 * Supplies the chat row of view type -6, shown while messages load. The row comes from a fixed
 * layout holding a progress spinner. No message content is bound and no content view is built.
 */
package app.chat.msgitem

import android.view.View
import android.view.ViewGroup
import entity.ChatMsgItemEntity
import app.uires.IdRes
import app.uires.LayoutRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.ui.components.RadialProgressView

class LoadingProvider : WKChatBaseProvider() {
    override fun bindContent(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType,
    ) {
    }

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? = null

    override val itemViewType: Int get() = -6

    override val layoutId: Int get() = LayoutRes.msg_loading_layout

    override fun convert(helper: BaseViewHolder, item: ChatMsgItemEntity) {
        super.convert(helper, item)
        val loadingView: RadialProgressView = helper.getView(IdRes.progress_view)
        // The spinner size is set on every convert, after the base binding has run.
        loadingView.setSize(50)


    }
}
