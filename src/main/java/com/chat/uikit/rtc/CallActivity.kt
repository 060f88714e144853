/*
 * Runs the screen for one voice or video call with a single peer. Mode, peer uid and call type
 * come from the launching intent, and the uid and type fall back to RtcSignalManager's own peerUid
 * and callType. User actions are forwarded to the RtcSignalManager singleton, and its listener
 * callbacks are moved onto the main thread to update panels, start the call timer and swap
 * renderers. One main-looper Handler drives the dialing dots, the per-second timer, a retry loop
 * that attaches the local camera track while dialing, and a watchdog that rebuilds the preview
 * once if no frame appears. onDestroy detaches renderers, releases the EGL context and restores
 * the audio mode.
 */
package com.chat.uikit.rtc

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import avatar.AvatarLoader
import com.test.demo2.R
import user.ChannelInfoLoader
import databinding.ActivityCallBinding
import dialog.DialogConfig
import io.livekit.android.room.track.VideoTrack
import java.util.Locale
import livekit.org.webrtc.EglBase
import livekit.org.webrtc.SurfaceViewRenderer
import statusbar.StatusBarUtils
import utils.DensityUtils
import ui.DialogManager

class CallActivity : AppCompatActivity(), RtcSignalManager.RtcCallListener {

    private lateinit var binding: ActivityCallBinding
    /**
     * Every Runnable posted here touches views, so they must run on the main looper; onDestroy
     * clears the whole queue with removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds each ring and avatar animator started by startRingAnimations so stopRingAnimations can
     * cancel them all in one pass.
     */
    private val animators = mutableListOf<Animator>()
    private var timerSeconds = 0
    private var ringing = false
    /**
     * Set once by endCall; callbacks and posted tasks check it to ignore events that arrive after
     * the activity has asked to finish.
     */
    private var finishRequested = false
    private var connected = false
    private var muted = false
    private var cameraOff = false
    private var speakerOn = false

    /**
     * Counts PreviewRetryTask runs since the last retryLocalPreview; the loop stops reposting at
     * PREVIEW_MAX_ATTEMPTS.
     */
    private var previewAttempts = 0
    private lateinit var audioManager: AudioManager
    private var remoteTrack: VideoTrack? = null
    private var localTrack: VideoTrack? = null
    /**
     * Paired with localTrack: attachLocalPreview replaces both together and the watchdog clears
     * both together.
     */
    private var localSink: PreviewFrameSink? = null
    /**
     * One EGL context shared by both renderers; created before setupRenderer and released after
     * the renderers in onDestroy.
     */
    private var eglBase: EglBase? = null
    private var videoCall = false
    /**
     * Limits the watchdog to a single rebuildPreview; only retryLocalPreview(true) clears it
     * again.
     */
    private var watchdogRebuilt = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarUtils.transparentStatusBar(window)
        StatusBarUtils.applyStatusBarStyle(window)
        // Puts the connected panel 16dp below the status bar; the cast requires the panel's parent
        // to be a FrameLayout.
        binding.connectedPanel.layoutParams = (binding.connectedPanel.layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = StatusBarUtils.statusBarHeight(this@CallActivity) + DensityUtils.dp(16f)
        }

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val manager = RtcSignalManager.getInstance()

        val mode = intent.getIntExtra(EXTRA_MODE, MODE_OUTGOING)
        // The intent extra wins over the manager's peerUid; if both are null the activity finishes
        // before registering as listener or filling any view.
        val peerUid = intent.getStringExtra(EXTRA_PEER_UID) ?: manager.peerUid
        if (peerUid == null) {
            finish()
            return
        }
        // Only CALL_TYPE_VIDEO counts as video; any other value gets the voice layout.
        val callType = intent.getIntExtra(EXTRA_CALL_TYPE, manager.callType)
        videoCall = callType == CALL_TYPE_VIDEO
        // Registered before any button can act so manager callbacks reach this activity; onDestroy
        // sets it back to null.
        manager.setListener(this)
        if (mode == MODE_INCOMING) {
            manager.cancelNotification()
        }

        binding.peerNameText.text = peerUid
        // The uid is shown first and replaced only by a non-empty loaded name; runOnUiThread is
        // used because the loader's callback thread is not assumed to be the main one.
        ChannelInfoLoader.getInstance().loadUserInfo(peerUid, "") { _, _, info ->
            runOnUiThread { info?.name?.takeIf { it.isNotEmpty() }?.let { binding.peerNameText.text = it } }
        }
        binding.avatarView.setSize(96f)
        AvatarLoader.getInstance().load(this, peerUid, 1.toByte(), "", binding.avatarView.ivAvatar)

