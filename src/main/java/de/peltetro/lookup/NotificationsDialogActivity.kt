/*
 * Shows a notification text, passed in the launching intent, as a themed alert dialog inside its
 * own activity, and finishes the activity when the dialog is confirmed or dismissed. The companion
 * builds the intent, onCreate reads the text back and composes the dialog under the theme from the
 * view model, and nested helper classes supply the dialog callbacks and a link-aware TextView
 * embedded through AndroidView.
 */
package de.peltetro.lookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.silkcodeapps.kohlhammer.feuerwehr.R
import theme.AppTheme
import app.dialog.AppAlertDialog

class NotificationsDialogActivity : BaseNotificationsDialogActivity() {

    private val viewModel: NotificationsDialogViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the activity was started without the extra, so it must be launched through
        // createIntent.
        val notificationText = requireNotNull(intent?.getStringExtra(EXTRA_NOTIFICATION_TEXT))
        setContent {
            val theme by viewModel.state.collectAsStateLifecycleAware()
            AppTheme(theme) {
                // Passing finish as a reference lets both dialog buttons close the activity; a new
                // DialogContent, which only wraps the text and that callback, is built on each
                // recomposition.
                DialogContent(notificationText, ::finish).composeDialog()
            }
        }
    }

    private class DialogContent(private val text: String, private val finish: () -> Unit) {

        @Composable
        fun composeDialog() {
            AppAlertDialog(
                title = stringResource(R.string.common_info_title),
                confirmText = stringResource(R.string.common_ok),
                onDismiss = FinishOnDismiss(),
                onConfirm = FinishOnConfirm(),
                content = { MessageContent(text).composeMessage() },
            )
        }

        private inner class FinishOnDismiss : () -> Unit {
            override fun invoke() {
                finishActivity()
            }
        }

        private inner class FinishOnConfirm : () -> Unit {
            override fun invoke() {
                finishActivity()
            }
        }

        private fun finishActivity() {
            finish()
        }

        private class MessageContent(private val text: String) {

            @Composable
            fun composeMessage() {
                AndroidView(
                    factory = LinkTextViewFactory,
                    update = remember(text) {
                        // Keyed on text, so the same update function is reused across
                        // recompositions and replaced only when the text changes.
                        TextViewUpdater(text)::updateText
                    },
                )
            }

            private object LinkTextViewFactory : Function1<Context, TextView> {
                override fun invoke(context: Context): TextView {
                    return TextView(context).apply {
                        // The mask is set in the factory before update assigns the text, because
                        // TextView finds links when text is set; LinkMovementMethod makes the
                        // found web, email and phone links respond to taps.
                        autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS
                        movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }

            private class TextViewUpdater(private val text: String) {
                fun updateText(textView: TextView) {
                    textView.text = text
                }
            }
        }
    }

    companion object {
        private const val EXTRA_NOTIFICATION_TEXT = "EXTRA_NOTIFICATION_TEXT"

        fun createIntent(context: Context, notificationText: String) =
            Intent(context, NotificationsDialogActivity::class.java).apply {
                putExtra(EXTRA_NOTIFICATION_TEXT, notificationText)
            }
    }
}
