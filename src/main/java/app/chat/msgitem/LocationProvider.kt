/*
 * Renders a location chat message as a bubble with a placeholder map image, an address or fallback
 * label, six-decimal coordinates and an action label. bindView prepares the bubble. bindContent
 * fills the views and installs a click handler. bindStatus recomputes only the action label when
 * the message status changes. For sent messages, status 2 shows the retry label and a click
 * resends, and status 0 shows the loading label. In every other case the label invites opening a
 * map, and a click launches a geo: intent through a chooser. The status-to-label mapping is
 * duplicated in bindContent and bindStatus, so both must change together.
 */
package app.chat.msgitem

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ui.ToastHelper
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.uikit.chat.msgmodel.WKLocationContent
import manager.MessageManager
import java.util.Locale
import entity.ChatMsgItemEntity
import com.test.demo2.R

class LocationProvider : WKChatBaseProvider() {

    /**
     * Fixed view type 6 identifies the rows handled by this provider.
     */
    override val itemViewType: Int
        get() = 6

    override fun createView(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        // Inflated against the parent for its layout params but not attached (attachToRoot false).
        return LayoutInflater.from(context).inflate(R.layout.chat_msg_item_location, parentView, false)
    }

    override fun bindView(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        super.bindView(position, parentView, uiChatMsgItemEntity, from)
        // A layout without bubbleLayout is skipped silently instead of failing.
        val view = parentView.findViewById<LinearLayout>(R.id.bubbleLayout) ?: return
        setBubbleView(view, uiChatMsgItemEntity)
    }

    override fun bindContent(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        from: WKChatIteMsgFromType
    ) {
        val wkMsg = uiChatMsgItemEntity.wkMsg
        // The safe cast means any non-location content leaves the views as they were.
        val content = wkMsg.baseContentMsgModel as? WKLocationContent ?: return
        val view = parentView.findViewById<LinearLayout>(R.id.bubbleLayout) ?: return

        val ivMapPreview = view.findViewById<ImageView>(R.id.iv_map_preview)
        val tvLocationName = view.findViewById<TextView>(R.id.tv_location_name)
        val tvLocationCoords = view.findViewById<TextView>(R.id.tv_location_coords)
        val tvOpenMap = view.findViewById<TextView>(R.id.tv_open_map)

        // 用静态图标作地图占位
        ivMapPreview.setImageResource(R.drawable.ic_map_placeholder)
        // Null or empty address falls back to the generic location string.
        tvLocationName.text = if (TextUtils.isEmpty(content.address)) {
            context.getString(R.string.msg_location)
        } else {
            content.address
        }
        // Locale.US keeps a dot as the decimal separator on every device, so latitude 31.2304 and
        // longitude 121.4737 show as "31.230400, 121.473700".
        val coords = String.format(Locale.US, "%.6f, %.6f", content.latitude, content.longitude)
        tvLocationCoords.text = coords

        val isSend = from == WKChatIteMsgFromType.SEND
        tvOpenMap.text = when {
            // Status 2 is checked first; only SEND rows get the retry or loading label, so
            // received rows always show the open-map text.
            isSend && wkMsg.status == 2 -> context.getString(R.string.clickRetry)
            isSend && wkMsg.status == 0 -> context.getString(R.string.message_state_loading)
            else -> context.getString(R.string.location_open_map)
        }

        // The listener captures this bind's wkMsg, content and tvOpenMap; a later bind replaces
        // it.
        view.setOnClickListener {
            // 发送失败的消息点击即重发
            if (isSend && wkMsg.status == 2) {
                MessageManager.getInstance().resend(wkMsg)
                // Status is read again right after resend; the label switches to loading only if
                // it is 0 by then, otherwise it waits for the next bindStatus.
                if (wkMsg.status == 0) {
                    tvOpenMap.text = context.getString(R.string.message_state_loading)
                }
                return@setOnClickListener
            }
            val lat = content.latitude
            val lng = content.longitude
            // %f gives six decimals, and a non-empty address is appended in parentheses, e.g.
            // "31.230400,121.473700(Main St)".
            val query = if (TextUtils.isEmpty(content.address)) {
                String.format(Locale.US, "%f,%f", lat, lng)
            } else {
                String.format(Locale.US, "%f,%f(%s)", lat, lng, content.address)
            }
            // Latitude and longitude use Double's own toString in the path, while the query is
            // passed through Uri.encode so spaces and parentheses stay inside q.
            val uri = Uri.parse("geo:$lat,$lng?q=${Uri.encode(query)}")
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            // The chooser lets the user pick a map app; when no activity can handle it, an error
            // toast replaces the crash.
            try {
                context.startActivity(Intent.createChooser(mapIntent, context.getString(R.string.location_open_in_maps)))
            } catch (_: ActivityNotFoundException) {
                ToastHelper.getInstance().showError(context.getString(R.string.location_no_map_app))
            }
        }
    }

    override fun bindStatus(
        uiChatMsgItemEntity: ChatMsgItemEntity,
        parentView: View,
        fromType: WKChatIteMsgFromType
    ) {
        super.bindStatus(uiChatMsgItemEntity, parentView, fromType)
        // 发送状态显示在"打开地图"文字上
        val wkMsg = uiChatMsgItemEntity.wkMsg ?: return
        // The cast result is discarded; it only stops non-location messages from having their
        // label rewritten.
        wkMsg.baseContentMsgModel as? WKLocationContent ?: return
        val view = parentView.findViewById<LinearLayout>(R.id.bubbleLayout) ?: return
        // Every lookup returns early on a missing view, so a partial layout leaves the label
        // untouched.
        val tvOpenMap = view.findViewById<TextView>(R.id.tv_open_map) ?: return
        val isSend = fromType == WKChatIteMsgFromType.SEND
        tvOpenMap.text = when {
            isSend && wkMsg.status == 2 -> context.getString(R.string.clickRetry)
            isSend && wkMsg.status == 0 -> context.getString(R.string.message_state_loading)
            else -> context.getString(R.string.location_open_map)
        }
    }
}
