/*
 * Renders a chat video message as a cover image, a duration badge and a status label, and on tap
 * resends, plays or downloads it. bindContent picks the cover source and the first status text and
 * installs the click handler, while bindStatus recomputes the same status when the row refreshes.
 * onVideoClick chooses between resend, play and download, and downloadVideo hands the HTTP result
 * to DownloadCallback. The layout's tag is shared state: a non-null tag marks a download in flight
 * for that view, and the callback only updates the view while the tag still equals the one it
 * started with. Downloads are saved under the app's external Downloads directory with a name built
 * from clientMsgNO, and getLocalVideoFile looks for that same name.
 */
package app.chat.msgitem

import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ui.ToastHelper
import com.bumptech.glide.Glide
import com.chat.base.config.ApiConfig
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.uikit.chat.video.VideoPlayerActivity
import com.xinbida.wukongim.entity.WKMsg
import com.xinbida.wukongim.msgmodel.WKVideoContent
import manager.MessageManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import entity.ChatMsgItemEntity
import com.test.demo2.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 视频消息 Provider：显示封面 + 时长徽标 + 下载/播放状态。
 * 点击行为逻辑：
 * - 发送失败：重新发送
 * - 已下载：直接播放视频
 * - 未下载：下载到 Android/data/包名/files/Download/video_<clientMsgNO>.mp4，显示下载中状态
 */
class VideoMsgProvider: WKChatBaseProvider() {

    override val itemViewType: Int get() = 5

    override fun bindView(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        fromType: WKChatIteMsgFromType
    ) {
        super.bindView(position, parentView, uiChatMsgItemEntity, fromType)
        // Rows whose layout has no video_layout get only the base binding.
        val videoLayout = parentView.findViewById<LinearLayout>(R.id.video_layout) ?: return
        setBubbleView(videoLayout, uiChatMsgItemEntity)
    }

    override fun createView(
        parentView: ViewGroup,
        fromType: WKChatIteMsgFromType
    ): View = LayoutInflater.from(context)
        .inflate(R.layout.chat_item_video, parentView, false)

    override fun bindContent(
        position: Int,
        parentView: View,
        uiChatMsgItemEntity: ChatMsgItemEntity,
        fromType: WKChatIteMsgFromType
    ) {
        val msg = uiChatMsgItemEntity.wkMsg
        // Non-video content returns before any view is touched, so a recycled view keeps what an
        // earlier bind left in it.
        val videoContent = msg.baseContentMsgModel as? WKVideoContent ?: return
        val layout = parentView.findViewById<LinearLayout>(R.id.video_layout) ?: return
        val ivCover = layout.findViewById<ImageView>(R.id.image_view)
        val tvDuration = layout.findViewById<TextView>(R.id.progress_tv)
        val tvStatus = layout.findViewById<TextView>(R.id.tv_time)

        // 设置封面：优先本地文件，其次本地封面路径，再远程封面 URL
        val localVideo = if (!TextUtils.isEmpty(videoContent.localPath)) File(videoContent.localPath) else null
        when {
            // A non-empty local video file wins over any cover, and Glide is given the video file
            // itself rather than a cover image.
            localVideo != null && localVideo.exists() && localVideo.length() > 0 -> {
                Glide.with(context).load(localVideo).into(ivCover)
            }
            !TextUtils.isEmpty(videoContent.coverLocalPath) -> {
                val coverFile = File(videoContent.coverLocalPath)
                // When coverLocalPath is set but that file is gone, the remote cover is tried; if
                // neither exists, the image view keeps its previous content.
                if (coverFile.exists()) Glide.with(context).load(coverFile).into(ivCover)
                else if (!TextUtils.isEmpty(videoContent.cover)) {
                    Glide.with(context).load(ApiConfig.getFullUrl(videoContent.cover))
                        .into(ivCover)
                }
            }
            !TextUtils.isEmpty(videoContent.cover) -> {
                Glide.with(context).load(ApiConfig.getFullUrl(videoContent.cover))
                    .into(ivCover)
            }
        }

        // 时长
        val duration = videoContent.second
        // For example, 75 seconds shows as "1:15"; zero or a negative value hides the badge.
        tvDuration.text = if (duration > 0) formatDuration(duration) else ""
        tvDuration.visibility = if (duration > 0) View.VISIBLE else View.GONE

        // 初始状态文案（status：2 发送失败，0 发送中）
        val isSend = fromType === WKChatIteMsgFromType.SEND
        val localFileExists = localVideo != null && localVideo.exists() && localVideo.length() > 0
        // A copy in the download directory counts as downloaded even when localPath is empty.
        val inDownloadDir = getLocalVideoFile(msg)
        when {
            // The branch order puts the failed and sending states of outgoing messages ahead of
            // any file check, so an outgoing video that failed shows the failure text even when
            // its file exists.
            isSend && msg.status == 2 -> tvStatus.text = context.getString(R.string.video_send_failed)
            isSend && msg.status == 0 -> tvStatus.text = context.getString(R.string.video_not_ready)
            inDownloadDir != null || localFileExists -> tvStatus.text = context.getString(R.string.video_downloaded)
            else -> tvStatus.text = context.getString(R.string.video_not_downloaded)
        }

        // Clearing the tag on every bind resets the downloading marker. A reused view can then
        // start a new download, and a callback still running under the old tag no longer matches,
        // so it leaves this view alone.
        layout.tag = null
        // The listener captures this bind's msg and views, and the next bind replaces it.
        layout.setOnClickListener { onVideoClick(msg, videoContent, layout, tvStatus, isSend) }
    }