        // Must exist before setupRenderer, which passes its eglBaseContext to each renderer's
        // init.
        eglBase = EglBase.create()
        setupRenderer(binding.remoteRenderer)
        setupRenderer(binding.localRenderer)
        binding.localRenderer.setMirror(true)

        // Voice calls hide both renderers, the camera button, the pre-connect panel and the
        // alternate hang-up, leaving btnHangup as the hang-up control.
        if (!videoCall) {
            binding.remoteRenderer.visibility = View.GONE
            binding.localRenderer.visibility = View.GONE
            binding.btnCamera.visibility = View.GONE
            binding.preConnectPanel.visibility = View.GONE
            binding.btnHangupAlt.visibility = View.GONE
        } else {
            // The local renderer stays hidden until attachLocalPreview finds a track. Outgoing
            // video calls try at once and start the retry loop with a fresh watchdog budget;
            // incoming ones first attach in onConnected.
            binding.localRenderer.visibility = View.GONE
            if (mode == MODE_OUTGOING) {
                attachLocalPreview()
                retryLocalPreview(true)
            }
            binding.btnHangup.visibility = View.GONE
            binding.btnHangupAlt.visibility = View.VISIBLE
        }

        if (mode == MODE_INCOMING) {
            binding.statusText.text = if (videoCall) "邀请你视频通话" else "邀请你语音通话"
            binding.incomingPanel.visibility = View.VISIBLE
            binding.cancelRow.visibility = View.GONE
        } else {
            binding.statusText.text = "正在呼叫…"
            binding.incomingPanel.visibility = View.GONE
            binding.cancelRow.visibility = View.VISIBLE
        }

        // Only the UI moves to a connecting state here; the connected state arrives later through
        // onAccepted and onConnected.
        binding.btnAccept.setOnClickListener {
            binding.incomingPanel.visibility = View.GONE
            binding.cancelRow.visibility = View.VISIBLE
            binding.statusText.text = "正在连接…"
            manager.acceptCall()
        }
        // The manager is told first, then endCall finishes the activity; all three hang-up paths
        // share this order.
        binding.btnReject.setOnClickListener {
            manager.rejectIncoming()
            endCall()
        }
        binding.btnHangup.setOnClickListener {
            manager.hangUp()
            endCall()
        }
        binding.btnHangupAlt.setOnClickListener {
            manager.hangUp()
            endCall()
        }
        binding.btnMute.setOnClickListener {
            muted = !muted
            manager.setMuted(muted)
            binding.btnMute.text = if (muted) "取消静音" else "静音"
            setButtonActive(binding.btnMute, muted)
        }
        // The local renderer is shown only when the camera is on and a track is attached; turning
        // the camera off also hides the local avatar.
        binding.btnCamera.setOnClickListener {
            cameraOff = !cameraOff
            manager.setCameraEnabled(!cameraOff)
            binding.btnCamera.text = if (cameraOff) "开摄像头" else "关摄像头"
            setButtonActive(binding.btnCamera, cameraOff)
            binding.localRenderer.visibility = if (cameraOff || localTrack == null) View.GONE else View.VISIBLE
            if (cameraOff) hideLocalAvatar()
        }
        // Tapping either the pre-connect or the connected panel flips the camera.
        binding.preConnectPanel.setOnClickListener {
            manager.flipCamera()
        }
        binding.connectedPanel.setOnClickListener {
            manager.flipCamera()
        }
        // Toggles the speaker straight on AudioManager; onConnected later overrides it with the
        // call-type default.
        binding.btnSpeaker.setOnClickListener {
            speakerOn = !speakerOn
            audioManager.isSpeakerphoneOn = speakerOn
            binding.btnSpeaker.text = if (speakerOn) "听筒" else "免提"
            setButtonActive(binding.btnSpeaker, speakerOn)
        }

