/*
 * Chooses the recognition language. Mode 1 is English, mode 0 follows the locale, and every other
 * mode or any exception gives Chinese.
 */
package com.chat.uikit.asr

import d4.LanguageSettings

object AsrLanguage {
    const val ZH = "zh"
    const val EN = "en"

    fun resolve(): String {
        return try {
            when (LanguageSettings.getInstance().getMode()) {
                1 -> EN
                0 -> if (LanguageSettings.getInstance().getLocale()?.language == EN) EN else ZH
                else -> ZH
            }
        } catch (_: Exception) {
            ZH
        }
    }
}
