/*
 * Builds the notification for a contact permission request from a push data map, reading the
 * request id from the "requestId" entry. Tapping it opens the permission-request activity with the
 * whole object as JSON. Because it posts under a fixed id, a new request replaces the one on
 * screen. It shows even while the app is in the foreground.
 */
package br.com.brirebex.sauver.model.notification

import android.content.Context
import android.content.Intent

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.notification.base.NotificationDataBase
import br.com.brirebex.sauver.ui.activity.allow.RequestPermissionsUserActivity

import com.google.gson.Gson

class RequestPermissionNotification(ctx: Context, data: Map<String, String>) :
    NotificationDataBase(ctx, data) {

    companion object {
        const val REQUEST_ID = "requestId"
        /**
         * Serves both as the category value that typeNotification matches and as the extra key the
         * activity reads the JSON from.
         */
        const val IDENTIFY = "CONTACT_REQUEST"
    }

    var requestId: String? = data[REQUEST_ID]

    override fun getIntent(): Intent {
        // Gson skips the @Transient context, so the JSON carries title, body, category, mediaUrl
        // and requestId.
        return Intent(context, RequestPermissionsUserActivity::class.java).apply {
            // The whole notification is passed serialized to the activity
            putExtra(IDENTIFY, Gson().toJson(this@RequestPermissionNotification))
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    override fun getRequestCode(): Int {
        // Used by show() as the notification id, so each new permission request overwrites the
        // previous one instead of stacking.
        return 1002
    }

    override fun getChannelId(): String {
        return "channel_request_permission"
    }

    override fun getChannelName(): String {
        return context.getString(R.string.notification_name_request_permission)
    }

    override fun getChannelDescription(): String {
        return context.getString(R.string.notification_name_request_permission_description)
    }

    override fun validate(): Boolean {
        // A map without "requestId" is never shown, even when title, body and category are
        // present.
        return super.validate() && requestId != null
    }

    override fun isShowInForeground(): Boolean {
        return true
    }

    override fun isShowMedia(): Boolean {
        return true
    }

}
