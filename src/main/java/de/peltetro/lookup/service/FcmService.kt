/*
 * Handles Firebase messaging callbacks. A refreshed token is passed to the injected repository
 * inside the injected coroutine scope, so the callback returns at once. A message's notification
 * body opens the notifications dialog.
 */
package de.peltetro.lookup.service

import android.content.Intent
import app.annotations.domain.TranslationRepository
import com.google.firebase.messaging.RemoteMessage
import de.peltetro.lookup.NotificationsDialogActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Receives push messages: a new token goes to the server through the registration repository, a
 * received message is shown in the notification dialog.
 */
class FcmService : BaseFcmService() {
    lateinit var fcmRepository: TranslationRepository

    lateinit var fcmSettings: CoroutineScope

    override fun onNewToken(token: String) {
        fcmSettings.launch { fcmRepository.setTargetLanguage(token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val text = message.notification?.body ?: return
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        startActivity(
            NotificationsDialogActivity.createIntent(this, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
