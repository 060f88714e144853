/*
 * Shows a tip line naming the chat's channel with a highlighted keyword that, when tapped, runs a
 * chain of asynchronous steps ending in a friend request. convert formats the tip from the
 * channel's remark or name, then binds the click handler. The handler hides the keyboard, loads
 * user info for the channel id, searches by that user's short_no to get a vercode, asks for a
 * remark in an input dialog and sends the request with applyAddFriend. Each failed step ends the
 * chain with a toast. bindContent and createView add nothing; all content is set in convert.
 */
package app.chat.msgitem

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.msg.ChatAdapter
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.views.HighlightTextBuilder
import com.xinbida.wukongim.WKIM
import dialog.DialogConfig
import entity.ChatMsgItemEntity
import friend.FriendApi
import res.IdRes
import res.LayoutRes
import res.StringRes
import search.UserSearchService
import user.ChannelInfoLoader
import ui.DialogManager
import ui.ToastHelper

/**
 * Tip item with a tappable keyword that looks up the channel's user and sends a friend request.
 */
class ContactCardProvider : WKChatBaseProvider() {

    override fun convert(helper: BaseViewHolder, item: ChatMsgItemEntity) {
        super.convert(helper, item)
        // The channel can be absent; the name then stays empty and the tip is formatted with an
        // empty string.
        val channel = WKIM.getInstance().channelManager.getChannel(item.wkMsg.channelID, item.wkMsg.channelType)
        var name = ""
        if (channel != null) {
            // A non-empty remark wins over the channel name.
            name = if (TextUtils.isEmpty(channel.channelRemark)) channel.channelName else channel.channelRemark
        }
        val content = String.format(context.getString(StringRes.contact_card_tip), name)
        helper.setText(IdRes.contentTv, content)
        // Only the add_friend keyword within the tip text gets the link color and the click
        // handler.
        HighlightTextBuilder().setColor(DialogConfig.linkColor).setClickable(true).setKeyword(context.getString(StringRes.add_friend)).setText(content).bindView(helper.getView(IdRes.contentTv)).setOnClickListener { _, _ ->
            (getAdapter() as ChatAdapter).getConversationContext().hideSoftKeyboard()
            val channelId = item.wkMsg.channelID
            // The empty second argument and the callback's code and msg go unused; only short_no
            // decides whether the chain goes on.
            ChannelInfoLoader.getInstance().loadUserInfo(channelId, "") { code, msg, userInfo ->
                if (userInfo != null && userInfo.short_no != null && userInfo.short_no!!.isNotEmpty()) {
                    // The search is needed because applyAddFriend requires a vercode, which user
                    // info alone does not give here.
                    UserSearchService.getInstance().searchUser(userInfo.short_no) { searchCode, searchMsg, entity ->
                        val vercode = entity?.data?.vercode
                        // Both a non-200 code and a missing or empty vercode lead to the same
                        // user_not_found toast as a missing short_no.
                        if (searchCode == 200 && vercode != null && vercode.isNotEmpty()) {
                                // The typed remark is passed to applyAddFriend unchanged, with the
                                // channel id as the target.
                                DialogManager.getInstance().showInputDialog(context, context.getString(StringRes.apply_friend), context.getString(StringRes.apply_friend_remark), "", context.getString(StringRes.apply_friend_remark), 20) { remark ->
                                FriendApi.getInstance().applyAddFriend(channelId, vercode, remark) { applyCode, applyMsg ->
                                        if (applyCode == 200) {
                                            // On 200 a fixed success message is shown; any other
                                            // code shows the message returned with the response.
                                            ToastHelper.getInstance().show(context.getString(StringRes.apply_friend_sent))
                                        } else {
                                            ToastHelper.getInstance().show(applyMsg)
                                        }
                                    }
                                }
                            } else {
                            ToastHelper.getInstance().show(context.getString(StringRes.user_not_found))
                            }
                        }
                    } else {
                    ToastHelper.getInstance().show(context.getString(StringRes.user_not_found))
                    }
                }
            }
    }

    override val layoutId: Int
        get() = LayoutRes.chat_item_contact_card

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // no-op
    }

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? {
        return null
    }

    override val itemViewType: Int
        get() = -9
}