        // Returns without prompting when everything is granted; otherwise the answer arrives in
        // onRequestPermissionsResult.
        ensurePermissionsThenStart(videoCall)
        // Outgoing calls also get the dialing-dots text.
        startRingAnimations(mode == MODE_OUTGOING)
    }

    /**
     * Late callbacks after finishing are dropped. Rings stop, but the overlay is hidden only for
     * video calls. timerTick is posted without delay and increments first, so the timer reads
     * 00:01 right away.
     */
    override fun onConnected() = runOnUiThread {
        if (isDestroyed || isFinishing || finishRequested) return@runOnUiThread
        connected = true
        stopRingAnimations(videoCall)
        binding.statusText.text = "通话中"
        binding.timerText.visibility = View.VISIBLE
        handler.post(timerTick)
        try {
            // On connect the audio mode becomes in-communication; the speaker defaults to on for
            // video and off for voice, and the button resyncs. Exceptions are swallowed so the
            // remaining UI updates still run.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            speakerOn = videoCall
            audioManager.isSpeakerphoneOn = speakerOn
            binding.btnSpeaker.text = if (speakerOn) "听筒" else "免提"
            setButtonActive(binding.btnSpeaker, speakerOn)
        } catch (_: Exception) {
        }
        updateControlsVisibility()
        // Incoming video calls get their first local attach here. attachLocalPreview already arms
        // the watchdog for a new track; this extra post runs only while the local avatar is
        // showing.
        if (videoCall) {
            attachLocalPreview()
            if (binding.localAvatar.visibility == View.VISIBLE) {
                handler.postDelayed(previewWatchdogTask, PREVIEW_WATCHDOG_MS)
            }
        }
    }

    /**
     * finishRequested is not checked here because endCall itself returns early when it is already
     * set; a non-empty reason is shown as a toast first.
     */
    override fun onCallEnded(reason: String?) = runOnUiThread {
        if (isDestroyed || isFinishing) return@runOnUiThread
        reason?.takeIf { it.isNotEmpty() }?.let {
            Toast.makeText(this@CallActivity, it, Toast.LENGTH_SHORT).show()
        }
        endCall()
    }

    override fun onPeerLeft() = runOnUiThread {
        if (isDestroyed || isFinishing || finishRequested) return@runOnUiThread
        binding.statusText.text = "对方已离开"
    }

    /**
     * Stops only the dialing dots; the ring animations keep running until onConnected or a remote
     * video track.
     */
    override fun onAccepted() = runOnUiThread {
        ringing = false
        handler.removeCallbacks(dialDots)
        binding.incomingPanel.visibility = View.GONE
        binding.cancelRow.visibility = View.VISIBLE
        binding.statusText.text = "已接通，正在连接…"
    }

    override fun onRemoteTrack(track: VideoTrack) = runOnUiThread {
        if (isDestroyed || isFinishing || finishRequested) return@runOnUiThread
        // The previous track is detached first so only one track ever draws into remoteRenderer.
        remoteTrack?.removeRenderer(binding.remoteRenderer)
        remoteTrack = track
        try {
            track.addRenderer(binding.remoteRenderer)
        } catch (_: Exception) {
            // If attaching throws, the renderer stays in its current visibility and the controls
            // are not updated.
            return@runOnUiThread
        }
        binding.remoteRenderer.visibility = View.VISIBLE
        // For video, the first remote frame source also stops the rings and hides the overlay.
        if (videoCall) {
            stopRingAnimations(true)
        }
        updateControlsVisibility()
    }

    override fun onRemoteTrackRemoved() = runOnUiThread {
        if (isDestroyed || isFinishing || finishRequested) return@runOnUiThread
        remoteTrack?.removeRenderer(binding.remoteRenderer)
        remoteTrack = null
    }

    private fun ensurePermissionsThenStart(videoCall: Boolean) {
        // RECORD_AUDIO is always needed, CAMERA only for video; only the ones not yet granted are
        // requested.
        val perms = mutableListOf(Manifest.permission.RECORD_AUDIO)
        if (videoCall) {
            perms.add(Manifest.permission.CAMERA)
        }
        val denied = perms.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            return
        }
        ActivityCompat.requestPermissions(this, denied.toTypedArray(), REQ_PERMISSIONS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_PERMISSIONS) {
            // An interrupted request comes back with no results and counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults.none { it != PackageManager.PERMISSION_GRANTED }
            if (!granted) {
                // On denial a dialog is shown. Choice 1 opens this app's system settings page, and
                // every choice then hangs up and finishes the call.
                DialogManager.getInstance().showDialog(
                    this@CallActivity,
                    getString(R.string.common_permission_request_record_audio_tips),
                    "缺少麦克风/摄像头权限，无法通话",
                    false,
                    getString(R.string.common_go_settings),
                    getString(R.string.remember_my_choices),
                    0,
                    DialogConfig.DEFAULT
                ) { which ->
                    if (which == 1) {
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${packageName}")
                            )
                        )
                    }
                    RtcSignalManager.getInstance().hangUp()
                    endCall()
                }
                return
            }
        }
        // After a grant on an outgoing video call that is still DIALING and not connected, the
        // preview is started again and the retry loop restarts with a fresh watchdog budget.
        if (requestCode == REQ_PERMISSIONS && videoCall && !connected && RtcSignalManager.getInstance().getCurrentState() == RtcSignalManager.State.DIALING) {
            RtcSignalManager.getInstance().startPreview()
            attachLocalPreview()
            retryLocalPreview(true)
        }
    }

    /**
     * Returns true once the manager's current video track is attached, false for voice calls, when
     * no track exists yet, or on any exception. A track already attached only gets its renderer
     * made visible again, unless the camera is off.
     */
    private fun attachLocalPreview(): Boolean {
        if (!videoCall) return false
        return try {
            val track = RtcSignalManager.getInstance().getVideoTrack() ?: return false
            if (localTrack === track) {
                if (binding.localRenderer.visibility != View.VISIBLE && !cameraOff) {
                    binding.localRenderer.visibility = View.VISIBLE
                }
                return true
            }
            // The old sink is detached from the old track before the pair is replaced; errors
            // there are ignored so the new attach still proceeds.
            localTrack?.let { old -> localSink?.let { sink ->
                try { old.removeRenderer(sink) } catch (_: Exception) {}
            } }
            // Each newly attached track gets a new sink, so hasFirstFrame() reflects frames from this
            // track only.
            val sink = PreviewFrameSink(binding.localRenderer)
            track.addRenderer(sink)
            localSink = sink
            localTrack = track
            // Each new attach hides the avatar and restarts the watchdog, giving the new sink a
            // full PREVIEW_WATCHDOG_MS to show a frame.
            hideLocalAvatar()
            if (!cameraOff) {
                binding.localRenderer.visibility = View.VISIBLE
            }
            Log.i("RtcRoom", "local preview attached, track=$track, attempts=$previewAttempts")
            startPreviewWatchdog()
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun showLocalAvatar() {
        // With the camera off the avatar is never shown, matching the camera button's behavior.
        if (cameraOff) return
        binding.localAvatar.visibility = View.VISIBLE
    }

    private fun hideLocalAvatar() {
        binding.localAvatar.visibility = View.GONE
    }

    private fun retryLocalPreview(resetWatchdogRebuilt: Boolean) {
        // Resets the attempt budget to zero; callers pass false only from the watchdog so its
        // single rebuild is not forgotten.
        previewAttempts = 0
        if (resetWatchdogRebuilt) {
            watchdogRebuilt = false
        }
        // Removing before posting keeps at most one queued copy of the retry task.
        handler.removeCallbacks(previewRetryTask)
        handler.post(previewRetryTask)
    }

    private fun startPreviewWatchdog() {
        // Cancel then repost, so the timeout always counts from the latest attach.
        handler.removeCallbacks(previewWatchdogTask)
        handler.postDelayed(previewWatchdogTask, PREVIEW_WATCHDOG_MS)
    }

    private fun startRingAnimations(isOutgoing: Boolean) {
        // Clears earlier animators first, without hiding the overlay, so repeated calls never
        // stack animators.
        stopRingAnimations(false)
        binding.ringOverlay.visibility = View.VISIBLE

        val rings = listOf(
            Triple(binding.ringCircle1, 1.18f, 0.55f to 0.95f),
            Triple(binding.ringCircle2, 1.12f, 0.25f to 0.5f)
        )
        // Ring 1 scales 1 to 1.18 with alpha 0.55 to 0.95; ring 2 scales 1 to 1.12 with alpha 0.25
        // to 0.5. startDelay is 2600 / 2 × index, so ring 2 starts 1300ms later, and REVERSE makes
        // each pulse out and back over 5200ms.
        rings.forEachIndexed { index, (ring, scale, alpha) ->
            ring.visibility = View.VISIBLE
            val duration = 2600L
            val startDelay = duration / 2 * index.toLong()
            ObjectAnimator.ofFloat(ring, View.SCALE_X, 1f, scale).apply {
                this.duration = duration
                this.startDelay = startDelay
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }.also(animators::add).start()
            ObjectAnimator.ofFloat(ring, View.SCALE_Y, 1f, scale).apply {
                this.duration = duration
                this.startDelay = startDelay
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }.also(animators::add).start()
            ObjectAnimator.ofFloat(ring, View.ALPHA, alpha.first, alpha.second).apply {
                this.duration = duration
                this.startDelay = startDelay
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }.also(animators::add).start()
        }

        // The avatar grows by 6% over 1400ms and shrinks back, repeating until stopped.
        ObjectAnimator.ofFloat(binding.avatarView, View.SCALE_X, 1f, 1.06f).apply {
            duration = 1400L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }.also(animators::add).start()
        ObjectAnimator.ofFloat(binding.avatarView, View.SCALE_Y, 1f, 1.06f).apply {
            duration = 1400L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }.also(animators::add).start()

        if (isOutgoing) {
            ringing = true
            // Starting at 2 makes the first tick compute (2 + 1) % 3 = 0, which shows one dot.
            dotIndex = 2
            handler.postDelayed(dialDots, 450)
        }
    }

    private fun stopRingAnimations(hideRingOverlay: Boolean) {
        ringing = false
        handler.removeCallbacks(dialDots)
        // Cancelling leaves views at their current animated values, so scale and alpha are reset
        // to rest below.
        animators.forEach { it.cancel() }
        animators.clear()
        listOf(binding.ringCircle1, binding.ringCircle2).forEach {
            it.visibility = View.GONE
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 1f
        }
        binding.avatarView.scaleX = 1f
        binding.avatarView.scaleY = 1f
        if (hideRingOverlay) {
            binding.ringOverlay.visibility = View.GONE
        }
    }

    /**
     * Ranges over 0 to 2, mapped to one to three dots.
     */
    private var dotIndex = 2

    // Cycles one to three trailing dots on the status text while dialing.
    private val dialDots = object : Runnable {
        override fun run() {
            // Stops rescheduling itself once ringing is cleared; removeCallbacks alone would miss
            // a run already in progress.
            if (!ringing) return
            dotIndex = (dotIndex + 1) % 3
            binding.statusText.text = "正在呼叫" + ".".repeat(dotIndex + 1)
            handler.postDelayed(this, 450)
        }
    }

    /**
     * Counts seconds since connect as mm:ss, for example 125 gives 02:05; past 99 minutes the
     * minute field just grows wider.
     */
    private val timerTick = object : Runnable {
        override fun run() {
            if (isDestroyed || isFinishing) return
            timerSeconds++
            binding.timerText.text = String.format(Locale.getDefault(), "%02d:%02d", timerSeconds / 60, timerSeconds % 60)
            handler.postDelayed(this, 1000)
        }
    }

    private fun setButtonActive(btn: Button, active: Boolean) {
        btn.isSelected = active
        // Selected state plus a black icon tint marks active; white marks inactive.
        btn.compoundDrawableTintList = ColorStateList.valueOf(if (active) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
    }

    private fun updateControlsVisibility() {
        // Video only: the pre-connect panel is shown until connected, then the connected panel
        // replaces it.
        if (!videoCall) return
        binding.preConnectPanel.visibility = if (connected) View.GONE else View.VISIBLE
        binding.connectedPanel.visibility = if (connected) View.VISIBLE else View.GONE
    }

    private fun setupRenderer(renderer: SurfaceViewRenderer) {
        // Uses the shared EGL context with no renderer event listener and enables hardware
        // scaling.
        renderer.init(eglBase?.eglBaseContext, null)
        renderer.setEnableHardwareScaler(true)
    }

    private fun endCall() {
        // Idempotent, so user buttons and manager callbacks can both call it without a double
        // finish.
        if (finishRequested) return
        finishRequested = true
        finish()
    }

    override fun onBackPressed() {
        // Back also hangs up instead of leaving the call running.
        RtcSignalManager.getInstance().hangUp()
        endCall()
    }

    override fun onDestroy() {
        // The listener is cleared first so no manager callback reaches a half-torn-down activity.
        RtcSignalManager.getInstance().setListener(null)
        stopRingAnimations(false)
        handler.removeCallbacks(timerTick)
        handler.removeCallbacks(previewRetryTask)
        handler.removeCallbacks(previewWatchdogTask)
        val sink = localSink
        try {
            if (sink != null) {
                localTrack?.removeRenderer(sink)
            }
        } catch (_: Exception) {
        }
        localSink = null
        // Drops any remaining posts, including dialDots and anything queued by runOnUiThread-free
        // paths.
        handler.removeCallbacksAndMessages(null)
        try {
            remoteTrack?.removeRenderer(binding.remoteRenderer)
            if (sink != null) {
                // The sink is also removed from the manager's current track, which may differ from
                // the stored localTrack.
                RtcSignalManager.getInstance().getVideoTrack()?.removeRenderer(sink)
            }
        } catch (_: Exception) {
        }
        try {
            // Renderers are released before the EglBase they share.
            binding.remoteRenderer.release()
            binding.localRenderer.release()
            eglBase?.release()
        } catch (_: Exception) {
        }
        try {
            // Restores normal audio mode and speaker off whatever the call left them as.
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isSpeakerphoneOn = false
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    // While dialing a video call, keeps trying to attach the local camera track until it appears.
    private inner class PreviewRetryTask : Runnable {
        override fun run() {
            // Stops when finishing, when the call left DIALING, or once a track is attached.
            if (finishRequested || isFinishing || isDestroyed) return
            if (RtcSignalManager.getInstance().getCurrentState() != RtcSignalManager.State.DIALING) return
            if (localTrack != null) {
                return
            }
            // When attaching fails and the manager has no track at all, startPreview is requested
            // so a later attempt can succeed.
            if (!attachLocalPreview()) {
                if (RtcSignalManager.getInstance().getVideoTrack() == null) {
                    RtcSignalManager.getInstance().startPreview()
                }
            }
            // Attempts count after each try; reposts every 500ms up to 60 runs, about 30 seconds,
            // then logs and stops.
            previewAttempts++
            if (localTrack == null && previewAttempts < PREVIEW_MAX_ATTEMPTS) {
                handler.postDelayed(this, PREVIEW_RETRY_DELAY_MS)
            } else if (localTrack == null) {
                Log.e(
                    "RtcRoom",
                    "local preview retry gave up after $PREVIEW_MAX_ATTEMPTS attempts, track=null, lastError=${RtcSignalManager.getInstance().getRoomError()}"
                )
            }
        }
    }

    // Rebuilds the local preview once if no frame has been rendered; after that shows the avatar instead.
    private inner class PreviewWatchdogTask : Runnable {
        override fun run() {
            if (finishRequested || isFinishing || isDestroyed) return
            // With a frame seen the avatar is hidden and the watchdog ends; outside DIALING it
            // does nothing further.
            val dialing = RtcSignalManager.getInstance().getCurrentState() == RtcSignalManager.State.DIALING
            val sink = localSink ?: return
            if (sink.hasFirstFrame()) {
                Log.i("RtcRoom", "preview first frame arrived, watchdog stop")
                hideLocalAvatar()
                return
            }
            if (!dialing) return
            // A second timeout after the rebuild shows the avatar instead of rebuilding again.
            if (watchdogRebuilt) {
                Log.e(
                    "RtcRoom",
                    "preview still no first frame after rebuild, lastError=${RtcSignalManager.getInstance().getRoomError()}, rebuilds=1, hasFrame=false"
                )
                showLocalAvatar()
                return
            }
            watchdogRebuilt = true
            Log.w(
                "RtcRoom",
                "preview no first frame in ${PREVIEW_WATCHDOG_MS}ms, rebuild once, lastError=${RtcSignalManager.getInstance().getRoomError()}, hasFrame=false"
            )
            try {
                // The old sink is dropped and rebuildPreview is called so the retry loop starts from
                // a fresh track. watchdogRebuilt stays true, so the next timeout shows the avatar
                // instead.
                localTrack?.removeRenderer(sink)
            } catch (_: Exception) {
            }
            // Clearing localTrack makes the next attachLocalPreview treat the manager's track as
            // new and create a fresh sink.
            localTrack = null
            localSink = null
            RtcSignalManager.getInstance().rebuildPreview()
            // false keeps watchdogRebuilt set while restarting the retry loop from zero attempts.
            retryLocalPreview(false)
        }
    }

    /**
     * Created with the activity; as inner classes they read and change its fields directly.
     */
    private val previewRetryTask = PreviewRetryTask()
    private val previewWatchdogTask = PreviewWatchdogTask()

    companion object {
        private const val MODE_OUTGOING = 0
        private const val MODE_INCOMING = 1
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_PEER_UID = "peer_uid"
        private const val EXTRA_CALL_TYPE = "call_type"
        private const val CALL_TYPE_VOICE = 0
        private const val CALL_TYPE_VIDEO = 1
        // Matched in onRequestPermissionsResult to pick out this activity's own request.
        private const val REQ_PERMISSIONS = 1001
        private const val PREVIEW_RETRY_DELAY_MS = 500L
        // With PREVIEW_RETRY_DELAY_MS of 500, 60 attempts give the retry loop about 30 seconds.
        private const val PREVIEW_MAX_ATTEMPTS = 60
        private const val PREVIEW_WATCHDOG_MS = 3000L
    }
}
