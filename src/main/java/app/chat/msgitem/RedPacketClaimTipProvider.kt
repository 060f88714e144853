/*
 * Shows a red packet claim tip as a single text with a rounded background span. convert first
 * takes the text from the parsed WKRedPacketClaimTipContent. If that gives nothing, it decodes the
 * raw message JSON into a fresh content object. Empty text gets no span. bindContent and
 * createView add nothing; all content is set in convert.
 */
package app.chat.msgitem

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.ui.components.RoundBackgroundSpan
import com.chat.uikit.chat.msgmodel.WKRedPacketClaimTipContent
import utils.DensityUtils
import org.json.JSONObject
import entity.ChatMsgItemEntity
import res.ColorRes
import res.IdRes
import res.LayoutRes

/**
 * Provider for rendering red packet claim tip messages.
 */
class RedPacketClaimTipProvider : WKChatBaseProvider() {

    override val itemViewType: Int
        get() = 2003

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // No extra binding needed
    }

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? {
        return null
    }

    override val layoutId: Int
        get() = LayoutRes.chat_item_red_packet_claim_tip

    override fun convert(helper: BaseViewHolder, item: ChatMsgItemEntity) {
        super.convert(helper, item)

        val tvContent = helper.getView<TextView>(IdRes.contentTv)
        val msgContent = item.wkMsg?.baseContentMsgModel
        // Null when there is no message or its content is of another type.
        var displayContent = (msgContent as? WKRedPacketClaimTipContent)?.getDisplayContent()

        // Fall back to decoding the raw message JSON when the parsed model has no text
        if (displayContent.isNullOrEmpty()) {
            val raw = item.wkMsg?.content
            if (!raw.isNullOrEmpty()) {
                try {
                    // Malformed JSON throws here; the catch leaves displayContent null or empty,
                    // so the tip ends up blank.
                    val jsonObject = JSONObject(item.wkMsg.content)
                    // Decoding runs only when a nested "content" object exists, yet the whole
                    // top-level object is passed to decodeMsg.
                    if (jsonObject.optJSONObject("content") != null) {
                        val claimContent = WKRedPacketClaimTipContent()
                        claimContent.decodeMsg(jsonObject)
                        displayContent = claimContent.getDisplayContent()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // A null result becomes an empty string, so the view is still cleared.
        val tipText = displayContent ?: ""
        val spanText = SpannableString(tipText)
        if (spanText.isNotEmpty()) {
            // The span covers the whole text with no flags and uses two sizes, 5dp and 10dp,
            // converted to pixels by DensityUtils.
            spanText.setSpan(
                RoundBackgroundSpan(
                    ContextCompat.getColor(context, ColorRes.tip_background),
                    DensityUtils.dp(5f),
                    DensityUtils.dp(10f)
                ),
                0,
                spanText.length,
                0
            )
        }
        // Assigned even when empty, so a recycled view never keeps an older tip.
        tvContent.text = spanText
    }
}
