/*
 * Streams audio to a speech-recognition WebSocket and passes the server's JSON events to a
 * Listener on the main thread. connect builds the ws/wss URL from the API base, opens the socket,
 * and sends the language config when it opens. sendAudio and sendEnd then push binary frames and
 * the "end" marker while open is true. handleTextEvent turns incoming text frames into ready,
 * partial, final or error callbacks. The volatile flags are shared by the caller's thread,
 * OkHttp's socket thread and the main thread.
 */
package com.chat.uikit.asr

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.network.RequestInterceptor
import app.network.SslUtils
import com.chat.base.config.ApiConfig
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.Buffer
import okio.ByteString
import org.json.JSONObject

/**
 * 实时流式语音识别（WebSocket）。
 *
 * 协议：
 *   1. 客户端发首帧 `{"language":"zh"|"en"}`；
 *   2. 连续发 binary 音频帧；
 *   3. 发文本 "end" 通知结束音频；
 *   4. 服务端回 `ready` / `partial` / `final` / `error` JSON 事件。
 *
 * 所有回调投递到主线程。
 */
class AsrStreamClient {

    interface Listener {
        fun onReady(language: String)
        fun onPartial(text: String)
        fun onFinal(text: String)
        /** [authExpired]=true 表示 401；否则带 [message]。 */
        fun onError(message: String, authExpired: Boolean)
        fun onClosed()
    }

    /**
     * Every listener callback goes through this handler, so UI code always receives callbacks on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS) // 流式长连接：禁读超时，pingInterval 保活
        .writeTimeout(30, TimeUnit.SECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .sslSocketFactory(SslUtils.createSslSocketFactory(), object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        })
        .hostnameVerifier(SslUtils.createHostnameVerifier())
        .addInterceptor(RequestInterceptor())
        .build()

    /**
     * close(), onClosed and onFailure set this to null, so sendAudio copies it into a local before
     * using it.
     */
    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var listener: Listener? = null

    /**
     * Only onOpen sets this to true; sendAudio and sendEnd do nothing until then.
     */
    @Volatile
    private var open = false

    /**
     * close() sets this so a failure that OkHttp reports for a socket we shut down becomes
     * onClosed instead of onError.
     */
    @Volatile
    private var closedByUs = false

    /**
     * Makes onReady fire once per connect, whether it comes from the server's ready event or from
     * the 5-second fallback.
     */
    @Volatile
    private var readyDelivered = false

    private var language: String = "zh"

    val isOpen: Boolean get() = open

    /**
     * Any language other than "en" becomes "zh", for example "fr" gives "zh"; the per-connection
     * flags are reset before the socket opens.
     */
    fun connect(language: String, listener: Listener) {
        this.language = if (language == "en") "en" else "zh"
        this.listener = listener
        this.closedByUs = false
        this.readyDelivered = false

        // If the base URL is empty or is not http or https, the error goes out through postError
        // and no socket is created.
        val url = deriveStreamUrl(ApiConfig.getApiUrl())
        if (TextUtils.isEmpty(url)) {
            postError("API 地址未初始化", false)
            return
        }

        val request = Request.Builder().url(url!!).build()
        // The callbacks below capture the listener passed to this call, not the field, so they
        // need no null check.
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open = true
                val config = JSONObject()
                config.put("language", this@AsrStreamClient.language)
                webSocket.send(config.toString())

                // 兜底：某些异常情况下 ready 不显式推出；超时仍然发 onReady，避免 UI 卡「连接中」。
                mainHandler.postDelayed({
                    // This check runs on the main thread 5 s after open; it does nothing if ready
                    // already arrived or the socket has since closed.
                    if (open && !readyDelivered) {
                        readyDelivered = true
                        listener.onReady(this@AsrStreamClient.language)
                    }
                }, 5000L)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleTextEvent(text, listener)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                // binary 帧忽略
            }

