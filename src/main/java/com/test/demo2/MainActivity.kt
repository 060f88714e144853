/*
 * Shows an animated splash screen, then about 2.1 seconds later opens one next screen (login,
 * profile completion or the tab screen), chosen from the stored account state, and finishes
 * itself. initView sets up edge-to-edge drawing and the status-bar icon contrast, starts the
 * staged animations and posts the routing runnable on the main handler. The hasRouted flag lets
 * routing run only once. When login is required or a push chat is opened, the push chat from the
 * intent extras is first stored in shared preferences. onDestroy removes the pending runnable and
 * cancels the endless dot pulses.
 */
package com.test.demo2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.ImageView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.chat.base.base.WKBaseActivity
import com.chat.base.config.AccountManager
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.login.ui.PerfectUserInfoActivity
import com.chat.login.ui.WKLoginActivity
import com.chat.uikit.TabActivity
import com.xinbida.wukongim.WKIM

import core.AppContextHolder

import databinding.MainBinding

import kotlin.math.hypot

class MainActivity : WKBaseActivity<MainBinding>() {

    /**
     * The handler uses the main looper, so startActivity and finish inside routing run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set on the first routeOnce call; any later call returns without starting a second activity.
     */
    private var hasRouted = false
    /**
     * Kept as a field so that onDestroy can remove this same instance from the handler's queue.
     */
    private val routeRunnable = Runnable { routeOnce() }
    /**
     * The pulse sets repeat forever, so each one is kept here for onDestroy to cancel.
     */
    private val pulses = ArrayList<AnimatorSet>()

    override fun getViewBinding(): MainBinding {
        return MainBinding.inflate(layoutInflater)
    }

