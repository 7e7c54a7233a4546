package app.annotations.data

import android.util.Log
import app.annotation.DocumentVersion
import app.annotation.DocumentVersionData
import app.annotation.ExtendedLoadingStatus
import app.annotation.LoadingInfo
import app.annotation.PageWord
import app.annotation.PageWords
import app.entity.VersionWithLoadingInfoEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.remote.dto.IdNumberDTO
import annotations.converters.DecodeUtils
import annotations.converters.StoragePaths
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import result2.Result
import zk.d_2

class DocumentFilesRepositoryImpl : DocumentFilesRepository {

    private data class LoadCoverTask(
        val documentId: Long,
        val versionId: Long? = null,
    )

    /**
     * Runs one version data load; on failure it records the error on the version's download row
     * and stops the cover job, so no cover keeps loading for a failed version.
     */
    private inner class LoadVersionAction
    (private val documentId: Long, private val versionId: Long)  {
        suspend operator fun invoke() {
            val result = callLoadVersionData(documentId, versionId)
            if (result is Result.Error) {
                Log.e("DocumentFilesRepository", "loadVersionData error - ${result.error}")
                database.downloadsDao().updateDownloadedVersion(versionId, ExtendedLoadingStatus.LoadingError(result.error))
                coverJob?.cancel()
            }
        }
    }

    /**
     * Writes into a shared Ref so the caller can read the decoded version data after the reader
     * callback returns; a null JSON value leaves null in the slot.
     */
    private inner class StreamStateUpdater(private val versionData: kotlin.jvm.internal.Ref.ObjectRef<DocumentVersionData?>) : (d_2) -> Unit{
        override fun invoke(it: d_2) {
            versionData.element = json.decodeFromStream<DocumentVersionData?>(it)
        }

    }

    private inner class StringStateUpdater(private val versionData: kotlin.jvm.internal.Ref.ObjectRef<DocumentVersionData?>) : (String) -> Unit{
        override fun invoke(it: String) {
            versionData.element = json.decodeFromString<DocumentVersionData?>(it)
        }

    }

    private inner class LoadCoverTaskAction {
        suspend operator fun invoke(task: LoadCoverTask) {
            // A null versionId means the document-level cover; otherwise the cover of that version
            // is loaded.
            if (task.versionId == null) loadDocumentCover(task.documentId)
            else loadVersionCover(task.documentId, task.versionId)
        }
    }

    inner class LoadSingleMediaAction(
        private val versionId: Long,
        private val documentId: Long,
    ) {
        suspend operator fun invoke(configId: Long) {
            // Exceptions thrown during the media load are routed through the version's exception
            // handling instead of escaping to the caller.
            callHandleLoadingExceptions(versionId) {
                val result = callLoadSingleMedia(documentId, versionId, configId)
                if (result is Result.Error) {
                    Log.e("DocumentFilesRepository", "load media error (${configId}): ${result.error}")
                    database.downloadsDao().updateDownloadedVersion(versionId, ExtendedLoadingStatus.LoadingError(result.error))
                    coverJob?.cancel()
                }
            }
            // Logged even after an error, so this line does not mean the media loaded
            // successfully.
            Log.d("DocumentFilesRepository", "loaded single media: $documentId, $versionId, $configId")
        }
    }

    private inner class LoadPageDataAction (
        private val documentId: Long,
        private val versionId: Long,
        private val pageName: String,
        private val pdfBytes: kotlin.jvm.internal.Ref.ObjectRef<ByteArray?>,
        private val withWords: Boolean,
        private val pageWords: kotlin.jvm.internal.Ref.ObjectRef<List<PageWord>>
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            val archiveFile = StoragePaths.getPagesArchiveFile(context, documentId, versionId)
            // Walks the archive entries: keeps the PDF bytes and, if requested, the page words
            DecodeUtils.readTarArchive(FileInputStream(archiveFile), pageName, versionId) { tarInput ->
                var tarEntry = tarInput.b()
                while (tarEntry != null) {
                    if (tarEntry.a().endsWith(".pdf")) {
                        pdfBytes.element = tarInput.readBytes()
                    } else if (tarEntry.a().endsWith("words.json") && withWords) {
                        val wordsJson = tarInput.bufferedReader().readText()
                        try {
                            // A malformed words file is only logged; pageWords keeps its previous
                            // value and the PDF bytes are still returned.
                            pageWords.element = Json.decodeFromString<PageWords>(wordsJson).words
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    tarEntry = tarInput.b()
                }
            }
        }
    }

    private inner class LoadPageAction(
        private val documentId: Long,
        private val versionId: Long
    ) {
        suspend fun invoke(page: IdNumberDTO) {
            val result = callLoadSinglePage(documentId, versionId, page.id)
            if (result is Result.Error) {
                Log.e("DocumentFilesRepository", "load page error (${page.id}): ${result.error}")
                database.downloadsDao().updateDownloadedVersion(versionId, ExtendedLoadingStatus.LoadingError(result.error))
                coverJob?.cancel()
            }
            // Logged even after an error, so this line does not mean the page loaded successfully.
            Log.d("DocumentFilesRepository", "loaded single page: $documentId, $versionId, ${page.id}")
        }
    }

    /**
     * Maps each database emission to domain pairs of version and loading info, keeping the order
     * and emitting once per upstream list.
     */
    class DownloadStateFlow (private val upstream: Flow<List<VersionWithLoadingInfoEntity>>): Flow<List<Pair<DocumentVersion, LoadingInfo>>> {
        override suspend fun collect(collector: FlowCollector<List<Pair<DocumentVersion, LoadingInfo>>>) {
            upstream.collect { dbEntities ->
                collector.emit(dbEntities.map { it.version.toDocumentVersion() to it.loadingInfo.toLoadingInfo() })
            }
        }
    }
}
