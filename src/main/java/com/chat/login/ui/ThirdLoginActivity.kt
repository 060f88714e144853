/*
 * Runs a third-party login screen. A provider button asks LoginApi for an auth code. It then opens
 * a web view at ApiConfig.baseUrl + "user/<type>?authcode=<code>" and starts a ten-minute timer
 * that polls verifyAuthCode once per second. A 200 result stops polling, fires every registered
 * login menu listener after 200 ms and closes the screen. A 400 result stops polling and shows the
 * message. A long press on the title opens WKLoginActivity. An API URL button, shown only when app
 * config allows it, stores a new base URL and broadcasts it.
 */
package com.chat.login.ui

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import ui.DialogManager
import com.chat.base.act.WKWebViewActivity
import com.chat.base.base.WKBaseActivity
import com.chat.base.common.CommonConfigManager
import com.chat.base.config.AccountManager
import com.chat.base.config.ApiConfig
import com.chat.base.config.WKSharedPreferencesUtil
import java.util.Locale
import o4.StringResIds
import p4.ThirdLoginBinding
import eventbus.EventBus
import q4.LoginApi
import r3.LoginMenuItem

/**
 * 第三方登录
 */
class ThirdLoginActivity : WKBaseActivity<ThirdLoginBinding>() {
    /**
     * Created in initListener together with the button listeners, so it exists before any button
     * can start it. verifyAuthCode cancels it on a 200 or 400 result, and onDestroy when the
     * screen is left.
     */
    private lateinit var countDownTimer: CountDownTimer
    /** True while a verification request is unanswered; ticks then start no other request. */
    @Volatile
    private var verifying = false
    /**
     * Set by onAuthCodeReceived and read on every timer tick, so a second login press replaces the
     * code being polled.
     */
    private lateinit var authCode: String
    override fun getViewBinding(): ThirdLoginBinding {
        return ThirdLoginBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()
        // The button stays hidden unless the loaded config has can_modify_api_url equal to exactly
        // 1.
        CommonConfigManager.getInstance().loadAppConfig { _, _, data ->
            if (data != null && data.can_modify_api_url == 1)
                wkVBinding.apiUrlBtn.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        wkVBinding.titleTv.setOnLongClickListener {
            startActivity(Intent(this@ThirdLoginActivity, WKLoginActivity::class.java))
            true
        }
        // The type string becomes a URL path segment, e.g. "gitee" gives baseUrl +
        // "user/gitee?authcode=...".
        wkVBinding.giteeBtn.setOnClickListener { startOAuthLogin("gitee") }
        wkVBinding.githubBtn.setOnClickListener { startOAuthLogin("github") }
        wkVBinding.apiUrlBtn.setOnClickListener {
            val data = AccountManager.getInstance().getAppConfig()
            // The stored config is checked again at click time, and here any nonzero
            // can_modify_api_url allows editing.
            if (data != null && data.can_modify_api_url != 0) {//可修改apiURL
                val oldUrl = WKSharedPreferencesUtil.getInstance().getString("api_base_url")

                DialogManager.getInstance().showInputDialog(
                    this@ThirdLoginActivity,
                    getString(StringResIds.api_url_dialog_title),
                    getString(StringResIds.api_url_dialog_content),
                    oldUrl,
                    getString(StringResIds.api_url_dialog_hint),
                    100
                )
                { url ->
                    var newUrl: String = url
                    // Empty input leaves the stored URL and listeners untouched.
                    if (!TextUtils.isEmpty(newUrl)) { // 当 input 不为空时执行的逻辑
                        if (!newUrl.lowercase(Locale.getDefault())
                                .startsWith("http")
                        ) {
                            newUrl = "http://$newUrl"
                        }
                        WKSharedPreferencesUtil.getInstance()
                            .putString("api_base_url", newUrl)
                        // The value is saved before it is posted, so any listener on
                        // "update_base_url" that reads preferences sees the new value.
                        EventBus.getInstance().invoke("update_base_url", newUrl)
                    }
                }
            }

        }
        // 10 * 60 * 1000 = 600000 ms with 1000 ms ticks gives up to about 600 verification
        // requests before the timer runs out.
        countDownTimer = object : CountDownTimer(10 * 60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // A tick starts a request only when the previous one has answered.
                if (!verifying) verifyAuthCode()
            }

            override fun onFinish() {
                // 在倒计时结束时执行的操作（在此例中不需要执行任何操作）
            }
        }
    }

    override fun initView() {
        wkVBinding.titleTv.text = String.format(
            getString(StringResIds.login_title_format),
            getString(StringResIds.login_title_name)
        )
    }

    private fun startOAuthLogin(type: String) {
        loadingPopup.show()
        loadingPopup.setMessage(getString(StringResIds.login_loading))
        // The lambda's authCode parameter shadows the field. A 200 with an empty code does
        // nothing: no web view opens and no polling starts.
        LoginApi.getInstance().requestOAuth { code, msg, authCode ->
            loadingPopup.dismiss()
            if (code == 200) {
                if (!TextUtils.isEmpty(authCode)) {
                    onAuthCodeReceived(type, authCode!!)
                }
            } else {
                showToast(msg)
            }
        }
    }

    private fun verifyAuthCode() {
        // Codes other than 200 and 400 are ignored, so polling goes on until the timer ends.
        verifying = true
        LoginApi.getInstance().verifyAuthCode(authCode) { code, msg ->
            verifying = false
            if (code == 200) { //获取成功
                countDownTimer.cancel()
                // The result is moved to the UI thread before touching views, so myLooper() there
                // is the main looper.
                runOnUiThread {
                    Handler(Looper.myLooper()!!).postDelayed({
                        // Each LoginMenuItem's clickListener fires in list order. A null or empty
                        // list goes straight to finish().
                        val items: List<LoginMenuItem>? =
                            EventBus.getInstance().getList("login_menus", null)
                        if (null != items && items.size > 0) {
                            for (item in items) {
                                item.clickListener?.onClick()
                            }
                        }
                        finish()
                    }, 200)
                }
            } else if (code == 400) { //过期
                countDownTimer.cancel()
                runOnUiThread {
                    showToast(msg)
                }
            }
        }
    }

    private fun onAuthCodeReceived(type: String, authCode: String) {
        this.authCode = authCode
        val intent = Intent(this, WKWebViewActivity::class.java)
        intent.putExtra("url", ApiConfig.baseUrl + "user/$type?authcode=$authCode")
        startActivity(intent)
        // Polling starts only after the web view has been launched with the code.
        countDownTimer.start()
    }

    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }

}
