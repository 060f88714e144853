package app.chat.msgitem

import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import entity.ChatMsgItemEntity
import app.uires.ColorRes
import app.uires.DrawableRes
import app.uires.IdRes
import app.uires.LayoutRes
import app.uires.StringRes
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.views.BubbleLayout
import com.chat.uikit.chat.msgmodel.WKRedPacketContent
import com.chat.uikit.wallet.WalletUi
import com.chat.uikit.wallet.RedPacketDetailActivity
import wallet.WalletModel

/**
 * Renders red packet messages (ContentType 2002) as a card with greeting text
 * and a status row.
 *
 * On bind, the provider async-fetches claim state from the backend (cached by ID).
 * - If the current user has already claimed, or the packet is finished / expired → show that state
 * - Otherwise → show sender name
 *
 * On tap:
 * 1. Query packet detail from backend to check if the current user has claimed
 * 2. If already claimed or sent by the current user → open RedPacketDetailActivity directly
 * 3. If not claimed → show RedPacketOpenDialog for the user to open the packet
 * 4. After successful open → insert a WKRedPacketClaimTipContent system tip into chat
 * If the query fails, RedPacketDetailActivity is opened.
 */
class RedPacketProvider : WKChatBaseProvider() {

    /**
     * In-memory cache of packet states.
     * Key = packetId, Value = [PacketState] (status + claimedByMe + fetchedAt).
     *
     * Persists for the app's process lifetime. Entries that are not claimed by the current
     * user and not "finished" / "expired" are invalidated after [PACKET_STATE_TTL].
     */
    companion object PacketStateCache {

        /**
         * Milliseconds. A pending packet fetched at t=0 is served from cache until t=59,999, then
         * fetched again on the next bind.
         */
        private const val PACKET_STATE_TTL = 60_000L

        /**
         * Cached state for a single red packet.
         *
         * @param status        server status; "finished" and "expired" are final
         * @param claimedByMe   true if the current user is in the claims list
         * @param fetchedAt     time the state was stored, in milliseconds
         */
        internal data class PacketState(
            val status: String,
            val claimedByMe: Boolean,
            val fetchedAt: Long,
        )

        /**
         * Returns the cached state if it is still valid (final status, or fetched
         * within the TTL window); null otherwise.
         */
        internal fun getState(packetId: String?): PacketState? {
            /**
             * Null or empty IDs are never looked up, so callers fall back to the message's own
             * status.
             */
            if (packetId.isNullOrEmpty()) return null
            val state = packetStates[packetId] ?: return null
            // Finished / expired / claimed-by-me states are final — never expire.
            if (state.claimedByMe || state.status == "finished" || state.status == "expired") return state
            // Otherwise check TTL
            return if (System.currentTimeMillis() - state.fetchedAt < PACKET_STATE_TTL) state else null
        }

        /** Optimistically mark current user as claimed after a successful open. */
        fun markClaimed(packetId: String?) {
            if (packetId.isNullOrEmpty()) return
            // Keeps the last server status. With no entry the status is empty, but
            // claimedByMe=true alone makes getState treat the entry as final.
            val existing = packetStates[packetId]
            packetStates[packetId] = PacketState(
                status = existing?.status ?: "",
                claimedByMe = true,
                fetchedAt = System.currentTimeMillis(),
            )
        }

        /**
         * Shared by every provider instance through the companion object and written by the
         * callbacks.
         */
        internal val packetStates = mutableMapOf<String, PacketState>()
        /**
         * IDs with a claim-state request in flight. Added in fetchClaimState and removed by
         * ClaimStateCallback on success and on error.
         */
        internal val claimingIds = mutableSetOf<String>()
    }

    /**
     * Matches ContentType 2002 and is also passed as the style type to setBubbleStyle.
     */
    override val itemViewType: Int get() = 2002

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View? {
        return LayoutInflater.from(context).inflate(LayoutRes.msg_item_red_packet, parentView, false)
    }

    override fun bindBubble(parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // super runs first so the overrides below replace its colors, border and shadow.
        super.bindBubble(parentView, uiChatMsgItemEntity, from)
        val wkMsg = uiChatMsgItemEntity.wkMsg
        // Background type depends on the previous and next messages as well as this one.
        val bgType = getMsgBgType(uiChatMsgItemEntity.previousMsg, wkMsg, uiChatMsgItemEntity.nextMsg)
        val bubbleLayout: BubbleLayout = parentView.findViewById(IdRes.bubble_layout)
        bubbleLayout.setBubbleStyle(
            bgType,
            from,
            2002
        )
        // Override global bubble defaults: red packets use a flat design
        // without border or shadow.
        bubbleLayout.setBubbleNormalColor(android.R.color.transparent)
        bubbleLayout.setBubbleSelectedColor(android.R.color.transparent)
        bubbleLayout.setBubbleBorderSize(0)
        bubbleLayout.setShadowRadius(0f)

    }

    override fun bindView(position: Int, parentView: View, uiChatMsgItemEntity: ChatMsgItemEntity, from: WKChatIteMsgFromType) {
        super.bindView(position, parentView, uiChatMsgItemEntity, from)
        val bubbleLayout = parentView.findViewById<BubbleLayout>(IdRes.bubble_layout)
        setBubbleView(bubbleLayout,uiChatMsgItemEntity)
    }

