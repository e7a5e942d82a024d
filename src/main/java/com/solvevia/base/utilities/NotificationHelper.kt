/*
 * Builds and posts one notification on its own channel with sound turned off. A lazily created
 * builder holds the icons, the tap intent and the priority, and both buildNotification and
 * showNotification use it, so a title set by showNotification stays on later builds. The channel
 * is created only in buildNotification, so on Android O and later that call must come before
 * showNotification. showNotification always posts under NOTIFICATION_ID, which replaces any
 * earlier notification.
 */
package com.solvevia.base.utilities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import kotlin.random.Random
import com.solvevia.decibel.R

class NotificationHelper(private val context: Context,
                         smallIconResId: Int,
                         largeIconResId: Int) {

    /**
     * Created on first use and then reused by every build, so any setter called on it later
     * changes every notification built after that; tapping the notification dismisses it.
     */
    private val notificationBuilder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSound(null)
            .setContentIntent(contentIntent)
            .setSmallIcon(smallIconResId)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconResId))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
    }

    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Built once per instance, so the same request code and PendingIntent are reused. The Intent
     * opens the app's launcher activity.
     */
    private val contentIntent by lazy {

        // The request code is picked from 0 to 1000 inclusive.
        val nextInt = (0..1000).random(Random)
        PendingIntent.getActivity(
            context, nextInt,
            context.packageManager.getLaunchIntentForPackage(context.packageName), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent
                .FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Sound is turned off on the channel too, because on Android O and later the channel's
     * settings decide the sound, not the builder's.
     */
    private fun createChannel(): android.app.NotificationChannel {
        val name = context.getString(R.string.loud_noise_channel_name)
        return NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
            setSound(null, null)
        }
    }

    fun buildNotification(): android.app.Notification {

        // Channels exist only on Android O and later, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createChannel())
        }
        return notificationBuilder.build()
    }

    fun showNotification(title: String?) {

        // A null title leaves the builder's earlier title in place.
        title?.let { notificationBuilder.setContentTitle(it) }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "LoudNoiseDetectionChannelId"
        const val NOTIFICATION_ID = 99
    }
}
