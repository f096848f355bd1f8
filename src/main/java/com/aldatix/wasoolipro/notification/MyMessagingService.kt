/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications.
 * onMessageReceived treats the notification payload and the data payload separately. A
 * notification payload with a body goes to showGlobalNotification. A non-empty data map goes to
 * handleDataMessage, which picks a tap target from its "type" value and hands a PendingIntent to
 * showNotification. Both display paths post with id 0, so each new notification replaces the one
 * before it, and every exception is swallowed.
 */
package com.aldatix.wasoolipro.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.ui.main.MainActivity
import com.aldatix.wasoolipro.utils.AppUtils

class MyMessagingService : FirebaseMessagingService() {

    /**
     * These three values are the accepted "type" entries in the data map. A data message with any
     * other type, or with none, shows nothing.
     */
    private val urlType: String = "url"
    private val appType: String = "app"
    private val fbType: String = "fb"

    private fun handleDataMessage(remoteMessage: RemoteMessage) {
        try {
            val messageData = remoteMessage.data
            val msgType = messageData["type"]
            val msgTitle = messageData["title"]
            val msgBody = messageData["message"]
            val pendingIntent: PendingIntent

            // not show anything for version 22
            try {
                // A missing "version" key throws at !!, and a non-numeric value fails parseInt.
                // The empty catch swallows both, so the message goes on; only a version of exactly
                // 22 is dropped.
                if (Integer.parseInt(messageData["version"]!!) == 22) {
                    return
                }
            } catch (exception: Exception) {
            }

            if (msgType == urlType) {
                val url = messageData["url"]
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // If the message has no "url" entry, Uri.parse receives null; the outer catch
                // swallows whatever that throws, and nothing is shown.
                intent.data = Uri.parse(url)
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

            } else if (msgType == appType) {
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

            } else if (msgType == fbType) {
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(AppUtils.getFacebookPageUrl(this)))
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

            } else {
                // The early return leaves pendingIntent unassigned, which the compiler allows only
                // because nothing reads it after this point.
                return
            }

            // Title and body may be null when their keys are absent; the notification is still
            // posted, just without that text.
            showNotification(msgTitle, msgBody, pendingIntent)
        } catch (exception: Exception) {
        }
    }

    private fun showNotification(title: String?, message: String?, pendingIntent: PendingIntent) {
        try {

            val builder = NotificationCompat.Builder(this)
            builder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
            builder.setContentTitle(title)
            builder.setContentText(message)
            builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            builder.setAutoCancel(true)
            builder.setContentIntent(pendingIntent)

            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(message)

            builder.setStyle(bigTextStyle)
            // showGlobalNotification posts to the same channel id, so both kinds of message share
            // one channel's sound and importance settings.
            builder.setChannelId("global")

            // Set Icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id 0 makes this replace whatever notification either method posted last.
            notificationManager.notify(0, builder.build())
        } catch (exception: Exception) {
        }
    }

    // Method to show notification with default APP action
    private fun showGlobalNotification(message: String?, title: String?) {
        // Callers pass the body first and the title second. Unlike showNotification, this never
        // calls setAutoCancel, so the notification stays after it is tapped.
        try {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

            val builder = NotificationCompat.Builder(this)
            builder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
            builder.setContentTitle(title)
            builder.setContentText(message)
            builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            builder.setContentIntent(pendingIntent)

            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(message)

            builder.setStyle(bigTextStyle)
            // WasooliApplication creates this channel at startup on API 26 and up.
            builder.setChannelId("global")

            // Set Icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(0, builder.build())
        } catch (exception: Exception) {
        }
    }

    /**
     * The two ifs are independent. A message carrying both payloads runs both paths, and the data
     * notification, if posted, replaces the first one because both use id 0.
     */
    override fun onMessageReceived(remoteMessage: com.google.firebase.messaging.RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val notification = remoteMessage.notification
        if (notification != null) {
            if (notification.body != null) {
                // Show simple notification with global services
                val msgBody = remoteMessage.notification!!.body!!
                showGlobalNotification(msgBody, notification.title)
            }
        }

        // Show notification with data object
        val remoteMessageData = remoteMessage.data
        if (remoteMessageData.isNotEmpty()) {
            handleDataMessage(remoteMessage)
        }
    }

    public override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The refreshed token is only logged here and is not stored or sent anywhere in this code.
        Log.d("MSG", "Refreshed token")
    }
}