            // Closing with the server's own code and reason finishes the close handshake, which
            // then leads to onClosed.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, reason)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open = false
                socket = null
                mainHandler.post { listener.onClosed() }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                open = false
                socket = null
                if (closedByUs) {
                    mainHandler.post { listener.onClosed() }
                    return
                }
                // With no HTTP response, such as a network error, the code is 0; only a 401
                // handshake response is reported as expired auth with an empty message, and
                // anything else passes on the exception message.
                val code = response?.code ?: 0
                if (code == 401) {
                    mainHandler.post { listener.onError("", true) }
                } else {
                    val msg = t.message ?: ""
                    mainHandler.post { listener.onError(msg, false) }
                }
            }
        })
    }

    /** 发送一段音频帧（binary）。 */
    fun sendAudio(data: ByteArray, length: Int): Boolean {
        // Sends only the first length bytes of data, so a 4096-byte buffer holding 1280 read bytes
        // sends 1280. It returns false instead of throwing when not open, when send refuses the
        // frame, or on an exception.
        if (!open) return false
        val ws = socket
        if (ws == null) return false

        return try {
            val buf = Buffer()
            buf.write(data, 0, length)
            ws.send(buf.readByteString())
        } catch (e: Exception) {
            false
        }
    }

    /** 通知服务端音频结束。 */
    fun sendEnd() {
        // Does nothing before open or after close.
        if (!open) return
        try {
            socket?.send("end")
        } catch (_: Exception) {
            // ignore
        }
    }

    /**
     * 立刻关闭连接。
     * 若未 connect 直接 close 也安全（幂等）。
     */
    fun close() {
        // The flag is set before the socket is closed so that a failure callback from this
        // shutdown reports onClosed; 1000 is the normal-closure code.
        closedByUs = true
        open = false
        try {
            socket?.close(1000, null)
        } catch (_: Exception) {
            // ignore
        }
        socket = null
    }

    /**
     * Parses in two stages: error events are posted from inside the try, non-JSON frames are
     * dropped, and then ready, partial and final are dispatched. Unknown types are ignored, and a
     * missing "text" field gives an empty string.
     */
    private fun handleTextEvent(text: String, listener: Listener) {
        val obj: JSONObject
        var type = ""
        var asrText = ""
        try {
            obj = JSONObject(text)
            type = obj.optString("type")
            asrText = obj.optString("text")
            when (type) {
                "error" -> {
                    val detail = obj.optString("detail")
                    // If detail is empty, the raw frame text is shown instead.
                    val msg = if (!TextUtils.isEmpty(detail)) detail else text
                    mainHandler.post { listener.onError(msg, false) }
                    return
                }
            }
        } catch (_: Exception) {
            // 非 JSON 忽略
            return
        }

        when (type) {
            "ready" -> {
                if (readyDelivered) return
                readyDelivered = true
                var serverLang = ""
                try {
                    serverLang = JSONObject(text).optString("language")
                } catch (_: Exception) {
                }
                // The server's language is used only if it is "en" or "zh"; otherwise, including
                // when it is empty, the requested language is reported.
                val lang = if (serverLang == "en" || serverLang == "zh") serverLang else language
                mainHandler.post { listener.onReady(lang) }
            }
            "partial" -> mainHandler.post { listener.onPartial(asrText) }
            "final" -> mainHandler.post { listener.onFinal(asrText) }
        }
    }

    private fun postError(message: String, authExpired: Boolean) {
        // connect sets the listener before it calls this, so the early return is only a guard.
        val l = listener ?: return
        mainHandler.post { l.onError(message, authExpired) }
    }

    companion object {
        /**
         * `http[s]://host:port/prefix/` -> `ws[s]://host:port/prefix/asr/stream`。
         * baseUrl 为空或 scheme 非法返回 null。
         */
        fun deriveStreamUrl(baseUrl: String?): String? {
            if (TextUtils.isEmpty(baseUrl)) return null
            val base = baseUrl!!.trim()
            val wsBase = when {
                base.startsWith("https://") -> "wss://" + base.substring("https://".length)
                base.startsWith("http://") -> "ws://" + base.substring("http://".length)
                else -> return null
            }
            val withSlash = if (wsBase.endsWith("/")) wsBase else "$wsBase/"
            return withSlash + "asr/stream"
        }
    }
}
