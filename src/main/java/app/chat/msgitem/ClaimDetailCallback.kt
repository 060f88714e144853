/*
 * Handles the detail query started by tapping a red packet. If the current user already claimed
 * the packet, sent it, or the query fails, it runs the supplied open action. Otherwise it shows
 * the open dialog. After a successful open it marks the packet claimed in the shared cache,
 * inserts a claim tip into the chat, and redraws the status row if the cell still shows this
 * packet.
 */
package app.chat.msgitem

import android.view.View
import android.widget.LinearLayout
import entity.ChatMsgItemEntity
import app.network.ApiCallback
import com.chat.base.config.AccountManager
import com.chat.uikit.chat.msgmodel.WKRedPacketClaimTipContent
import com.chat.uikit.chat.msgmodel.WKRedPacketContent
import com.chat.uikit.wallet.RedPacketOpenDialog
import com.chat.uikit.wallet.entity.WalletClaimResult
import com.chat.uikit.wallet.entity.WalletRedPacket

/** After checking whether the current user has claimed, either opens the detail page or shows the open dialog. */
internal class ClaimDetailCallback(private val openAction: () -> Unit, private val provider: RedPacketProvider, private val redPacket: WKRedPacketContent, private val senderDisplayName: String?, private val parentUiItem: ChatMsgItemEntity, private val bubbleContent: LinearLayout, private val parentView: View) : ApiCallback<WalletRedPacket> {

    override fun onSuccess(result: WalletRedPacket) {
        val myUid = AccountManager.getInstance().uid
        // A null claims list counts as not claimed.
        val alreadyClaimed = result.claims?.any { it.claimer_uid == myUid } ?: false
        val isSender = (result.sender_uid == myUid)

        // The sender never gets the open dialog, even if they have not claimed the packet.
        if (alreadyClaimed || isSender) {
            // Already claimed or sender → open detail directly
            openAction()
        } else {
            // Not claimed → show open dialog
            val dialog = RedPacketOpenDialog(
                provider.context, redPacket.packetId,
                senderDisplayName, redPacket.greeting,
                result.total_yuan ?: "", result.count,
                result.sender_uid ?: redPacket.senderUid,
            )
            // Runs only with the result of an open from the dialog. That result is what triggers
            // the cache update and the claim tip.
            dialog.setOnOpenResult { r ->
                recordClaimTip(r)
            }
            dialog.show()
        }
    }

    override fun onFail(code: Int, msg: String?) {
        // On any failure code, fall back to the open action, so the tap still leads somewhere.
        openAction()
    }

    /** After a successful claim: mark cache, insert tip message, refresh UI. */
    private fun recordClaimTip(result: WalletClaimResult) {
        // Marking the packet first makes getState below return an entry with claimedByMe set to
        // true.
        RedPacketProvider.markClaimed(redPacket.packetId)

        val msg = parentUiItem.wkMsg
        val myUserInfo = AccountManager.getInstance().userInfo
        // Falls back to the uid when the name is null or empty. The !! holds because of that
        // check.
        val myDisplayName = if (myUserInfo?.name.isNullOrEmpty()) AccountManager.getInstance().uid else myUserInfo!!.name

        WKRedPacketClaimTipContent.insertTip(
            redPacket.packetId, msg.channelID, msg.channelType,
            AccountManager.getInstance().uid, myDisplayName,
            redPacket.senderUid, senderDisplayName,
        )

        // bindContent sets the tag to the packetId. A recycled cell holds another id and is left
        // alone.
        if (bubbleContent.tag == redPacket.packetId) {
            val cached = RedPacketProvider.getState(redPacket.packetId)
            // Passing true shows the claimed text whatever the cached status is.
            provider.applyStatusView(parentView, redPacket, true, cached?.status)
        }
    }
}