    override fun bindContent(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType,
    ) {


        val bubbleContent: LinearLayout = parentView.findViewById(IdRes.bubble_content)
        val maxWidth = getViewWidth(from, uiChatMsgItemEntity)
        // Card width is 85% of the maximum. For example, maxWidth 400 px gives 340 px.
        val fixedWidth: Int = (maxWidth * 0.85).toInt()
        bubbleContent.layoutParams.width = fixedWidth
        val cardBody: LinearLayout = parentView.findViewById(IdRes.card_body)
        val density = parentView.resources.displayMetrics.density
        // 76 dp minimum. At density 3.0 that is 228 px.
        cardBody.minimumHeight = (76 * density).toInt()
        val bubbleView: View = parentView.findViewById(IdRes.bubble_layout)
        WalletUi.applyCardStyle(bubbleView)
        // Content must be WKRedPacketContent; any other type throws ClassCastException here.
        val redPacket = uiChatMsgItemEntity.wkMsg.baseContentMsgModel as WKRedPacketContent
        val greeting: TextView = parentView.findViewById(IdRes.greeting_text)
        redPacket.greeting.let {
            greeting.text = if (it.isNullOrEmpty()) {
                context.getString(StringRes.red_packet_default_greeting)
            } else {
                redPacket.greeting
            }
        }

        // Default tag = packetId (used by the callbacks to detect if the view was recycled)
        bubbleContent.tag = redPacket.packetId

        // Show status immediately from cache, or from the message content if not cached
        val cached = getState(redPacket.packetId)
        // With no cache entry, claimedByMe is false and status is null, so applyStatusView uses
        // the message's own status.
        applyStatusView(parentView, redPacket, cached?.claimedByMe ?: false, cached?.status)

        // Async fetch claim state if not cached (or cache expired)
        fetchClaimState(parentView, bubbleContent, redPacket)
        // Re-applied on each bind, so the bubble always ends up transparent, borderless and
        // without shadow.
        bindBubble(parentView, uiChatMsgItemEntity, from)
        val bubbleLayout = parentView.findViewById<BubbleLayout>(IdRes.bubble_layout)
        // 8 dp left and right; top and bottom keep their current padding. At density 2.0 that is
        // 16 px.
        val basePadding = (8 * parentView.resources.displayMetrics.density).toInt()
        bubbleLayout.setPadding(basePadding,  bubbleLayout.paddingTop, basePadding,  bubbleLayout.paddingBottom)
        // Set on each bind so the listener captures this message's packet, not one from a reused
        // view.
        parentView.findViewById<View>(IdRes.bubble_layout).setOnClickListener {
            val senderName = redPacket.senderName
            // Falls back to the sender UID when the name is null or empty.
            val senderDisplayName = if (senderName.isNullOrEmpty()) redPacket.senderUid else redPacket.senderName
            // Opens the detail page when the packet needs no open dialog
            val openDetail = {
                val intent = Intent(context, RedPacketDetailActivity::class.java)
                intent.putExtra("packet_id", redPacket.packetId)
                context.startActivity(intent)
            }
            // Each tap queries the server, so the choice between dialog and detail page never
            // relies on the cache.
            WalletModel.sharedInstance().queryRedPacketDetail(
                redPacket.packetId,
                ClaimDetailCallback(openDetail, this@RedPacketProvider, redPacket, senderDisplayName, uiChatMsgItemEntity, bubbleContent, parentView),
            )
        }

    }

    /**
     * Fetch claim state asynchronously and update the status text view.
     * The cache is keyed by packetId.
     */
    private fun fetchClaimState(parentView: View, bubbleContent: LinearLayout, redPacket: WKRedPacketContent) {
        val packetId = redPacket.packetId
        if (packetId.isNullOrEmpty()) return

        // Serve from cache
        val cached = getState(packetId)
        // A valid cache entry was already applied in bindContent, so no request is made.
        if (cached != null) return

        // Already finished or expired — skip network call
        if (redPacket.status == "finished" || redPacket.status == "expired") return

        // Prevent duplicate concurrent requests for the same packetId
        if (!claimingIds.add(packetId)) return

        val callback = ClaimStateCallback(packetId, bubbleContent, this, parentView, redPacket)
        // The request may finish after the view is reused; the callback compares bubbleContent.tag
        // before touching the UI.
        WalletModel.sharedInstance().queryRedPacketDetail(packetId, callback)
    }

    internal fun applyStatusView(
        parentView: View,
        packet: WKRedPacketContent,
        claimedByMe: Boolean,
        finalStatus: String?,
    ) {
        // Server status from the cache or a fetch wins; null falls back to the status in the
        // message.
        val status = finalStatus ?: packet.status
        // For example, claimedByMe=true with status "active" still counts as final.
        val isFinalState = claimedByMe || status == "finished" || status == "expired"

        // Card background differs between active and final states
        val cardBody: LinearLayout = parentView.findViewById(IdRes.card_body)
        cardBody.setBackgroundResource(
            if (isFinalState) DrawableRes.red_packet_bg_final else DrawableRes.red_packet_bg_active
        )

        // Every branch sets text, color and size, so a reused view never keeps the previous
        // packet's styling.
        val statusView: TextView = parentView.findViewById(IdRes.status_text)
        // Order matters. A packet that is both claimed and finished shows the claimed text.
        when {
            claimedByMe -> {
                statusView.text = context.getString(StringRes.red_packet_claimed_prefix)
                statusView.setTextColor(Color.WHITE)
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            }
            status == "finished" -> {
                statusView.text = context.getString(StringRes.red_packet_status_finished)
                statusView.setTextColor(Color.WHITE)
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            }
            status == "expired" -> {
                statusView.text = context.getString(StringRes.red_packet_status_refunded)
                statusView.setTextColor(Color.WHITE)
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            }
            else -> {
                // Not yet opened — show sender name
                val senderName = packet.senderName
                statusView.text = if (senderName.isNullOrEmpty()) packet.senderUid else packet.senderName
                statusView.setTextColor(ContextCompat.getColor(context, ColorRes.red_packet_sender_text))
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            }
        }
    }

}
