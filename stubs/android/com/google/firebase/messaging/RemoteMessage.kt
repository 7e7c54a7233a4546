package com.google.firebase.messaging

/** Stand-in for Firebase's received push message: its data and its notification part. */
class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    /**
     * Only the title and body are kept; Firebase's notification also carries fields such as icon,
     * channel id and click action.
     */
    class Notification(val title: String?, val body: String?)
}
