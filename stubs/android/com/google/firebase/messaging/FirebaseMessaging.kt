package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Firebase Cloud Messaging, which can't run here:
 * there is no push registration, so asking for the device token fails like FCM without Play services.
 */
class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forException(IllegalStateException("Firebase Cloud Messaging is not available"))

    companion object {
        // Each call makes a new instance, whereas Firebase returns the one instance of the default
        // app.
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging()
    }
}
