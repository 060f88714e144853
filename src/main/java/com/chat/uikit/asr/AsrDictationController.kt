/*
 * Streams microphone speech into an EditText. start saves the text before and after the selection,
 * connects AsrStreamClient, and once the server is ready starts AsrPcmRecorder, forwarding chunks
 * while recording. Partial and final transcripts are spliced between the saved prefix and suffix
 * by render. A state machine (IDLE, CONNECTING, RECORDING, FINISHING) gates every callback, so
 * events arriving after stop or failure are dropped. stop gives the server up to 2 s to flush
 * final results, stopImmediate and fail tear down at once, and any user edit during dictation ends
 * it.
 */
package com.chat.uikit.asr

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlin.math.max
import kotlin.math.min

class AsrDictationController(
    private val editText: EditText,
    private val listener: Listener,
) {
    private enum class State { IDLE, CONNECTING, RECORDING, FINISHING }

    interface Listener {
        fun onStateChanged(active: Boolean)

        /**
         * Both flags are false for stream errors that are not auth-related and for an unexpected
         * close. micError is true only for recorder failures.
         */
        fun onError(message: String, authExpired: Boolean, micError: Boolean)

        /**
         * Called just before stop() when the recorder reaches its duration limit.
         */
        fun onAutoStopped()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val streamClient = AsrStreamClient()
    private val recorder = AsrPcmRecorder()

    private var state = State.IDLE
    private var language = AsrLanguage.ZH

    /**
     * Text before and after the selection at start. The selected text itself is dropped and
     * replaced by dictation.
     */
    private var prefix = ""
    private var suffix = ""
    /**
     * Joined final results. partial holds only the latest unfinished hypothesis, which each new
     * partial replaces.
     */
    private val committed = StringBuilder()
    private var partial = ""
    /**
     * The text that render last wrote or confirmed. The watcher compares against it to tell the
     * user's edits from its own.
     */
    private var lastRendered = ""
    /**
     * True only while render calls setText, so the watcher ignores that change.
     */
    private var applyingProgrammatic = false

    private val finishRunnable =
        Runnable {
            streamClient.close()
            finish()
        }

    private val editWatcher: TextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (state == State.IDLE || applyingProgrammatic) return
                // A user edit while dictating stops dictation
                if (s != null && s.toString() != lastRendered) {
                    stopImmediate()
                }
            }
        }

    val isActive: Boolean
        get() = state != State.IDLE

    fun start() {
        if (state != State.IDLE) return
        language = AsrLanguage.resolve()
        val content = editText.text?.toString().orEmpty()
        // selectionStart can be -1 with no selection, which coerces to 0 and puts dictation at the
        // beginning.
        val startSel = editText.selectionStart.coerceIn(0, content.length)
        val endSel = editText.selectionEnd.coerceIn(0, content.length)
        // Reversed selections are ordered, e.g. start 8 and end 3 give selStart 3 and selEnd 8.
        val selStart = min(startSel, endSel)
        val selEnd = max(startSel, endSel)

        prefix = content.substring(0, selStart)
        suffix = content.substring(selEnd)
        committed.clear()
        partial = ""
        // Seeding with the current text keeps the watcher from treating unchanged text as an edit.
        lastRendered = content

        state = State.CONNECTING
        // The watcher is added before connecting, so an edit while CONNECTING also stops
        // dictation.
        editText.addTextChangedListener(editWatcher)
        listener.onStateChanged(true)

        streamClient.connect(language, object : AsrStreamClient.Listener {
            override fun onReady(language: String) {
                // Ignores a ready signal that arrives after stop or failure.
                if (state != State.CONNECTING) return
                state = State.RECORDING
                // A failed start both calls onError, which posts fail, and returns false, which
                // calls fail here. The posted call then finds IDLE and returns.
                if (!recorder.start(object : AsrPcmRecorder.Listener {
                        // Runs on the recorder thread. Chunks arriving after RECORDING ends are
                        // dropped.
                        override fun onChunk(data: ByteArray, length: Int) {
                            if (state == State.RECORDING) {
                                streamClient.sendAudio(data, length)
                            }
                        }

                        override fun onMaxDuration() {
                            // Recorder callbacks come from its worker thread, so state is checked
                            // on the main thread.
                            mainHandler.post {
                                if (state == State.RECORDING) {
                                    listener.onAutoStopped()
                                    stop()
                                }
                            }
                        }

                        override fun onError() {
                            mainHandler.post {
                                if (state == State.RECORDING || state == State.CONNECTING) {
                                    fail("", false, micError = true)
                                }
                            }
                        }
                    })
                ) {
                    fail("", false, micError = true)
                }
            }

            override fun onPartial(text: String) {
                // Partials are still accepted in FINISHING, so results flushed after sendEnd reach
                // the field.
                if (state != State.RECORDING && state != State.FINISHING) return
                partial = text
                render()
            }

            override fun onFinal(text: String) {
                if (state != State.RECORDING && state != State.FINISHING) return
                appendFinal(text)
                partial = ""
                render()
            }

            override fun onError(message: String, authExpired: Boolean) {
                if (state == State.IDLE) return
                fail(message, authExpired, micError = false)
            }

            // A close while FINISHING is the normal end. A close any earlier is reported as a
            // failure with an empty message.
            override fun onClosed() {
                when (state) {
                    State.FINISHING -> finish()
                    State.RECORDING, State.CONNECTING -> fail("", false, micError = false)
                    State.IDLE -> Unit
                }
            }
        })
    }

    fun stop() {
        when (state) {
            State.IDLE, State.FINISHING -> Unit
            // Nothing has been recorded yet, so there is nothing to flush.
            State.CONNECTING -> {
                streamClient.close()
                finish()
            }

            State.RECORDING -> {
                state = State.FINISHING
                recorder.stop()
                streamClient.sendEnd()
                // finishRunnable closes the stream and forces the end if the server never closes.
                // onClosed, stopImmediate and fail all cancel it.
                mainHandler.postDelayed(finishRunnable, 2000)
            }
        }
    }

    fun stopImmediate() {
        if (state == State.IDLE) return
        mainHandler.removeCallbacks(finishRunnable)
        recorder.stop()
        streamClient.close()
        finish()
    }

    fun destroy() {
        stopImmediate()
    }

    private fun appendFinal(text: String) {
        if (text.isEmpty()) return
        // English finals are joined by one space, e.g. "hello" then "world" gives "hello world".
        // Other languages are appended directly.
        if (language == AsrLanguage.EN && committed.isNotEmpty() &&
            !committed.endsWith(" ")
        ) {
            committed.append(' ')
        }
        committed.append(text)
    }

    private fun render() {
        val full = buildString {
            append(prefix)
            append(committed)
            append(partial)
            append(suffix)
        }
        val current = editText.text?.toString().orEmpty()
        // Skipping setText when nothing changed avoids watcher events and cursor jumps.
        if (full == current) {
            lastRendered = full
            return
        }
        applyingProgrammatic = true
        try {
            editText.setText(full)
            // Example: prefix "Hi " (3), committed "ok" (2) and partial "go" (2) put the cursor at
            // 7, just before the suffix.
            val cursor = (prefix.length + committed.length + partial.length)
                .coerceIn(0, editText.text?.length ?: 0)
            try {
                editText.setSelection(cursor)
            } catch (_: Exception) {
            }
        } finally {
            applyingProgrammatic = false
        }
        // Reads the field back rather than using full, so later comparisons use whatever text the
        // EditText actually holds.
        lastRendered = editText.text?.toString().orEmpty()
    }

    private fun finish() {
        mainHandler.removeCallbacks(finishRunnable)
        try {
            editText.removeTextChangedListener(editWatcher)
        } catch (_: Exception) {
        }
        // onStateChanged(false) fires only when leaving a non-idle state, so repeated finish calls
        // notify once.
        val wasActive = state != State.IDLE
        state = State.IDLE
        if (wasActive) {
            listener.onStateChanged(false)
        }
    }

    private fun fail(
        message: String,
        authExpired: Boolean,
        micError: Boolean,
    ) {
        // The first failure wins and later callbacks return here. onError is delivered after
        // onStateChanged(false).
        if (state == State.IDLE) return
        mainHandler.removeCallbacks(finishRunnable)
        recorder.stop()
        streamClient.close()
        try {
            editText.removeTextChangedListener(editWatcher)
        } catch (_: Exception) {
        }
        state = State.IDLE
        listener.onStateChanged(false)
        listener.onError(message, authExpired, micError)
    }
}
