/*
 * Holds process-wide transcription state keyed by message number: cached text with an expanded
 * flag, plus sets of requests in flight and requests that failed. Results sit in an access-ordered
 * map capped at 200 entries, so the least recently used entry is evicted first. The two sets have
 * no cap. Every method is synchronized on the object.
 */
package com.chat.uikit.asr

import java.util.HashSet
import java.util.LinkedHashMap

/**
 * 进程级 ASR 转写结果缓存：按 clientMsgNo 持有识别文本、展开状态、请求状态。
 */
object AsrTranscriptCache {

    private class Entry(val text: String, var expanded: Boolean)

    private const val MAX_ENTRIES = 200
    /**
     * Because of access order (the third argument), get, isExpanded and setExpanded also refresh
     * an entry, and the first key iterated is the least recently used one.
     */
    private val results = LinkedHashMap<String, Entry>(128, 0.75f, true)
    private val inFlight = HashSet<String>()
    private val failed = HashSet<String>()

    @Synchronized
    fun get(clientMsgNo: String): String? {
        return results[clientMsgNo]?.text
    }

    @Synchronized
    fun put(clientMsgNo: String, text: String) {
        // A new result always starts expanded and clears any earlier failure; at 201 entries the
        // loop removes the eldest one.
        results[clientMsgNo] = Entry(text, true)
        failed.remove(clientMsgNo)
        while (results.size > MAX_ENTRIES) {
            results.remove(results.keys.iterator().next())
        }
    }

    @Synchronized
    fun isExpanded(clientMsgNo: String): Boolean {
        // An unknown message counts as expanded; setExpanded on an unknown message changes
        // nothing.
        return results[clientMsgNo]?.expanded ?: true
    }

    @Synchronized
    fun setExpanded(clientMsgNo: String, expanded: Boolean) {
        results[clientMsgNo]?.expanded = expanded
    }

    @Synchronized
    fun isInFlight(clientMsgNo: String): Boolean {
        return inFlight.contains(clientMsgNo)
    }

    @Synchronized
    fun markInFlight(clientMsgNo: String) {
        // Marking a retry as in flight clears its failed flag, but clearInFlight leaves the failed
        // set untouched.
        inFlight.add(clientMsgNo)
        failed.remove(clientMsgNo)
    }

    @Synchronized
    fun clearInFlight(clientMsgNo: String) {
        inFlight.remove(clientMsgNo)
    }

    @Synchronized
    fun isFailed(clientMsgNo: String): Boolean {
        return failed.contains(clientMsgNo)
    }

    @Synchronized
    fun markFailed(clientMsgNo: String) {
        failed.add(clientMsgNo)
    }

    @Synchronized
    fun clearFailed(clientMsgNo: String) {
        failed.remove(clientMsgNo)
    }
}
