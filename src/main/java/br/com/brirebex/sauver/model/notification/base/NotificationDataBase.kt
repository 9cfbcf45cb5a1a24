/*
 * Turns a push data map into a system notification. typeNotification picks a subclass from the
 * "category" entry, and the secondary constructor copies title, body, category and mediaUrl.
 * show() then validates, builds the pending intent and builder, registers the channel on Android O
 * and later, and posts. Subclasses change the result only through the open hooks that show()
 * calls. Any exception while building the intent or builder, or while posting, ends show() with
 * nothing posted.
 */
package br.com.brirebex.sauver.model.notification.base

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.notification.CallInComingNotification
import br.com.brirebex.sauver.model.notification.ChatNewMessageNotification
import br.com.brirebex.sauver.model.notification.RequestPermissionNotification
import br.com.brirebex.sauver.ui.activity.MainActivity
import app.photo.ActivityTracker

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

open class NotificationDataBase() {

    companion object {
        /**
         * Pass the id the notification was posted under, which show() takes from getRequestCode().
         */
        fun notificationCancel(id: Int) {
            (Application.instance.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
                id
            )
        }

        fun typeNotification(context: Context, data: Map<String, String>): NotificationDataBase? {

            // A missing category yields null, so nothing is shown. Chat and call subclasses
            // receive mutable copies of the map. Unknown categories fall back to this base class
            // on the general channel.
            return when (data["category"]) {
                null -> null

                "CHAT_NEW_MSG" -> ChatNewMessageNotification(context, data.toMutableMap())

                "NEW_CALL" -> CallInComingNotification(context, data.toMutableMap())

                RequestPermissionNotification.IDENTIFY -> RequestPermissionNotification(
                    context,
                    data
                )

                else -> NotificationDataBase(context, data)
            }
        }

    }

    object PropertyNames {
        const val TITLE = "title"
        const val BODY = "body"
        const val CATEGORY = "category"
        const val MEDIA_URL = "mediaUrl"
    }

    var title: String? = null
    var body: String? = null
    /**
     * Stays "" when the map has no category, and validate() rejects "", so such a map is never
     * shown.
     */
    var category: String? = ""
    var mediaUrl: String? = null

    /**
     * Excluded from Gson serialization; must be assigned (the secondary constructor does it)
     * before show() or any hook that reads it, else access throws.
     */
    @Transient
    lateinit var context: Context

    constructor(context: Context, data: Map<String, String>) : this() {
        this.context = context
        this.title = data[PropertyNames.TITLE]
        this.body = data[PropertyNames.BODY]
        this.category = data[PropertyNames.CATEGORY] ?: ""
        this.mediaUrl  = data[PropertyNames.MEDIA_URL]
    }

