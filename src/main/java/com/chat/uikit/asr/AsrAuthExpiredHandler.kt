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
import core.AppContextHolder
import eventbus.EventBus

object AsrAuthExpiredHandler {
    fun handle() {
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) return
        AppContextHolder.getInstance().reset()
        AccountManager.getInstance().logout()
        WKIM.getInstance().connectionManager.disconnect(true)
        SessionManager.getInstance().release()
        EventBus.getInstance().invoke("main_show_home_view", 0)
    }
}
