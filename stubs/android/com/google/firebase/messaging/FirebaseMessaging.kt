package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Firebase Cloud Messaging, which can't run here:
 * there is no push registration, so asking for the device token fails like FCM without Play services,
 * unless a test has played the registration by setting [registeredToken].
 */
class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = registeredToken?.let { Tasks.forResult(it) }
            ?: Tasks.forException(IllegalStateException("Firebase Cloud Messaging is not available"))

    companion object {
        @Volatile
        var registeredToken: String? = null

        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging()
    }
}
