/*
 * Posts a low-importance notification, built through NotificationCompatUtil, on a channel with id
 * NOTICE and a name given by the caller.
 */
package com.fenrarex.jjyl.util

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.torsavik.comment.util.NotificationCompatUtil
import com.fenrarex.jjyl.R

object PushNotificationHelper {

    fun notifyNotice(context: Context,id:Int,name:String,title:String?,text:String?){
        NotificationCompatUtil.notify(context,id,buildDefaultConfig(
            NotificationCompatUtil.createNotificationBuilder(
                context, NotificationCompatUtil.Channel("NOTICE",name,NotificationManager.IMPORTANCE_LOW),title,text
            )
        ))
    }

    private fun buildDefaultConfig(builder: NotificationCompat.Builder): Notification {
        // A small icon must be set before build, since the platform refuses notifications without
        // one.
        builder.setSmallIcon(R.mipmap.add)
        return builder.build()
    }

}