    override fun bindStatus(
        uiChatMsgItemEntity: ChatMsgItemEntity,
        parentView: View,
        fromType: WKChatIteMsgFromType
    ) {
        super.bindStatus(uiChatMsgItemEntity, parentView, fromType)
        val msg = uiChatMsgItemEntity.wkMsg ?: return
        val videoContent = msg.baseContentMsgModel as? WKVideoContent ?: return
        val layout = parentView.findViewById<LinearLayout>(R.id.video_layout) ?: return
        val tvStatus = layout.findViewById<TextView>(R.id.tv_time) ?: return
        val isSend = fromType === WKChatIteMsgFromType.SEND
        val localVideo = if (!TextUtils.isEmpty(videoContent.localPath)) File(videoContent.localPath) else null
        val inDownloadDir = getLocalVideoFile(msg)
        // The conditions are checked in the same order as in bindContent.
        when {
            isSend && msg.status == 2 -> tvStatus.text = context.getString(R.string.video_send_failed)
            isSend && msg.status == 0 -> tvStatus.text = context.getString(R.string.video_not_ready)
            // This is the inverse of the downloaded check in bindContent. Both must agree or the text
            // flips on refresh.
            inDownloadDir == null && (localVideo == null || !localVideo.exists() || localVideo.length() <= 0) ->
                tvStatus.text = context.getString(R.string.video_not_downloaded)
            else -> tvStatus.text = context.getString(R.string.video_downloaded)
        }
    }

    /**
     * 点击处理
     */
    private fun onVideoClick(
        msg: WKMsg,
        videoContent: WKVideoContent,
        layout: LinearLayout,
        tvStatus: TextView,
        isSend: Boolean
    ) {
        // 重试发送（status：2 发送失败，0 发送中）
        if (isSend && msg.status == 2) {
            MessageManager.getInstance().resend(msg)
            // The status text changes only if resend has already set the message back to
            // sending.
            if (msg.status == 0) {
                tvStatus.text = context.getString(R.string.video_not_ready)
            }
            // Returns without checking for a local file or a download, so a failed outgoing
            // message never reaches the play or download paths.
            return
        }

        // 已下载：优先用下载目录，其次本地文件，其次远程 URL
        val localVideoDownload = getLocalVideoFile(msg)
        // The download-directory copy is checked before localPath, so a finished download is
        // played even when localPath points elsewhere.
        if (localVideoDownload != null) {
            playVideo(localVideoDownload.absolutePath)
            return
        }
        val localVideo = if (!TextUtils.isEmpty(videoContent.localPath)) File(videoContent.localPath) else null
        if (localVideo != null && localVideo.exists() && localVideo.length() > 0) {
            playVideo(localVideo.absolutePath)
            return
        }
        // With no local copy and no url there is nothing to fetch.
        if (TextUtils.isEmpty(videoContent.url)) {
            ToastHelper.getInstance().show(context.getString(R.string.video_not_ready))
            return
        }

        // 已在下载中
        if (layout.tag != null) return

        // The tag carries clientMsgNO so the callback can tell whether the view still belongs to
        // this download; a second tap while the tag is set returns just above.
        val downloadTag = "downloading:${msg.clientMsgNO}"
        layout.tag = downloadTag
        tvStatus.text = context.getString(R.string.video_downloading)
        downloadVideo(videoContent, msg, layout, tvStatus, downloadTag)
    }

