/*
 * Runs the group video or voice call screen. It registers as the GroupCallManager listener, turns
 * the manager's callbacks into tiles in a grid keyed by participant identity, and drives the call
 * controls through the manager. Remote tracks draw straight into each tile's SurfaceViewRenderer,
 * while the local track draws through a PreviewFrameSink so a watchdog can check whether frames
 * arrive. While the call is dialing, a retry task, a one-rebuild watchdog and the permission
 * result all try to attach the local preview, and they share localTrack, localSink,
 * previewAttempts and previewRebuilt. Callbacks hop onto the main thread and do nothing once the
 * screen is leaving or finishing.
 */
package com.chat.uikit.rtc

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import user.ChannelInfoLoader
import com.chat.base.config.AccountManager
import com.chat.base.entity.UserInfoEntity
import databinding.GroupCallBinding
import io.livekit.android.room.track.VideoTrack
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.SurfaceViewRenderer
import java.util.Locale

class GroupCallActivity : AppCompatActivity(), GroupCallManager.CallListener {

    private lateinit var binding: GroupCallBinding

    /**
     * Every timer, retry and watchdog task is posted on this handler, so onDestroy can cancel them
     * in one place.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One GL context is shared by every tile renderer. It is created in onCreate and released in
     * onDestroy only after all renderers are released.
     */
    private var eglBase: EglBase? = null
    private lateinit var audioManager: AudioManager
    private var selfIdentity: String = ""
    private var muted = false
    private var cameraOff = false
    private var speakerOn = false
    /**
     * Counts whole seconds since the call connected. Only callTimerTask increments it, and nothing
     * resets it.
     */
    private var callSeconds = 0
    /**
     * Set once by endCall. Callbacks and preview tasks check it so nothing new is drawn or
     * attached after the user leaves.
     */
    private var leaving = false

    /**
     * Tiles are keyed by participant identity, with the literal key "local" for this device.
     * Insertion order matches the order tiles were added to the grid, and the map's size drives
     * both the row count and the member count.
     */
    private val participantViews = LinkedHashMap<String, ParticipantView>()

    /**
     * One grid cell: the renderer fills the container, the label sits at the bottom start, and
     * only the local tile has a placeholder on top. track holds whatever currently feeds the tile,
     * so it can be detached later.
     */
    private class ParticipantView(
        val container: FrameLayout,
        val renderer: SurfaceViewRenderer,
        val label: TextView,
        val placeholder: TextView? = null,
        var track: VideoTrack? = null
    )

    private val callTimerTask = object : Runnable {
        override fun run() {
            if (isDestroyed || isFinishing) return
            // The timer re-posts itself every second until the activity finishes. For example, at
            // 125 seconds it shows 02:05.
            callSeconds++
            val min = callSeconds / 60
            val sec = callSeconds % 60
            binding.tvDuration.text = String.format(Locale.getDefault(), "%02d:%02d", min, sec)
            mainHandler.postDelayed(this, 1000)
        }
    }

    /**
     * localTrack and localSink are the track attached to the local tile and the sink it renders
     * through. When both are null, no preview is attached, which is what the retry task waits to
     * change.
     */
    private var localTrack: VideoTrack? = null
    private var previewAttempts = 0
    private var localSink: PreviewFrameSink? = null
    /**
     * True once the watchdog has spent its single rebuild. Only startPreviewRetry(true) clears it.
     */
    private var previewRebuilt = false

    /**
     * 呼叫中每 500ms 重试挂载本地预览，最多 60 次；
     * 仍无本地轨道则 e("local preview retry gave up")。
     */
    private val previewRetryTask = object : Runnable {
        override fun run() {
            if (leaving || isFinishing || isDestroyed) {
                return
            }
            val mgr = GroupCallManager.getInstance()
            // Retries run only while dialing. Once the call connects, onCallConnected attaches the
            // preview itself.
            if (mgr.state != GroupCallManager.State.DIALING) {
                return
            }
            if (localTrack != null) {
                return
            }
            // Only ask the manager for a preview when the attach failed and it has no local track
            // at all.
            if (!tryAttachLocalPreview() && mgr.getLocalVideoTrack() == null) {
                mgr.prepareLocalPreview()
            }
            previewAttempts++
            if (localTrack != null) {
                return
            }
            // The first run is posted at once and later runs come 500 ms apart, so the 60th
            // attempt lands about 29.5 seconds after the start.
            if (previewAttempts >= 60) {
                Log.e(
                    "GroupRtcRoom",
                    "local preview retry gave up after 60 attempts, track=null, lastError=${mgr.getRoomError()}"
                )
                return
            }
            mainHandler.postDelayed(this, 500L)
        }
    }

