package app.annotations.domain

import android.net.Uri
import app.annotation.LinkEvent
import kotlinx.coroutines.flow.StateFlow

interface DeepLinkHandler {
    val linkResult: StateFlow<LinkEvent?>
    fun clearPendingLink()
    /**
     * Navigation is allowed by default; pass false to process the link without it.
     */
    suspend fun processLink(uri: Uri, allowNavigation: Boolean = true)
}