    /**
     * 下载视频到 Android/data/包名/files/Download/video_<clientMsgNO>.mp4
     */
    private fun downloadVideo(
        videoContent: WKVideoContent,
        msg: WKMsg,
        layout: LinearLayout,
        tvStatus: TextView,
        tag: String
    ) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the status is
        // then reset instead of starting a request.
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (downloadDir == null) {
            showNotDownloaded(layout, tvStatus)
            return
        }
        // This name matches the one getLocalVideoFile builds, so the finished file is found on the
        // next bind or tap.
        val targetFile = File(downloadDir, "video_${msg.clientMsgNO}.mp4")
        val url = ApiConfig.getFullUrl(videoContent.url)
        // OkHttp runs enqueue callbacks on a background thread, so every view update is posted to
        // the main looper through this handler.
        val handler = Handler(Looper.getMainLooper())
        val client = OkHttpClient()
        val request = Request.Builder().url(url!!).build()
        // Passing this gives the callback access to context, showNotDownloaded and playVideo.
        client.newCall(request).enqueue(DownloadCallback(handler, layout, tag, this, tvStatus, targetFile))
    }

    /**
     * Each outcome posts its work to the main thread and changes the status only while the layout
     * tag still matches. The failure toast is shown either way.
     */
    private class DownloadCallback(
        private val handler: Handler,
        private val layout: LinearLayout,
        private val tag: String,
        private val provider: VideoMsgProvider,
        private val tvStatus: TextView,
        private val targetFile: File
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            handler.post {
                // If the view has since been rebound, the toast still appears but the status text
                // stays as it is.
                if (layout.tag == tag) provider.showNotDownloaded(layout, tvStatus)
                ToastHelper.getInstance().show(provider.context.getString(R.string.video_download_failed))
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                // The response is closed here because this early return happens before the try and
                // its finally.
                response.close()
                handler.post {
                    if (layout.tag == tag) provider.showNotDownloaded(layout, tvStatus)
                    ToastHelper.getInstance().show(provider.context.getString(R.string.video_download_failed))
                }
                return
            }
            // The body is copied to a side file that takes the target's name only once complete,
            // so a copy cut short (dropped connection, full storage) never counts as downloaded.
            val partFile = File(targetFile.path + ".part")
            try {
                val body = response.body ?: throw IOException("empty body")
                // The body is streamed on the OkHttp worker thread, and use closes the output
                // stream even when the copy throws.
                FileOutputStream(partFile).use { out -> body.byteStream().copyTo(out) }
                // renameTo reports failure by returning false rather than throwing, so the
                // explicit throw routes this case to the same cleanup.
                if (!partFile.renameTo(targetFile)) throw IOException("rename failed")
                handler.post {
                    if (layout.tag == tag) {
                        layout.tag = null
                        tvStatus.text = provider.context.getString(R.string.video_downloaded)
                    }
                    // Playback starts even when the view has been rebound, because the file on
                    // disk is complete.
                    provider.playVideo(targetFile.absolutePath)
                }
            } catch (ex: Exception) {
                // Removes the incomplete side file so the next attempt starts from nothing.
                partFile.delete()
                handler.post {
                    if (layout.tag == tag) provider.showNotDownloaded(layout, tvStatus)
                    ToastHelper.getInstance().show(provider.context.getString(R.string.video_download_failed))
                }
            } finally {
                // Closes the response on both the success path and the error path.
                response.close()
            }
        }
    }

    // ---------------------------- 其他辅助方法 ----------------------------

    private fun showNotDownloaded(layout: LinearLayout, tvStatus: TextView) {
        // Clearing the tag lets the next tap start a new download.
        layout.tag = null
        tvStatus.text = context.getString(R.string.video_not_downloaded)
    }

    private fun playVideo(path: String) {
        val intent = Intent(context, VideoPlayerActivity::class.java)
        intent.putExtra("video_path", path)
        // Without this flag, startActivity from a context that is not an Activity would be
        // rejected.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun getLocalVideoFile(msg: WKMsg): File? {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return null
        val file = File(dir, "video_${msg.clientMsgNO}.mp4")
        // A zero-length file is treated as absent, matching the length checks on localPath
        // elsewhere.
        return if (file.exists() && file.length() > 0) file else null
    }

    private fun formatDuration(seconds: Long): String {
        val min = seconds / 60
        val sec = seconds % 60
        // For example, 605 seconds becomes "10:05". Minutes are never folded into hours, so 3700
        // seconds becomes "61:40".
        return String.format("%d:%02d", min, sec)
    }
}
