/*
 * Wraps NotificationManager. createBuilder registers the spec's channel on Android O and later and
 * returns a builder preset from the spec. The caller finishes that builder and passes the result
 * to show with an id; cancel removes the notification by that same id. Nothing is cached: each
 * call looks up the system service again.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat

/** Posting and removing the app's notifications, with their channels. */
class NotificationSupport {

    /** A notification channel: created (once) before the first notification on it. */
    class NotificationChannelSpec(
        val id: String,
        val name: String,
        val importance: Int,
        val description: String?,
        val lockscreenVisibility: Int,
        val sound: Uri?,
        val vibrationPattern: LongArray?
    )

    companion object {
        private fun manager(context: Context) =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        @JvmStatic
        fun show(context: Context, id: Int, notification: Notification) {
            // Posting again with an id that is already shown replaces that notification instead of
            // adding a second one.
            manager(context).notify(id, notification)
        }

        @JvmStatic
        fun cancel(context: Context, id: Int) {
            manager(context).cancel(id)
        }

        /**
         * A builder on the spec's channel with the title, the text and a tap that starts the
         * intent (each intent its own PendingIntent, extras included); it cancels itself on tap.
         */
        @JvmStatic
        fun createBuilder(context: Context, spec: NotificationChannelSpec, title: String?, content: String?,
                          intent: Intent?): NotificationCompat.Builder {
            // Channels exist only from API 26. Creating a channel whose id already exists does not
            // rebuild it, so a later change to the spec's sound or vibration has no effect after
            // the first call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(spec.id, spec.name, spec.importance)
                if (spec.description != null) channel.description = spec.description
                channel.lockscreenVisibility = spec.lockscreenVisibility
                if (spec.sound != null) channel.setSound(spec.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                if (spec.vibrationPattern != null) channel.vibrationPattern = spec.vibrationPattern
                manager(context).createNotificationChannel(channel)
            }
            // A valid small icon is required, so an app icon id of 0 falls back to the platform's
            // info icon. Priority applies only below API 26: for example, IMPORTANCE_HIGH maps to
            // PRIORITY_HIGH and IMPORTANCE_DEFAULT maps to PRIORITY_DEFAULT.
            val builder = NotificationCompat.Builder(context, spec.id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(if (context.applicationInfo.icon != 0) context.applicationInfo.icon else android.R.drawable.ic_dialog_info)
                .setAutoCancel(true)
                .setPriority(if (spec.importance >= NotificationManager.IMPORTANCE_HIGH) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            if (intent != null) {
                // The request code is the hash of the intent's URI form. Intents that differ get
                // separate PendingIntents instead of FLAG_UPDATE_CURRENT overwriting a shared one.
                // FLAG_IMMUTABLE is required from API 31.
                builder.setContentIntent(PendingIntent.getActivity(context, intent.toUri(0).hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }
            return builder
        }
    }
}