    open fun show() {
        // Validation runs first, so login, foreground and field checks stop the notification
        // before any intent or image work.
        if (!this.validate()) {
            return
        }

        val pendingIntent = try {
            getPendingIntent(getIntent())
        } catch (e: Exception) {
            return
        }

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // setNotificationMedia runs inside this block and may block the calling thread while a
        // remote image loads.
        val builder: NotificationCompat.Builder = try {
            NotificationCompat.Builder(context, getChannelId()).apply {
                // small icon, title, text, priority, category, auto cancel, sound and content intent
                setSmallIcon(R.drawable.gt_small_notification_icon)
                setContentTitle(title)
                setContentText(body)
                setPriority(this@NotificationDataBase.getPriority())
                setCategory(getCategoryNotification())
                setAutoCancel(isAutoCancel())
                setSound(defaultSoundUri)
                setContentIntent(pendingIntent)
                setNotificationMedia(this, mediaUrl)
                // big text style with the body
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(body)
                setStyle(bigTextStyle)
            }

        } catch (e: Exception) {
            return
        }

        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel's importance comes from getPriority(); the same value also goes into the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(getChannelId(), getChannelName(), getPriority())
            channel.description = getChannelDescription()
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channel)
        }

        try {
            // In the base class the id changes with the clock, so each call adds a separate
            // notification; failures here are swallowed.
            notificationManager.notify(getRequestCode(), builder.build())
        } catch (e: Exception) { }

    }

    open fun setNotificationMedia(notificationBuilder: NotificationCompat.Builder, mediaUrl: String?) {
        if (!isShowMedia()) {
            return
        }
        // Also the fallback after a failed load; the recursive call passes null, so it ends here
        // and never recurses further.
        if (mediaUrl == null) {
            notificationBuilder.setLargeIcon(
                BitmapFactory.decodeResource(context.resources, getShowMediaPlaceholder())
            )
            return
        }
        try {
            // Loads the image as a bitmap and blocks until it is ready
            val target = Glide.with(Application.instance.appContext).asBitmap().circleCrop()
                .load(mediaUrl).submit()
            // get() waits for the circle-cropped bitmap; any load error falls to the catch and
            // uses the placeholder.
            notificationBuilder.setLargeIcon(target.get())
        } catch (e: Exception) {
            setNotificationMedia(notificationBuilder, null)
        }

    }

    /**
     * PendingIntents match by request code and intent, not extras. With the default code 0 and
     * FLAG_UPDATE_CURRENT, notifications opening the same activity share one PendingIntent, and
     * all of them carry the latest extras. FLAG_IMMUTABLE is required from Android 12 (the manifest
     * targets 34).
     */
    open fun getPendingIntent(intent: Intent, requestCode: Int = 0, flag: Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE): PendingIntent {
        return PendingIntent.getActivity(context, requestCode, intent, flag)
    }

    open fun validate(): Boolean {
        if (!validateMandatory()) {
            return false
        }
        // Title and body must be present and category non-empty; subclasses add their own checks
        // on top.
        return (category != "" && body != null && title != null)
    }

    /**
     * This is true only when login is not required or auth reports logged in, the incoming-call
     * screen is not up (authReady, which that screen sets), and either foreground display is
     * allowed or the tracker says the app is not in the foreground.
     */
    open fun validateMandatory(): Boolean {
        if (!this.isMandatoryLogged() || Application.instance.isLoggedIn()) {
           if (!Application.getInstance().authReady) {
               // Subclasses returning true here, such as the permission request, skip the
               // ActivityTracker check and show even while an activity is resumed.
               if (!this.isShowInForeground()) {
                   if (ActivityTracker.isResumed) {
                       return false
                   }
               }
               return true
           }
        }

        return false
    }

    open fun getChannelId(): String {
        return "channel_general"
    }

    open fun getChannelName(): String {
        return context.getString(R.string.notification_name_general)
    }

    open fun getChannelDescription(): String {
        return context.getString(R.string.notification_name_general_description)
    }

    open fun getCategoryNotification(): String {
        return Notification.CATEGORY_MESSAGE
    }

    open fun getIntent(): Intent {
        return Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    open fun getRequestCode(): Int {
        // Masking with 0xfffffffL keeps the low 28 bits, so the id always lies in 0..268435455 and
        // fits a positive Int. Ids repeat only after 2^28 ms, about 74.6 hours.
        return (System.currentTimeMillis() and 0xfffffffL).toInt()
    }

    open fun isShowMedia(): Boolean {
        return true
    }

    open fun getShowMediaPlaceholder(): Int {
        return R.drawable.avatar_placeholder_light
    }

    open fun getPriority(): Int {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager.IMPORTANCE_HIGH
        }else 2
    }

    open fun isAutoCancel(): Boolean {
        return true
    }

    open fun isMandatoryLogged(): Boolean {
        // With the default true, validateMandatory() requires Application.instance.isLoggedIn()
        // before anything is shown.
        return true
    }

    open fun isShowInForeground(): Boolean {
        return false
    }
}