    override fun initView() {
        super.initView()

        val showAgreementDialog = WKSharedPreferencesUtil.getInstance().getBoolean("show_agreement_dialog")
        // The flag is cleared before the agreement is shown, so each stored true value shows it
        // only once.
        if(showAgreementDialog){
            WKSharedPreferencesUtil.getInstance().putBoolean("show_agreement_dialog", false)
            AppContextHolder.getInstance().showAgreement(AppContextHolder.getInstance().context,AppContextHolder.getInstance().config)
        }

        // Content draws behind the system bars, and clearing FLAG_FULLSCREEN keeps the status bar
        // visible over it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Night mode gets light status-bar icons, and day mode gets dark ones (the "light status
        // bars" appearance).
        val isDark = (resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        WindowInsetsControllerCompat(window, window.decorView)
            .setAppearanceLightStatusBars(!isDark)

        startSplashAnimations()
        // The last fade-in starts at 1450 ms and runs 600 ms, ending at 2050 ms, so routing fires
        // just after the intro finishes.
        handler.postDelayed(routeRunnable, 2100)
    }

    private fun startSplashAnimations() {
        val b = wkVBinding
        val enter = PathInterpolator(0.4f, 0f, 0.2f, 1f)
        val ease = PathInterpolator(0.22f, 0.61f, 0.36f, 1f)

        // Logo circular reveal
        val logo = b.splashLogo
        // Posted so that the logo has been measured. Before layout, width and height can be 0,
        // which would give a zero reveal radius.
        logo.post { revealLogo(logo, enter) }
        logo.animate()
            .scaleX(1f).scaleY(1f).alpha(1f)
            .setDuration(1000).setStartDelay(100)
            .setInterpolator(enter).start()

        // Brand title: delay .95s, 600ms ease
        b.splashTitle.fadeSlideIn(950, ease)
        // The fade-ins start 250 ms apart: title at 950, slogan at 1200, bottom at 1450 ms.
        b.splashSlogan.fadeSlideIn(1200, ease)
        b.splashBottom.fadeSlideIn(1450, ease)

        // Dots pulse with staggered delays
        val dots = arrayOf(b.dot1, b.dot2, b.dot3)
        // The dot delays are 0, 180 and 360 ms, so the pulses stay out of phase.
        dots.forEachIndexed { i, d -> startPulse(d, (i * 180).toLong()) }
    }

    /**
     * Animates to full alpha and zero offset over 600 ms. The view only moves or fades if its
     * layout starts it elsewhere.
     */
    private fun View.fadeSlideIn(delay: Long, ease: android.animation.TimeInterpolator) {
        animate().alpha(1f).translationY(0f)
            .setDuration(600).setStartDelay(delay)
            .setInterpolator(ease).start()
    }

    private fun revealLogo(logo: ImageView, enter: PathInterpolator) {
        val cx = logo.width / 2
        val cy = logo.height / 2
        // Half the diagonal reaches the corners. For a 200×200 logo, cx = cy = 100, so the radius
        // is about 141.4.
        val finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(logo, cx, cy, 0f, finalRadius)
        anim.duration = 1000
        anim.startDelay = 100
        anim.interpolator = enter
        anim.start()
    }

    private fun startPulse(dot: View, delay: Long) {
        val sx = ObjectAnimator.ofFloat(dot, "scaleX", 0.85f, 1.15f).apply {
            // INFINITE with REVERSE gives 1400 ms out and 1400 ms back, repeating until onDestroy.
            duration = 1400; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
        }
        val sy = ObjectAnimator.ofFloat(dot, "scaleY", 0.85f, 1.15f).apply {
            duration = 1400; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
        }
        val alpha = ObjectAnimator.ofFloat(dot, "alpha", 0.25f, 1f).apply {
            duration = 1400; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
        }
        pulses += AnimatorSet().apply {
            playTogether(sx, sy, alpha)
            startDelay = delay
            start()
        }
    }

    private fun routeOnce() {
        if (hasRouted) return
        hasRouted = true
        routeNext()
    }

    private fun routeNext() {
        val channelId = intent.getStringExtra("push_channel_id")
        // When the extra is absent, the channel type defaults to 0.
        val channelType = intent.getByteExtra("push_channel_type", 0.toByte())

        // With no token, the push chat is saved before login so it is not lost, and "from" is
        // passed on (0 if absent).
        if (TextUtils.isEmpty(AccountManager.getInstance().token)) {
            savePendingPush(channelId, channelType)
            startActivity(Intent(this,WKLoginActivity::class.java).apply { putExtra("from", intent.getIntExtra("from", 0)) })
        } else {
            // A logged-in user with an empty name must complete the profile, and no push chat is
            // saved on this path.
            if (TextUtils.isEmpty(AccountManager.getInstance().userInfo.name)) {
                startActivity(Intent(this, PerfectUserInfoActivity::class.java))
            } else {
                // An empty rsaPublicKey sends the user to login the same way as a missing token.
                val key = WKIM.getInstance().cmdManager.rsaPublicKey
                if (TextUtils.isEmpty(key)) {
                    savePendingPush(channelId, channelType)
                    startActivity(Intent(this, WKLoginActivity::class.java).apply { putExtra("from", intent.getIntExtra("from", 0)) })
                } else {
                    if (!TextUtils.isEmpty(channelId)) {
                        savePendingPush(channelId, channelType)
                        startActivity(Intent(this, TabActivity::class.java))
                    } else {
                        startActivity(Intent(this, TabActivity::class.java))
                    }
                }
            }
        }
        // Finishing removes the splash, so Back from the next screen does not return to it.
        finish()
    }

    /**
     * 把通知携带的会话信息暂存到 SP。
     */
    private fun savePendingPush(channelId: String?, channelType: Byte) {
        // Null or empty channelId writes nothing, so earlier pending values stay stored.
        if (!TextUtils.isEmpty(channelId)) {
            WKSharedPreferencesUtil.getInstance().putString("pending_push_channel_id", channelId)
            WKSharedPreferencesUtil.getInstance().putByte("pending_push_channel_type", channelType)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A notification tapped while the splash shows: the routing reads the tapped chat.
        setIntent(intent)
    }

    override fun onDestroy() {
        // Removing the runnable stops routing after destruction, and cancelling stops the infinite
        // pulses before the view goes away.
        handler.removeCallbacks(routeRunnable)
        pulses.forEach { it.cancel() }
        super.onDestroy()
    }
}
