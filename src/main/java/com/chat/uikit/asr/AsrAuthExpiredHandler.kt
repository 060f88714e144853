/*
 * Signs the user out after a speech-recognition auth expiry. If a token is stored, it resets
 * AppContextHolder, logs out, force-disconnects IM, releases the session and posts
 * "main_show_home_view".
 */
package com.chat.uikit.asr

import android.text.TextUtils
import c4.SessionManager
import com.chat.base.config.AccountManager
import com.xinbida.wukongim.WKIM
import j3.AppContextHolder
import q3.EventBus

object AsrAuthExpiredHandler {
    fun handle() {
        if (TextUtils.isEmpty(AccountManager.get().getToken())) return
        AppContextHolder.get().reset()
        AccountManager.get().logout()
        WKIM.getInstance().connectionManager.disconnect(true)
        SessionManager.get().release()
        EventBus.get().post("main_show_home_view", 0)
    }
}
