package br.com.brirebex.sauver.service

import app.doctor.permission.saveDeviceToken

import br.com.brirebex.sauver.model.notification.base.NotificationDataBase

import com.google.firebase.messaging.RemoteMessage

class MessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        // The refreshed FCM token is saved so this device stays reachable.
        saveDeviceToken(token)
    }

    /**
     * Called when a message is received; shows the notification built from its data payload.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Payloads that typeNotification does not map produce null, and nothing is shown.
        NotificationDataBase.typeNotification(this, remoteMessage.data)?.show()
    }
}
