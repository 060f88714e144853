/*
 * Shows a transfer-confirmation tip as text inside the shared tip layout instead of a message
 * bubble. createView returns null and bindContent does nothing, so the text is set only in
 * convert. convert takes the display text from the decoded content first. If that text is null or
 * empty, it parses the raw JSON content string and decodes it only when a "content" object is
 * present. Non-empty text gets a RoundBackgroundSpan in the focus color over its full length, and
 * the result goes into tvTime.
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
import com.chat.uikit.chat.msgmodel.WKTransferConfirmTipContent
import utils.DensityUtils
import entity.ChatMsgItemEntity
import com.test.demo2.R
import org.json.JSONObject

class TransferConfirmTipProvider : WKChatBaseProvider() {
    override val itemViewType: Int
        get() {
            // View type 2004 selects this provider for confirmation tips.
            return 2004
        }

    override val layoutId: Int
        get() {
            return R.layout.chat_tip_common_view
        }
    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? {
        return null
    }

    override fun bindContent(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
    }

    override fun convert(helper: BaseViewHolder, item: ChatMsgItemEntity) {
        super.convert(helper, item)
        val tvTime: TextView = helper.getView(R.id.tvTime)
        val baseContentMsgModel = item.wkMsg?.baseContentMsgModel
        val content = baseContentMsgModel as? WKTransferConfirmTipContent
        // Null when the model is missing or is not a WKTransferConfirmTipContent, which triggers
        // the raw JSON fallback below.
        var displayContent = content?.getDisplayContent()
        if (displayContent.isNullOrEmpty()) {
            val raw = item.wkMsg?.content
            if (!raw.isNullOrEmpty()) {
                // Any parse or decode failure is printed and leaves displayContent empty, so the
                // tip shows no text.
                try {
                    val json = JSONObject(item.wkMsg.content)
                    // 含 content 对象时才解码出 displayContent
                    if (json.optJSONObject("content") != null) {
                        val parsedContent = WKTransferConfirmTipContent()
                        parsedContent.decodeMsg(json)
                        displayContent = parsedContent.getDisplayContent()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // orEmpty turns null into "", which skips the span and clears tvTime.
        val spannableString = SpannableString(displayContent.orEmpty())
        if (spannableString.isNotEmpty()) {
            // Both size arguments are dp values converted to pixels through DensityUtils.
            val span = RoundBackgroundSpan(
                ContextCompat.getColor(context, R.color.focus),
                DensityUtils.dp(5f),
                DensityUtils.dp(10f)
            )
            // The span covers the whole string with flags 0.
            spannableString.setSpan(span, 0, spannableString.length, 0)
        }
        tvTime.text = spannableString
    }

}
