package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Stand-in for Firebase's push-message service, which can't run here: the runtime that would call
 * it is absent, so whoever plays that part (a test) hands the new token and each message in
 * through [onNewToken] and [onMessageReceived].
 */
abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
