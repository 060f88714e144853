/*
 * Renders a money-transfer message as a transparent bubble showing amount, an optional note and a
 * status text, icon and background. A tap opens TransferDetailActivity when an order number
 * exists. The shown status comes from a companion cache keyed by order number and falls back to
 * the status carried in the message. When a non-final status has no usable cache entry,
 * bindContent starts at most one query per order at a time. On success it caches the reply and
 * redraws only the status views, provided the container still shows that order. Final statuses
 * stay cached indefinitely, while others are ignored after 60 seconds. The cache, the in-flight
 * set and the last order number live in the companion and are shared by every instance.
 */
package app.chat.msgitem

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.views.BubbleLayout
import com.chat.uikit.chat.msgmodel.WKTransferContent
import com.chat.uikit.wallet.TransferDetailActivity
import com.chat.uikit.wallet.WalletFormatter
import com.chat.uikit.wallet.entity.WalletTransfer
import app.network.ApiCallback
import wallet.WalletModel
import entity.ChatMsgItemEntity
import com.test.demo2.R

class TransferProvider : WKChatBaseProvider() {
    /**
     * View type 2001 is also the style key passed to setBubbleStyle below.
     */
    override val itemViewType: Int
        get() = 2001

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        return LayoutInflater.from(context).inflate(R.layout.chat_msg_item_transfer, parentView, false)
    }

    override fun bindBubble(
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        // After the base bubble is bound, the bg type is derived from the previous and next
        // messages, then the fill, selection, border and shadow are cleared so only the layout's
        // own backgrounds show.
        super.bindBubble(parentView, uiChatMsgItemEntity, from)
        val previousMsg = uiChatMsgItemEntity.previousMsg
        val wkMsg = uiChatMsgItemEntity.wkMsg
        val bgType = getMsgBgType(
            previousMsg,
            wkMsg,
            uiChatMsgItemEntity.nextMsg
        )
        val bubbleView = parentView.findViewById<BubbleLayout>(R.id.bubbleLayout)
        bubbleView.setBubbleStyle(bgType, from, 2001)
        bubbleView.setBubbleNormalColor(android.R.color.transparent)
        bubbleView.setBubbleSelectedColor(android.R.color.transparent)
        bubbleView.setBubbleBorderSize(0)
        bubbleView.setShadowRadius(0f)
    }

    override fun bindView(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        super.bindView(position, parentView, uiChatMsgItemEntity, from)
        val bubbleView = parentView.findViewById<BubbleLayout>(R.id.bubbleLayout)
        // Requires bubbleLayout; a layout without it throws here.
        setBubbleView(bubbleView!!, uiChatMsgItemEntity)
    }

    @SuppressLint("SetTextI18n")
    override fun bindContent(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val container = parentView.findViewById<LinearLayout>(R.id.msgLayout)
        // The message area is 85% of the available width, e.g. 1000 px gives 850 px.
        val containerWidth = (getViewWidth(from, uiChatMsgItemEntity) * 0.85).toInt()
        container.layoutParams.width = containerWidth

        // Hard cast: any content other than WKTransferContent throws here.
        val msgContent = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as WKTransferContent
        // 优先显示 amountYuan；为空则用 amountCents 格式化
        val displayAmount = if (msgContent.amountYuan.isNullOrEmpty()) {
            WalletFormatter.formatAmount(msgContent.amountCents)
        } else {
            msgContent.amountYuan
        }
        // The yuan sign is prefixed to whichever amount string was chosen.
        parentView.findViewById<TextView>(R.id.tvAmount).text = "¥$displayAmount"

        val tvNote = parentView.findViewById<TextView>(R.id.tvNote)
        if (msgContent.note.isNullOrEmpty()) {
            tvNote.visibility = View.GONE
        } else {
            tvNote.visibility = View.VISIBLE
            tvNote.text = msgContent.note
        }

        val isSend = from == WKChatIteMsgFromType.SEND
        val orderNo = msgContent.orderNo
        // The tag records which order this container shows, so a late query reply can detect that
        // a recycled row now belongs to another message.
        container.tag = orderNo

        // The cached or message status is drawn immediately, before any network reply.
        val resolvedStatus = resolveStatus(orderNo, msgContent.status)
        bindStatusViews(parentView, msgContent, resolvedStatus, isSend)
        queryOrderStatus(parentView, container, msgContent, isSend)

        // The bubble is styled again here and then given 8 dp side padding, e.g. density 2.75
        // gives 22 px.
        bindBubble(parentView, uiChatMsgItemEntity, from)
        val bubble = parentView.findViewById<BubbleLayout>(R.id.bubbleLayout)
        val dp8 = (8 * parentView.resources.displayMetrics.density).toInt()
        bubble.setPadding(dp8, bubble.paddingTop, dp8, bubble.paddingBottom)

        parentView.findViewById<View>(R.id.bubbleLayout).setOnClickListener {
            // orderNo is read at click time, and the detail screen receives it under the
            // "order_no" extra.
            val currentOrderNo = msgContent.orderNo
            if (!currentOrderNo.isNullOrEmpty()) {
                val intent = Intent(context, TransferDetailActivity::class.java)
                intent.putExtra("order_no", msgContent.orderNo)
                context.startActivity(intent)
            }
        }
    }

    /**
     * A valid cache entry wins over the message: a message saying "pending" with "success" cached
     * shows "success". A missing order number or an unusable entry falls back to the message
     * status.
     */
    private fun resolveStatus(orderNo: String?, status: String?): String? {
        if (orderNo.isNullOrEmpty()) return status
        return lookupStatus(orderNo) ?: status
    }

    /**
     * Guards run in order: no order number, a usable cached status, a final message status, or a
     * request already in flight each stop the query. The set's add returns false for an order
     * already pending, so repeated binds send one request.
     */
    private fun queryOrderStatus(parentView: View, container: LinearLayout, msgContent: WKTransferContent, isSend: Boolean) {
        val orderNo = msgContent.orderNo
        if (orderNo.isNullOrEmpty()) return
        if (lookupStatus(orderNo) != null) return
        if (isFinalStatus(msgContent.status)) return
        if (!pendingOrderNos.add(orderNo)) return
        WalletModel.sharedInstance().queryTransferDetail(orderNo,
            object : ApiCallback<WalletTransfer> {
                override fun onFail(code: Int, msg: String?) {
                    // On failure only the in-flight mark is cleared; the cache is untouched, so
                    // the next bind tries again.
                    pendingOrderNos.remove(orderNo)
                }

                override fun onSuccess(result: WalletTransfer) {
                    pendingOrderNos.remove(orderNo)
                    // A null status is stored as "". lookupStatus then returns "", which hides the
                    // status text, and being non-final it stops being used after 60 s.
                    val freshStatus = result.status ?: ""
                    orderStatusCache[orderNo] = freshStatus to System.currentTimeMillis()
                    // 视图仍对应该订单时只更新状态区，不刷新整个 item
                    if (container.tag == orderNo) {
                        // The views captured at query time are redrawn in place without rebinding
                        // the whole item.
                        bindStatusViews(parentView, msgContent, freshStatus, isSend)
                    }
                }
            })
    }

    /**
     * Null or empty status hides the text. The done icon and finished background appear only for
     * final statuses, and every other value gets the pending variants.
     */
    private fun bindStatusViews(parentView: View, msgContent: WKTransferContent, status: String?, isSend: Boolean) {
        val tvStatus = parentView.findViewById<TextView>(R.id.tvStatus)
        if (!status.isNullOrEmpty()) {
            tvStatus.visibility = View.VISIBLE
            tvStatus.text = WalletFormatter.getTransferDescription(status, isSend)
        } else {
            tvStatus.visibility = View.GONE
        }
        val ivIcon = parentView.findViewById<ImageView>(R.id.ivIcon)
        // The icon view is optional here, but stateView below must exist.
        ivIcon?.setImageResource(if (isFinalStatus(status)) R.drawable.chat_transaction_done else R.drawable.chat_transaction_icon)
        val stateView = parentView.findViewById<LinearLayout>(R.id.stateView)
        stateView.setBackgroundResource(if (isFinalStatus(status)) R.drawable.chat_transfer_bubble_send_finished else R.drawable.chat_transfer_bubble_send)
    }

    companion object StatusCache {
        /**
         * Set by putStatus and cleared by the first consumeLastOrderNo call.
         */
        private var lastOrderNo: String? = null
        private val pendingOrderNos: MutableSet<String> = mutableSetOf()
        private val orderStatusCache: MutableMap<String, Pair<String, Long>> = mutableMapOf()
        private const val CACHE_TTL_MS = 60_000L

        /**
         * Returns the last stored order number once; an immediate second call returns null.
         */
        fun consumeLastOrderNo(): String? = lastOrderNo.also { lastOrderNo = null }

        /**
         * Empty order numbers are ignored, and a stored entry is timestamped now, so a non-final
         * status stays usable for 60 s.
         */
        fun putStatus(orderNo: String, status: String) {
            if (orderNo.isEmpty()) return
            orderStatusCache[orderNo] = status to System.currentTimeMillis()
            lastOrderNo = orderNo
        }

        /**
         * Drops every non-final entry regardless of age and keeps only final ones.
         */
        fun removeExpired() {
            val it = orderStatusCache.iterator()
            while (it.hasNext()) {
                if (!isFinalStatus(it.next().value.first)) it.remove()
            }
        }

        /**
         * Final entries are always returned. A non-final entry written at time t is returned until
         * t + 59,999 ms and is ignored from t + 60,000 ms on, without being removed.
         */
        private fun lookupStatus(orderNo: String): String? {
            val (s, t) = orderStatusCache[orderNo] ?: return null
            if (!isFinalStatus(s) && System.currentTimeMillis() - t >= CACHE_TTL_MS) return null
            return s
        }

        /**
         * Exact, case-sensitive match against three lowercase values; any other string counts as
         * non-final.
         */
        fun isFinalStatus(status: String?): Boolean =
            status == "success" || status == "refunded" || status == "expired"
    }
}
