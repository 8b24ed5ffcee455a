/*
 * Turns incoming Firebase push messages into Android notifications, unless the app claims them
 * first. onMessageReceived resolves the title and body, either as literal text or through
 * string-resource keys. It then offers the message to Dorderio.handleNotificationReceived, and
 * only posts a notification itself when nothing handled it. ensureNotificationChannel gives each
 * combination of priority, visibility, color and vibration its own channel ID, and on API 26+
 * creates that channel when it is missing. Each notification is posted at once with its text, then
 * posted again under the same ID as each image finishes loading.
 */
package com.dorderio.app.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.NotificationRedirectActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.getBigPictureUrl
import com.dorderio.app.utilities.getExtra
import com.dorderio.app.utilities.processMessage
import com.dorderio.certificates.R
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.fetch
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.loadUriHighPriority
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.pendingIntentFlags
import com.google.firebase.messaging.RemoteMessage
import helpers.createIntent
import com.dorderio.core.util.Logger2
import org.json.JSONObject
import app.util.ThemeUtils

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    /**
     * @return The ID of the notification channel
     */
    fun ensureNotificationChannel(notification: RemoteMessage.Notification?, json: JSONObject?): String {
        // Maps the notification priority to a channel importance
        val priority = notification?.notificationPriority?.let {
            // Maps the FCM priority range -2..2 onto the platform importance levels 1..5 (MIN
            // through MAX). For example, priority 1 becomes 4, which is IMPORTANCE_HIGH. Any value
            // outside that range gives null and is treated as unset.
            when (it) {
                -2 -> 1
                -1 -> 2
                0 -> 3
                1 -> 4
                2 -> 5
                else -> null
            }
        }
        val visibility = notification?.visibility
        val color = notification?.color?.let { ThemeUtils.parseColor(6, it) }
        val vibrationPattern = notification?.vibrateTimings

        // The channel comes from the message first, then from the manifest's default FCM channel
        // meta-data, and finally from the literal "default_notification_channel_id".
        val channelId = notification?.channelId ?: packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).let { appInfo ->
            appInfo.metaData?.getString("com.google.firebase.messaging.default_notification_channel_id") ?: "default_notification_channel_id"
        }

        // Channels only exist from API 26, so older devices get the base ID back unchanged and
        // nothing is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return channelId

        // Channel settings are fixed once created, so each combination gets its own channel ID
        val channelIdExtended =
            if (priority == null && visibility == null && color == null && vibrationPattern == null)
                // With no overrides the base ID is reused as is; onCreate relies on this when it
                // calls ensureNotificationChannel(null, null).
                channelId
            else with (StringBuilder().append(priority ?: NotificationManager.IMPORTANCE_HIGH)) {
                // Importance always leads, falling back to IMPORTANCE_HIGH (4). For example, base
                // "orders" with priority 2 and visibility 1 gives "5.orders.!#!v=1", while
                // visibility 0 alone gives "4.orders.!#!v=0".
                append('.')
                append(channelId)

                if (visibility != null) {
                    append(".!#!v=")
                    append(visibility)
                }

                if (color != null) {
                    append(".!#!c=")
                    append(color)
                }

                if (vibrationPattern != null) {
                    append(".!#!vt=")
                    // A LongArray hashes by identity, so it is wrapped in a List to hash by
                    // content; identical timings then always map to the same channel ID.
                    append(vibrationPattern.toList().hashCode())
                }

                toString()
            }

        // Do not recreate a channel that already exists
        try {
            // An existing channel is reused as is. If the lookup throws, the error is only logged
            // and the code goes on to create the channel.
            if (Logger2.notificationManager(this).getNotificationChannel(channelIdExtended) != null)
                return channelIdExtended
        } catch (t: Throwable) {
            Logger2.logThrowable(t, 6)
        }

        // A "channel_name" value in the data payload wins; otherwise the name is derived from the
        // channel ID.
        Logger2.notificationManager(this).createNotificationChannel(
            NotificationChannel(
                channelIdExtended,
                json?.let { optStringOrDefault("channel_name", null, it) } ?: (when (channelIdExtended) {
                    "default_notification_channel_id" -> ThemeUtils.getString(R.string.marketing)
                    else -> {
                        // The category is picked by a case-sensitive substring test on the base
                        // ID, and each override is then appended through syntax_enumeration. For
                        // example, base "system_alerts" with priority 5 gets the system label
                        // followed by "5".
                        ThemeUtils.getString(
                            when {
                                channelId.contains("error", false) -> R.string.error
                                channelId.contains("system", false) -> R.string.system
                                // This branch is reached only when overrides changed the extended
                                // ID, so a default channel with overrides is still labelled
                                // marketing.
                                channelId == "default_notification_channel_id" -> R.string.marketing
                                else -> R.string.other
                            }
                        ) + buildString {
                            if (priority != null)
                                append(ThemeUtils.formatString(R.string.syntax_enumeration, priority.toString()))

                            if (visibility != null)
                                append(ThemeUtils.formatString(R.string.syntax_enumeration, visibility.toString()))

                            if (color != null)
                                append(ThemeUtils.formatString(R.string.syntax_enumeration, color.toString()))

                            if (vibrationPattern != null)
                                append(ThemeUtils.formatString(R.string.syntax_enumeration, vibrationPattern.toList().hashCode()))
                        }
                    }
                }),
                priority ?: NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // Every channel created here has lights and vibration on; the optional values
                // below only refine them.
                enableLights(true)
                enableVibration(true)

                if (visibility != null)
                    lockscreenVisibility = visibility
                if (color != null)
                    lightColor = color
                if (vibrationPattern != null)
                    this.vibrationPattern = vibrationPattern
            }
        )

        return channelIdExtended
    }

    override fun onCreate() {
        super.onCreate()

        // With no overrides this creates the plain default channel under its base ID.
        ensureNotificationChannel(null, null)

        createNotificationChannel("fcm_fallback_notification_channel", ThemeUtils.getString(R.string.system))
        // "4.error" matches the extended format, so a message on channel "error" with priority 1
        // and no other overrides lands here.
        createNotificationChannel("4.error", ThemeUtils.getString(R.string.error))
    }

    override fun onNewToken(token: String) {
        // Forwards the refreshed token as a cmdRegisterPushSubscription event so the push
        // subscription is registered again.
        Event("cmdRegisterPushSubscription", token).post(0L)
    }

    override fun onMessageReceived(m: RemoteMessage) {
        Logger2.v("notification received: ${m.messageId}")

        // From here on only the processed message is used, not the raw one.
        val message = m.processMessage(this)
        val notification = message.notification

        // A literal title wins. Otherwise the localization key is looked up as a string resource
        // and formatted with its args when they exist. Any lookup or format failure is logged and
        // leaves the title null.
        val title = notification?.title ?: notification?.titleLocalizationKey?.let {
            try {
                if (notification.titleLocalizationArgs != null) {
                    ThemeUtils.formatString(ThemeUtils.getResourceId(it, "string"), *notification.titleLocalizationArgs!!)
                } else {
                    ThemeUtils.getString(ThemeUtils.getResourceId(it, "string"))
                }
            } catch (t: Throwable) {
                Logger2.logException(t)
                null
            }
        }

        // Resolved the same way as the title.
        val body = notification?.body ?: notification?.bodyLocalizationKey?.let {
            try {
                if (notification.bodyLocalizationArgs != null) {
                    ThemeUtils.formatString(ThemeUtils.getResourceId(it, "string"), *notification.bodyLocalizationArgs!!)
                } else {
                    ThemeUtils.getString(ThemeUtils.getResourceId(it, "string"))
                }
            } catch (t: Throwable) {
                Logger2.logException(t)
                null
            }
        }

        // The data map becomes JSON, which goes both to the app handler and to the redirect
        // activity.
        val json = JSONObject(message.data)

        // This value is both the notification ID and the PendingIntent request code. A repeated
        // messageId therefore replaces the earlier notification instead of adding a new one.
        val id = message.messageId?.hashCode() ?: message.hashCode()

        // Messages with a "custom" payload count as handled
        val handled = json.has("custom") || Dorderio.handleNotificationReceived(this, title, body, json, id)

        // Data-only messages, which have no notification part, are never displayed here.
        if (!handled && notification != null) {
            // A silentPush extra of "1" suppresses display entirely.
            if (message.toIntent().extras?.getExtra("pinpoint.notification.silentPush") != "1") {
                // The redirect activity receives the data JSON under "DATA" plus every original
                // message extra.
                val rIntent = createIntent(this, NotificationRedirectActivity::class.java, arrayOf("DATA" to json.toString()))
                rIntent.putExtras(message.toIntent())
                // PendingIntent matching ignores extras, so a distinct request code per message
                // keeps each notification's extras separate.
                val rPending = PendingIntent.getActivity(this, id, rIntent, pendingIntentFlags())

                // An empty small-icon URL counts as absent.
                val tag = message.toIntent().extras?.getExtra("pinpoint.notification.imageSmallIconUrl")?.nullIfEmpty()

                // Remote small icons need android.graphics.drawable.Icon from API 23, so the
                // compat builder handles messages without one and devices below API 23.
                if (tag == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val builder = NotificationCompat.Builder(this, ensureNotificationChannel(notification, json))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setTicker(notification.ticker)
                        .setAutoCancel(!notification.sticky)
                        .setContentIntent(rPending)

                    if (notification.visibility != null)
                        builder.setVisibility(notification.visibility!!)

                    if (notification.notificationPriority != null)
                        // The compat builder takes the priority directly and applies it where the
                        // platform still honours it.
                        builder.priority = notification.notificationPriority!!

                    // The icon name is resolved as a drawable resource; if resolution fails, the
                    // default status icon is used instead.
                    if (notification.icon != null) {
                        try {
                            builder.setSmallIcon(ThemeUtils.getResourceId(notification.icon!!, "drawable"))
                        } catch (t: Throwable) {
                            Logger2.logThrowable(t, 6)
                            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        }
                    } else
                        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)

                    if (notification.color != null)
                        ThemeUtils.parseColor(6, notification.color!!)?.let { builder.color = it }
                    if (notification.lightSettings != null)
                        // The three lightSettings entries feed setLights as ARGB color,
                        // on-milliseconds and off-milliseconds.
                        builder.setLights(notification.lightSettings!![0], notification.lightSettings!![1], notification.lightSettings!![2])
                    if (notification.vibrateTimings != null)
                        builder.setVibrate(notification.vibrateTimings)


                    // Posted immediately with text only; each image callback below posts again
                    // under the same ID to update it in place.
                    Logger2.notificationManager(this).notify(id, builder.build())


                    val bpUrl = message.getBigPictureUrl()

                    if (bpUrl != null)
                        // A failed load delivers null and is ignored. Locking the builder keeps
                        // the two image callbacks from interleaving their set-and-build steps.
                        bpUrl.loadPath().fetch(this) {
                            if (it != null) {
                                synchronized(builder) {
                                    builder.setLargeIcon(it)
                                    Logger2.notificationManager(this).notify(id, builder.build())
                                }
                            }
                        }

                    if (notification.imageUrl != null)
                        notification.imageUrl!!.loadUriHighPriority().fetch(this) {
                            if (it != null) {
                                synchronized(builder) {
                                    // The message image becomes the large icon only when no
                                    // big-picture URL exists, so the big-picture URL always wins
                                    // whichever load finishes first.
                                    if (bpUrl == null)
                                        builder.setLargeIcon(it)

                                    // Expanded view showing the image, with the title and body
                                    // repeated as heading and summary.
                                    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it)
                                        .also { style ->
                                            if (title != null)
                                                style.setBigContentTitle(title)
                                            if (body != null)
                                                style.setSummaryText(body)
                                        })

                                    Logger2.notificationManager(this).notify(id, builder.build())
                                }
                            }
                        }
                } else {
                    // The platform builder is needed to accept a bitmap Icon as the small icon.
                    // Below API 26 the deprecated channel-less constructor is used.
                    @Suppress("DEPRECATION")
                    val builder = (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        Notification.Builder(this)
                    else
                        Notification.Builder(this, ensureNotificationChannel(notification, json)))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setTicker(notification.ticker)
                        .setAutoCancel(!notification.sticky)
                        .setContentIntent(rPending)

                    if (notification.visibility != null)
                        builder.setVisibility(notification.visibility!!)

                    // From API 26 priority, lights and vibration come from the channel, so they
                    // are set on the builder only for older versions.
                    if (notification.notificationPriority != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        builder.setPriority(notification.notificationPriority!!)

                    if (notification.icon != null) {
                        try {
                            builder.setSmallIcon(ThemeUtils.getResourceId(notification.icon!!, "drawable"))
                        } catch (t: Throwable) {
                            Logger2.logThrowable(t, 6)
                            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        }
                    } else
                        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)

                    if (notification.color != null)
                        ThemeUtils.parseColor(6, notification.color!!)?.let { builder.setColor(it) }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && notification.lightSettings != null)
                        builder.setLights(notification.lightSettings!![0], notification.lightSettings!![1], notification.lightSettings!![2])
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && notification.vibrateTimings != null)
                        builder.setVibrate(notification.vibrateTimings)


                    Logger2.notificationManager(this).notify(id, builder.build())


                    val bpUrl = message.getBigPictureUrl()

                    // The resource icon set above shows until the downloaded bitmap replaces it.
                    tag.loadPath().fetch(this) {
                        if (it != null) {
                            synchronized(builder) {
                                builder.setSmallIcon(Icon.createWithBitmap(it))
                                Logger2.notificationManager(this).notify(id, builder.build())
                            }
                        }
                    }

                    if (bpUrl != null)
                        bpUrl.loadPath().fetch(this) {
                            if (it != null) {
                                synchronized(builder) {
                                    builder.setLargeIcon(it)
                                    Logger2.notificationManager(this).notify(id, builder.build())
                                }
                            }
                        }

                    if (notification.imageUrl != null)
                        notification.imageUrl!!.loadUriHighPriority().fetch(this) {
                            if (it != null) {
                                synchronized(builder) {
                                    // Same rule as the compat path: the big-picture URL keeps the
                                    // large icon.
                                    if (bpUrl == null)
                                        builder.setLargeIcon(it)

                                    builder.setStyle(Notification.BigPictureStyle().bigPicture(it)
                                        .apply {
                                            if (title != null)
                                                setBigContentTitle(title)
                                            if (body != null)
                                                setSummaryText(body)
                                        })

                                    Logger2.notificationManager(this).notify(id, builder.build())
                                }
                            }
                        }
                }
            }
        }
    }
}