    /**
     * Restarts the retry loop from attempt zero. Any pending run is removed first, so two chains
     * never run side by side. Passing false keeps a rebuild that was already spent, which is how
     * the watchdog's own restart reaches the error path on its next miss.
     */
    private fun startPreviewRetry(resetRebuild: Boolean) {
        previewAttempts = 0
        if (resetRebuild) {
            previewRebuilt = false
        }
        mainHandler.removeCallbacks(previewRetryTask)
        mainHandler.post(previewRetryTask)
    }

    /**
     * Re-arms the single 3-second watchdog. Every newly attached track calls this, so the clock
     * restarts from the latest attach.
     */
    private fun scheduleWatchdog() {
        mainHandler.removeCallbacks(watchdogTask)
        mainHandler.postDelayed(watchdogTask, 3000L)
    }

    /** 3000ms 单触发：无首帧则重建一次，重建后仍无首帧则 error + placeholder */
    private val watchdogTask = object : Runnable {
        override fun run() {
            if (leaving || isFinishing || isDestroyed) {
                return
            }
            val mgr = GroupCallManager.getInstance()
            val stillDialing = mgr.state == GroupCallManager.State.DIALING
            // With no sink, nothing is attached and there is no frame to wait for.
            val sink = localSink ?: return
            if (sink.hasFirstFrame()) {
                Log.i("GroupRtcRoom", "preview first frame arrived, watchdog stop")
                hideLocalPlaceholder()
                return
            }
            if (!stillDialing) {
                return
            }
            // On the first miss, the watchdog detaches the sink and clears the local pair so
            // tryAttachLocalPreview treats the next track as new. It then asks the manager to
            // rebuild and restarts retries without resetting the rebuild flag.
            if (!previewRebuilt) {
                previewRebuilt = true
                Log.w(
                    "GroupRtcRoom",
                    "preview no first frame in 3000ms, rebuild once, lastError=${mgr.getRoomError()}, hasFrame=false"
                )
                val old = localTrack
                if (old != null) {
                    try {
                        old.removeRenderer(sink)
                    } catch (_: Exception) {
                    }
                }
                localTrack = null
                localSink = null
                mgr.rebuildLocalPreview()
                startPreviewRetry(false)
                return
            }
            Log.e(
                "GroupRtcRoom",
                "preview still no first frame after rebuild, lastError=${mgr.getRoomError()}, rebuilds=1, hasFrame=false"
            )
            // This is the second miss after the rebuild. showLocalPlaceholder still leaves the
            // notice hidden if the camera is off.
            showLocalPlaceholder()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GroupCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        selfIdentity = AccountManager.getInstance().uid ?: ""

        val mgr = GroupCallManager.getInstance()
        // mode 1 opens the incoming-invite layout. Any other value, including a missing extra,
        // starts the caller in the in-call layout.
        val mode = intent.getIntExtra("mode", 0)
        // call_type 1 means video. Without the extra, the manager's callType decides.
        val isVideo = intent.getIntExtra("call_type", mgr.callType) == 1

        // Registering here lets manager callbacks reach this screen. onDestroy clears the listener
        // again.
        mgr.setListener(this)
        eglBase = EglBase.create()
        binding.tvTitle.text = "群视频通话"
        updateParticipantCount()

        if (mode == 1) {
            binding.tvStatus.text = "邀请你加入群视频"
            binding.layoutIncoming.visibility = View.VISIBLE
            binding.layoutInCall.visibility = View.GONE
        } else {
            binding.tvStatus.text = "正在呼叫群成员…"
            binding.layoutIncoming.visibility = View.GONE
            binding.layoutInCall.visibility = View.VISIBLE
            // Only the caller's video path tries the preview here. The callee gets its tiles after
            // accepting and connecting.
            if (isVideo) {
                tryAttachLocalPreview()
                startPreviewRetry(true)
            }
        }

        if (!isVideo) {
            binding.btnCamera.visibility = View.GONE
            binding.btnSwitchCamera.visibility = View.GONE
        }

        // Accept only switches layouts and asks the manager to join. onCallConnected later shows
        // the in-call state and starts the timer.
        binding.btnAccept.setOnClickListener {
            binding.layoutIncoming.visibility = View.GONE
            binding.layoutInCall.visibility = View.VISIBLE
            binding.tvStatus.text = "正在连接…"
            mgr.acceptIncomingCall()
        }
        // Reject and hang up both tell the manager first and then finish. A later onEnded then
        // sees the finishing activity and does nothing.
        binding.btnReject.setOnClickListener {
            mgr.rejectIncomingCall()
            endCall()
        }
        binding.btnHangup.setOnClickListener {
            mgr.hangUp()
            endCall()
        }

        binding.btnMute.setOnClickListener {
            muted = !muted
            mgr.setMuted(muted)
            binding.btnMute.text = if (muted) "取消静音" else "静音"
        }
        // The manager receives the opposite of cameraOff. The local renderer is hidden along with
        // the camera, and the placeholder is hidden too, so a switched-off camera never shows the
        // unavailable notice.
        binding.btnCamera.setOnClickListener {
            cameraOff = !cameraOff
            mgr.setCameraEnabled(!cameraOff)
            binding.btnCamera.text = if (cameraOff) "打开摄像头" else "关闭摄像头"
            participantViews["local"]?.renderer?.visibility =
                if (cameraOff) View.GONE else View.VISIBLE
            if (cameraOff) {
                hideLocalPlaceholder()
            }
        }
        binding.btnSwitchCamera.setOnClickListener {
            mgr.flipCamera()
        }
        // Flips only the local speakerphone flag. onCallConnected overwrites it by call type, and
        // onDestroy turns it off.
        binding.btnSpeaker.setOnClickListener {
            speakerOn = !speakerOn
            audioManager.isSpeakerphoneOn = speakerOn
            binding.btnSpeaker.text = if (speakerOn) "听筒" else "免提"
        }

        requestCallPermissions(isVideo)
        // The room may have connected before this screen listened (the caller connects at once).
        if (mgr.state == GroupCallManager.State.IN_CALL) onCallConnected()
    }

    /**
     * Posts to the UI thread because the manager can call from any thread. onCreate also calls
     * this directly when the room was already connected.
     */
    override fun onCallConnected() {
        runOnUiThread {
            if (isDestroyed || isFinishing || leaving) return@runOnUiThread
            binding.layoutIncoming.visibility = View.GONE
            binding.layoutInCall.visibility = View.VISIBLE
            binding.tvStatus.text = "通话中"
            binding.tvDuration.visibility = View.VISIBLE
            mainHandler.post(callTimerTask)
            try {
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                val isVideo = intent.getIntExtra("call_type", GroupCallManager.getInstance().callType) == 1
                // Video calls start on the speaker and voice calls on the earpiece. Without the
                // call_type extra, the manager's current call type decides, as in onCreate.
                speakerOn = isVideo
                audioManager.isSpeakerphoneOn = speakerOn
                binding.btnSpeaker.text = if (speakerOn) "听筒" else "免提"
            } catch (_: Exception) {
            }
            // The local tile is created even for voice calls or when no track exists, so the
            // member count includes this device.
            if (participantViews["local"] == null) {
                createParticipantView("local")
            }
            tryAttachLocalPreview()
            // The watchdog is armed here only if the placeholder is already showing. A successful
            // new attach above has already armed it through scheduleWatchdog.
            if (participantViews["local"]?.placeholder?.visibility == View.VISIBLE) {
                mainHandler.postDelayed(watchdogTask, 3000L)
            }
        }
    }

    /**
     * Returns true when the manager's current local track is attached to the local tile. The same
     * track again only refreshes the renderer's visibility. A new track replaces the old one, and
     * the previous sink is detached first so the old track stops drawing into the tile. Any
     * exception counts as not attached, which lets the retry task try again.
     */
    private fun tryAttachLocalPreview(): Boolean {
        val mgr = GroupCallManager.getInstance()
        // Voice calls have no local preview.
        if (mgr.callType != 1) {
            return false
        }
        try {
            val track = mgr.getLocalVideoTrack() ?: return false
            if (localTrack === track) {
                participantViews["local"]?.renderer?.visibility =
                    if (cameraOff) View.GONE else View.VISIBLE
                return true
            }
            val tile = createParticipantView("local")
            val oldTrack = localTrack
            val oldSink = localSink
            if (oldTrack != null && oldSink != null) {
                try {
                    oldTrack.removeRenderer(oldSink)
                } catch (_: Exception) {
                }
            }
            // The track feeds the sink rather than the renderer directly, so the watchdog can ask
            // whether a first frame arrived.
            val sink = PreviewFrameSink(tile.renderer)
            track.addRenderer(sink)
            localSink = sink
            localTrack = track
            tile.track = track
            hideLocalPlaceholder()
            if (!cameraOff) {
                tile.renderer.visibility = View.VISIBLE
            }
            Log.i("GroupRtcRoom", "local preview attached, track=$track, attempts=$previewAttempts")
            scheduleWatchdog()
            return true
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * Returns the existing tile for an identity, or builds one and adds it to the grid and the
     * map. This way, repeated join, subscribe and connect callbacks for one identity share a
     * single tile.
     */
    private fun createParticipantView(identity: String): ParticipantView {
        var cached = participantViews[identity]
        if (cached != null) {
            return cached
        }

        val container = FrameLayout(this)
        val renderer = SurfaceViewRenderer(this)
        // Every renderer draws in the activity's shared EglBase context.
        renderer.init(eglBase?.eglBaseContext, null)
        renderer.setEnableHardwareScaler(true)
        // Only the local preview is mirrored.
        if (identity == "local") {
            renderer.setMirror(true)
        }
        val label = TextView(this).apply {
            setTextColor(Color.WHITE)
            textSize = 14f
            setPadding(8, 8, 8, 8)
        }
        container.addView(
            renderer,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val labelLp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        labelLp.gravity = Gravity.BOTTOM or Gravity.START
        container.addView(label, labelLp)

        var placeholder: TextView? = null
        if (identity == "local") {
            placeholder = TextView(this).apply {
                setBackgroundColor(0x80000000.toInt())
                gravity = Gravity.CENTER
                setPadding(6, 6, 6, 6)
                text = "自拍预览暂不可用"
                setTextColor(Color.WHITE)
                textSize = 11f
                visibility = View.GONE
            }
            container.addView(
                placeholder,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }

        val tile = ParticipantView(container, renderer, label, placeholder)
        participantViews[identity] = tile

        // Weight 1 on both axes with zero width and height makes GridLayout split the space evenly
        // among the cells.
        val lp = GridLayout.LayoutParams(
            GridLayout.spec(GridLayout.UNDEFINED, 1f),
            GridLayout.spec(GridLayout.UNDEFINED, 1f)
        )
        lp.width = 0
        lp.height = 0
        lp.setGravity(Gravity.FILL)
        lp.setMargins(4, 4, 4, 4)
        binding.gridVideos.addView(container, lp)
        // Rows are the tile count divided by three, rounded up: 1 to 3 tiles give 1 row, 4 give 2,
        // and 7 give 3.
        binding.gridVideos.rowCount = (participantViews.size + 2) / 3
        label.text = identity
        // Remote tiles show the raw identity until user info loads. The callback hops to the UI
        // thread and looks the tile up again, so a tile removed in the meantime is left alone.
        if (identity != "local") {
            ChannelInfoLoader.getInstance().loadUserInfo(identity, "") { _, _, userInfo ->
                runOnUiThread { applyUserName(userInfo, identity) }
            }
        } else {
            label.text = "我"
        }
        updateParticipantCount()
        return tile
    }

    /**
     * An empty or missing name keeps the current label.
     */
    private fun applyUserName(userInfo: UserInfoEntity?, identity: String) {
        val name = userInfo?.name
        if (!name.isNullOrEmpty()) {
            participantViews[identity]?.label?.text = name
        }
    }

    /**
     * The track is detached before the renderer is released, so it stops sending frames into a
     * renderer being torn down. The row count then shrinks with the same formula used on creation.
     */
    private fun removeParticipantView(identity: String) {
        val tile = participantViews.remove(identity) ?: return
        try {
            tile.track?.removeRenderer(tile.renderer)
        } catch (_: Exception) {
        }
        try {
            tile.renderer.release()
        } catch (_: Exception) {
        }
        binding.gridVideos.removeView(tile.container)
        binding.gridVideos.rowCount = (participantViews.size + 2) / 3
        updateParticipantCount()
    }

    private fun updateParticipantCount() {
        binding.tvMemberCount.text = "${participantViews.size} 人在通话中"
    }

    /**
     * Back ends the call: the manager hangs up and the screen finishes.
     */
    override fun onBackPressed() {
        GroupCallManager.getInstance().hangUp()
        endCall()
    }

    /**
     * Keeps the tile and only detaches the track. The tile itself goes only when the participant
     * leaves.
     */
    override fun onTrackRemoved(identity: String) {
        runOnUiThread {
            if (isDestroyed || isFinishing || leaving) return@runOnUiThread
            detachRemoteTrack(identity)
        }
    }

    override fun onRejected(uid: String) {
        runOnUiThread {
            if (isDestroyed || isFinishing || leaving) return@runOnUiThread
            Toast.makeText(this, "$uid 已拒绝", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This callback has no leaving check, so a call ended by the manager still shows its reason.
     * The finishing check stops it from repeating after endCall.
     */
    override fun onEnded(reason: String?) {
        runOnUiThread {
            if (isDestroyed || isFinishing) return@runOnUiThread
            if (!TextUtils.isEmpty(reason)) Toast.makeText(this, reason, Toast.LENGTH_SHORT).show()
            endCall()
        }
    }

    /**
     * Creates the tile if needed, then detaches any previous track before adding the new one, so a
     * tile is never fed by two tracks.
     */
    override fun onTrackSubscribed(identity: String, track: VideoTrack) {
        runOnUiThread {
            if (isDestroyed || isFinishing || leaving) return@runOnUiThread
            val tile = createParticipantView(identity)
            try {
                tile.track?.removeRenderer(tile.renderer)
            } catch (_: Exception) {
            }
            tile.track = track
            track.addRenderer(tile.renderer)
            tile.renderer.visibility = View.VISIBLE
        }
    }

    override fun onParticipantJoined(identity: String) {
        runOnUiThread {
            if (isDestroyed || isFinishing || leaving) return@runOnUiThread
            createParticipantView(identity)
        }
    }

    override fun onParticipantLeft(identity: String) {
        runOnUiThread {
            if (isDestroyed || isFinishing || leaving) return@runOnUiThread
            removeParticipantView(identity)
        }
    }

    /**
     * The leaving guard makes repeated calls finish the activity only once.
     */
    private fun endCall() {
        if (leaving) return
        leaving = true
        finish()
    }

    /**
     * Requests only permissions not yet granted. The result returns to onRequestPermissionsResult
     * under code 1002. When nothing is missing, no dialog appears and no result arrives.
     */
    private fun requestCallPermissions(isVideo: Boolean) {
        val perms = ArrayList<String>()
        perms.add(Manifest.permission.RECORD_AUDIO)
        if (isVideo) {
            perms.add(Manifest.permission.CAMERA)
        }
        val toRequest = perms.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (toRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, toRequest.toTypedArray(), 1002)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1002) {
            // Any denied permission ends the call, and so does an interrupted request, which
            // comes back with no results.
            val denied = grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }
            if (denied) {
                Toast.makeText(this, "缺少麦克风/摄像头权限，无法通话", Toast.LENGTH_SHORT).show()
                GroupCallManager.getInstance().hangUp()
                endCall()
                return
            }
        }
        if (requestCode == 1002) {
            val mgr = GroupCallManager.getInstance()
            // After the permission dialog, a dialing video call prepares the preview and restarts
            // retries with a fresh rebuild budget.
            if (mgr.callType == 1 && mgr.state == GroupCallManager.State.DIALING) {
                mgr.prepareLocalPreview()
                tryAttachLocalPreview()
                startPreviewRetry(true)
            }
        }
    }

    /**
     * Clears only the track link. The tile, its renderer and its label remain for a later
     * onTrackSubscribed.
     */
    private fun detachRemoteTrack(identity: String) {
        val tile = participantViews[identity] ?: return
        try {
            tile.track?.removeRenderer(tile.renderer)
        } catch (_: Exception) {
        }
        tile.track = null
    }

    private fun hideLocalPlaceholder() {
        participantViews["local"]?.placeholder?.visibility = View.GONE
    }

    /**
     * An off camera keeps the notice hidden, matching the camera button.
     */
    private fun showLocalPlaceholder() {
        if (cameraOff) {
            return
        }
        participantViews["local"]?.placeholder?.visibility = View.VISIBLE
    }

    /**
     * Cancels every posted task before tearing down views, so no timer, retry or watchdog touches
     * released renderers. The local tile's track was fed through the saved sink, so the sink, not
     * the renderer, is removed from it. The renderers are released before the shared EglBase.
     */
    override fun onDestroy() {
        val mgr = GroupCallManager.getInstance()
        mgr.setListener(null)
        mainHandler.removeCallbacks(callTimerTask)
        mainHandler.removeCallbacks(previewRetryTask)
        mainHandler.removeCallbacks(watchdogTask)
        val savedSink = localSink
        localSink = null
        mainHandler.removeCallbacksAndMessages(null)
        localTrack = null
        try {
            for ((identity, tile) in participantViews) {
                try {
                    if (identity == "local" && savedSink != null) {
                        tile.track?.removeRenderer(savedSink)
                    } else {
                        tile.track?.removeRenderer(tile.renderer)
                    }
                } catch (_: Exception) {
                }
                try {
                    tile.renderer.release()
                } catch (_: Exception) {
                }
            }
            participantViews.clear()
            eglBase?.release()
        } catch (_: Exception) {
        }
        try {
            // Returns audio to normal mode with the speaker off, undoing what onCallConnected set.
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = false
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

}
