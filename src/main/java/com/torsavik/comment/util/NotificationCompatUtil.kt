/*
 * Builds auto-cancelling notifications on a given channel and posts them by id. On Android O and
 * later the channel is registered with the system before the builder is made, as notifications
 * there must name a channel.
 */
package com.torsavik.comment.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationCompatUtil {
    class Channel(val channelId: String, val name: String, val importance: Int)

    fun createNotificationBuilder(
        context: Context, channel: Channel, title: String?, text: String?
    ): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(channel.channelId, channel.name, channel.importance)
            )
        }
        return NotificationCompat.Builder(context, channel.channelId)
            .setContentTitle(title).setContentText(text).setAutoCancel(true)
    }

    /**
     * Posting again with an id already shown replaces that notification.
     */
    fun notify(context: Context, id: Int, notification: Notification) =
        NotificationManagerCompat.from(context).notify(id, notification)
}
