/*
 * Presents the download queue sorted for display, tracks whether any queued version has finished
 * loading, and forwards cancel, pause and clear actions to the repository. The repository's queue
 * flow is wrapped in SortedDownloadsFlow, which passes each emitted list through
 * SortedDownloadsCollector. The result is shared as a StateFlow started eagerly in viewModelScope.
 * hasFinishedDownload is derived from that StateFlow through FinishedDownloadFlow, so both flows
 * stay live for the view model's lifetime.
 */
package de.peltetro.lookup.ui.main.library.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.DocumentVersion
import app.annotation.VersionLoadingInfo as DownloadState
import app.annotation.ExtendedLoadingStatus
import app.annotations.domain.DownloadRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryDownloadsViewModel(
    private val documentFilesRepository: DownloadRepository,
) : ViewModel() {

    /**
     * Null means no list has arrived yet, which is distinct from an empty queue.
     */
    val downloads: StateFlow<List<Pair<DocumentVersion, DownloadState>>?> =
        SortedDownloadsFlow(documentFilesRepository.observeDownloadQueue()).stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null,
        )

    /**
     * Starts as false, and its first upstream value is the null initial list, which also yields
     * false.
     */
    val hasFinishedDownload: StateFlow<Boolean> = FinishedDownloadFlow(downloads).stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false,
    )

    fun cancelLoading(version: DocumentVersion) {
        viewModelScope.launch {
            // Each action runs in its own coroutine, so the call returns before the repository
            // finishes. The version's documentId and id pair identify the entry.
            documentFilesRepository.cancelPage(version.documentId, version.id)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            documentFilesRepository.clearCache()
        }
    }

    fun pauseLoading(version: DocumentVersion) {
        viewModelScope.launch {
            documentFilesRepository.removePage(version.documentId, version.id)
        }
    }

    /**
     * The highest priority of the download state [DownloadState] defines the position order of this comparator.
     */
    private class DownloadComparator : Comparator<Pair<DocumentVersion, DownloadState>> {

        override fun compare(
            o1: Pair<DocumentVersion, DownloadState>,
            o2: Pair<DocumentVersion, DownloadState>
        ): Int {
            // The arguments are swapped, so a higher priority sorts first. With numbers 3, 1 and
            // 2, the priorities are -3, -1 and -2, and the order becomes 1, 2, 3.
            return compareValues(o2.second.priority(), o1.second.priority())
        }
    }

    private class SortedDownloadsFlow(
        private val flow: Flow<List<Pair<DocumentVersion, DownloadState>>>,
    ) : Flow<List<Pair<DocumentVersion, DownloadState>>> {
        override suspend fun collect(
            collector: FlowCollector<List<Pair<DocumentVersion, DownloadState>>>,
        ) {
            flow.collect(SortedDownloadsCollector(collector))
        }
    }

    private class SortedDownloadsCollector(
        private val collector: FlowCollector<List<Pair<DocumentVersion, DownloadState>>>,
    ) : FlowCollector<List<Pair<DocumentVersion, DownloadState>>> {

        override suspend fun emit(value: List<Pair<DocumentVersion, DownloadState>>) {
            // sortedWith returns a new list with a stable sort, so entries with equal numbers keep
            // the repository's order and the upstream list is left as it was.
            collector.emit(value.sortedWith(DownloadComparator()))
        }
    }

    private class FinishedDownloadFlow(
        private val flow: Flow<List<Pair<DocumentVersion, DownloadState>>?>,
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(FinishedDownloadCollector(collector))
        }
    }

    private class FinishedDownloadCollector(
        private val collector: FlowCollector<Boolean>,
    ) : FlowCollector<List<Pair<DocumentVersion, DownloadState>>?> {
        // Emits whether any version in the list has the given loading status; a missing list counts as none.
        override suspend fun emit(value: List<Pair<DocumentVersion, DownloadState>>?) {
            // Only the version's own loadingStatus is checked, not the DownloadState paired with
            // it, and the search stops at the first match.
            val loaded = value?.firstOrNull { it.first.loadingStatus == ExtendedLoadingStatus.Loaded }
            return collector.emit(loaded != null)
        }
    }
}

/** Queue order: the version queued first (lowest number) is loaded first. */
private fun DownloadState.priority() = -number
