/*
 * Puts speech dictation on a chat input. The mic's touch listener drives an
 * AsrDictationController, and this host receives the controller's callbacks as its Listener. Each
 * press takes a snapshot of the input's text and selection. A cancel stops the controller and
 * writes that snapshot back. The callbacks relabel the mic, show toasts, or pass an expired
 * sign-in to AsrAuthExpiredHandler.
 */
package com.chat.uikit.asr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.test.demo2.R
import ui.ToastHelper

/**
 * Dictation into a text input through its mic button: holding the button dictates at the caret
 * (AsrDictationController); releasing it on the button stops and keeps the text, releasing it
 * elsewhere or a cancelled touch puts the input back as it was. A 401 from the server signs the
 * user out (AsrAuthExpiredHandler).
 */
@SuppressLint("ClickableViewAccessibility")
class AsrDictationHost(
    private val activity: Activity,
    private val input: EditText,
    private val mic: TextView,
) : AsrDictationController.Listener {
    private val controller = AsrDictationController(input, this)
    /**
     * The snapshot from the latest press that got past the permission check; cancel restores it.
     */
    private var before = ""
    private var selStart = 0
    private var selEnd = 0

    init {
        mic.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                // The mic gets its down, up and cancel events because the listener returns true
                // for every event and so consumes them.
                MotionEvent.ACTION_DOWN -> press()
                MotionEvent.ACTION_UP ->
                    if (e.x in 0f..v.width.toFloat() && e.y in 0f..v.height.toFloat()) controller.stop() else cancel()
                MotionEvent.ACTION_CANCEL -> cancel()
            }
            true
        }
    }

    private fun press() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the press only asks for it and dictation does not start; the
            // user has to press again after granting it.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 0)
            return
        }
        before = input.text.toString()
        selStart = input.selectionStart
        selEnd = input.selectionEnd
        controller.start()
    }

    private fun cancel() {
        // Cancelling does nothing unless the controller is active. An up or cancel after a press
        // that stopped at the permission check therefore leaves the input untouched.
        if (!controller.isActive) return
        controller.stopImmediate()
        input.setText(before)
        // A selectionStart of -1, meaning the input had no selection, is not restored.
        if (selStart >= 0) input.setSelection(selStart, selEnd)
    }

    fun destroy() = controller.destroy()

    override fun onStateChanged(active: Boolean) {
        mic.setText(if (active) R.string.asr_release_to_stop else R.string.asr_hold_to_talk)
        mic.isSelected = active
    }

    override fun onError(message: String, authExpired: Boolean, micError: Boolean) {
        // An expired sign-in takes precedence over a mic error, and both take precedence over the
        // message. An empty message falls back to the generic failure text.
        when {
            authExpired -> AsrAuthExpiredHandler.handle()
            micError -> ToastHelper.getInstance().show(activity.getString(R.string.asr_mic_error))
            else -> ToastHelper.getInstance().show(message.ifEmpty { activity.getString(R.string.asr_failed) })
        }
    }

    override fun onAutoStopped() {
        ToastHelper.getInstance().show(activity.getString(R.string.asr_auto_stopped))
    }
}
