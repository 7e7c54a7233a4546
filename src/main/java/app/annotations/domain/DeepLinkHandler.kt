package app.annotations.domain

import android.net.Uri
import app.annotation.LinkEvent
import kotlinx.coroutines.flow.StateFlow

interface DeepLinkHandler {
    fun observeLinkResult(): StateFlow<LinkEvent?>
    fun clearPendingLink()
    /**
     * By default the library is synced first and a failed sync is reported as the link's result;
     * pass false to resolve the link against the stored library without it.
     */
    suspend fun processLink(uri: Uri, withWarns: Boolean = true)
}
