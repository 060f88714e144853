package app.chat.msgitem

import android.view.View
import android.widget.LinearLayout
import app.chat.msgitem.RedPacketProvider.PacketStateCache.PacketState
import app.network.ApiCallback
import com.chat.base.config.AccountManager
import com.chat.uikit.chat.msgmodel.WKRedPacketContent
import com.chat.uikit.wallet.entity.WalletRedPacket

/** Updates the status view after an async claim-state check for a red packet. */
internal class ClaimStateCallback(
    private val packetId: String,
    private val bubbleContent: LinearLayout,
    private val provider: RedPacketProvider,
    private val parentView: View,
    private val redPacket: WKRedPacketContent,
) : ApiCallback<WalletRedPacket> {

    override fun onSuccess(result: WalletRedPacket) {
        // Removed first, so a later bind can request again whatever happens below.
        RedPacketProvider.claimingIds.remove(packetId)

        val myUid = AccountManager.getInstance().uid
        // A null claims list counts as not claimed.
        val claimedByMe = result.claims?.any { it.claimer_uid == myUid } ?: false
        // A null status is stored as empty, which getState treats as non-final, so the TTL
        // applies.
        val status = result.status ?: ""

        RedPacketProvider.packetStates[packetId] = PacketState(
            status = status,
            claimedByMe = claimedByMe,
            fetchedAt = System.currentTimeMillis(),
        )

        // Only update UI if the cell hasn't been recycled to a different message
        if (bubbleContent.tag == packetId) {
            // Passes result.status; if it is null, applyStatusView falls back to the message's
            // status.
            provider.applyStatusView(parentView, redPacket, claimedByMe, result.status)
        }
    }

    override fun onFail(code: Int, msg: String?) {
        // Silently ignore — will retry on next bind
        RedPacketProvider.claimingIds.remove(packetId)
    }
}
