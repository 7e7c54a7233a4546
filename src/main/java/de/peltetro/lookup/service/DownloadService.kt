/*
 * Runs page downloads off the main thread. start packs a document id and a version id into an
 * intent, and onStartCommand reads them back. It then launches the repository's download in the
 * service's own IO scope, and onDestroy cancels that scope.
 */
package de.peltetro.lookup.service

import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.annotations.domain.DownloadRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Downloads versions in the background: each start hands one version to the download repository,
 * which loads one version at a time and queues the others.
 */
class DownloadService : BaseDownloadService() {
    lateinit var downloadRepository: DownloadRepository

    /**
     * SupervisorJob keeps one failed download from cancelling the others launched in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // -1 stands in for a missing extra or a null intent, and ids below zero are ignored, so a
        // start without both ids does nothing.
        val documentId = intent?.getLongExtra(EXTRA_DOCUMENT_ID, -1L) ?: -1L
        val versionId = intent?.getLongExtra(EXTRA_VERSION_ID, -1L) ?: -1L
        if (documentId >= 0 && versionId >= 0) {
            // The same scope is handed to the repository as well, so its work also ends when the
            // service is destroyed.
            scope.launch { downloadRepository.downloadPages(scope, documentId, versionId) }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_DOCUMENT_ID = "documentId"
        private const val EXTRA_VERSION_ID = "versionId"

        fun start(context: Context, documentId: Long, versionId: Long) {
            context.startService(
                Intent(context, DownloadService::class.java)
                    .putExtra(EXTRA_DOCUMENT_ID, documentId)
                    .putExtra(EXTRA_VERSION_ID, versionId),
            )
        }
    }
}
