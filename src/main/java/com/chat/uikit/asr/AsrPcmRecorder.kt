/*
 * start opens an AudioRecord and spawns the "asr-pcm" thread. That thread reads chunks, passes
 * each to the listener as a fresh copy, and exits on stop, a read error or the byte limit; it also
 * stops and releases the recorder. stop clears the flag, stops the AudioRecord and waits up to 1 s
 * for the thread. Both methods are synchronized. Listener callbacks run on the worker thread,
 * except onError from a failed start, which runs on the caller's thread.
 */
package com.chat.uikit.asr

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.max

/**
 * 16 kHz mono PCM 录音：于后台线程循环读取 [AudioRecord] 并按 [CHUNK_BYTES]（100ms）
 * 边读边回调，**不在内存中累积全文**。达到 60s 上限后回调 [Listener.onMaxDuration]。
 */
class AsrPcmRecorder {
    interface Listener {
        /** [length] bytes in [data] are PCM s16le valid. */
        fun onChunk(data: ByteArray, length: Int)
        fun onMaxDuration()
        fun onError()
    }

    companion object {
        const val SAMPLE_RATE = 16_000
        const val CHUNK_MS = 100
        const val CHUNK_BYTES = 3_200 // 16000 * 2(byte) * 0.1s
        const val MAX_SECONDS = 60
    }

    /**
     * Volatile because stop writes it on the caller's thread while the worker polls it.
     */
    @Volatile private var recording = false
    private var worker: Thread? = null
    private var audioRecord: AudioRecord? = null

    val isRecording: Boolean get() = recording

    @Synchronized
    fun start(listener: Listener): Boolean {
        // An active recording returns true and keeps its original listener.
        if (recording) return true
        val minBuf =
            AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            )
        // The buffer holds at least four chunks (12800 bytes). A non-positive minBuf (an error
        // code) falls back to 12800.
        val bufSize = if (minBuf > 0) max(minBuf, CHUNK_BYTES * 4) else CHUNK_BYTES * 4
        val rec = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufSize,
            )
        } catch (_: Exception) {
            // The failure is reported twice: through onError and by returning false.
            listener.onError()
            return false
        }
        if (rec.state != AudioRecord.STATE_INITIALIZED) {
            try {
                rec.release()
            } catch (_: Exception) {
            }
            listener.onError()
            return false
        }
        audioRecord = rec
        recording = true

        worker = Thread(
            {
                // Stays true unless the loop ends by stop() or by the duration limit
                var failed = true
                var hitMax = false
                try {
                    rec.startRecording()
                    val buf = ByteArray(CHUNK_BYTES)
                    var totalBytes = 0L
                    // 16000 * 60 * 2 = 1,920,000 bytes, which is 600 full reads of 3200 bytes.
                    val maxBytes = SAMPLE_RATE.toLong() * MAX_SECONDS * 2
                    while (true) {
                        if (!recording) {
                            failed = false
                            break
                        }
                        val n = rec.read(buf, 0, buf.size)
                        // A negative count leaves failed true, so onError fires after cleanup.
                        if (n < 0) break
                        if (n == 0) continue
                        totalBytes += n
                        // A copy is passed because buf is reused on the next read.
                        val copy = buf.copyOf(n)
                        listener.onChunk(copy, n)
                        if (totalBytes >= maxBytes) {
                            hitMax = true
                            failed = false
                            break
                        }
                    }
                } catch (_: Exception) {
                } finally {
                    recording = false
                    try {
                        // stop() may already have stopped it from the other thread.
                        if (rec.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                            rec.stop()
                        }
                    } catch (_: Exception) {
                    }
                    try {
                        rec.release()
                    } catch (_: Exception) {
                    }
                    // Clears the field only if it still refers to this worker's recorder.
                    if (audioRecord === rec) audioRecord = null
                }
                // Callbacks run after cleanup, outside finally. An exception in the loop leaves
                // failed true and reports onError.
                if (hitMax) {
                    listener.onMaxDuration()
                } else if (failed) {
                    listener.onError()
                }
            },
            "asr-pcm",
        )
        worker?.start()
        return true
    }

    @Synchronized
    fun stop() {
        if (!recording && worker == null) return
        recording = false
        try {
            val rec = audioRecord
            // Stops capture from the caller's thread too. Release is left to the worker's finally
            // block.
            if (rec != null && rec.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                rec.stop()
            }
        } catch (_: Exception) {
        }
        try {
            // Waits at most 1000 ms. The worker reference is dropped even if the thread is still
            // running.
            worker?.join(1000)
        } catch (_: InterruptedException) {
        }
        worker = null
    }
}
