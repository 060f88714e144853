/*
 * Strips the scheme and host, leading slashes, the query string and one "api/v1/" or "v1/" prefix.
 * The path is kept only if it then starts with "chat/" or "file/preview/chat/".
 */
package com.chat.uikit.asr

/**
 * Normalize an absolute / relative URL to the backend path under
 * `/api/v1/` (e.g. `file/preview/chat/...`).
 *
 * Returns null when the resource is not a chat file.
 */
object AsrPathUtils {
    fun normalizeChatPath(url: String?): String? {
        if (url.isNullOrBlank()) return null
        var path = url.trim()

        val scheme = path.indexOf("://")
        if (scheme >= 0) {
            val slash = path.indexOf('/', scheme + 3)
            if (slash < 0) return null
            path = path.substring(slash + 1)
        }
        path = path.trimStart('/')

        val q = path.indexOf('?')
        if (q >= 0) path = path.substring(0, q)

        when {
            path.startsWith("api/v1/") -> path = path.substring("api/v1/".length)
            path.startsWith("v1/") -> path = path.substring("v1/".length)
        }

        if (!path.startsWith("chat/") &&
            !path.startsWith("file/preview/chat/")
        ) {
            return null
        }
        return path
    }
}
