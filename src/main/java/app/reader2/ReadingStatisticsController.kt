/*
 * Tracks how long each page stays on screen and records the elapsed seconds through the progress
 * repository. onPageChanged closes the running page interval and opens a new one, while
 * stopReading closes it without opening another. Recording runs in a coroutine on the view model
 * scope and only while the document is loaded.
 */
package app.reader2

import androidx.lifecycle.viewModelScope
import app.annotations.domain.ProgressRepository
import de.peltetro.lookup.ui.reader.DocumentLoadState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.launch
import reader.util.findPositionInList

class ReadingStatisticsController(
    private val viewModel: ReaderViewModel,
    private val statisticsRepository: ProgressRepository,
) {
    /**
     * The page being timed, or null when no interval is open, such as before the first page change
     * or after stopReading.
     */
    private var currentReading: PageReadingData? = null

    data class PageReadingData(
        val pageIndex: Int,
        val readingStartTime: Long,
    )

    private fun logPageReading(
        pageIndex: Int,
        readingSeconds: Int,
    ) {
        /**
         * The load state is read inside the coroutine, so it is checked when the coroutine runs;
         * if no document is loaded, nothing is recorded.
         */
        viewModel.viewModelScope.launch {
            val state = viewModel.documentLoadState
            if (state is DocumentLoadState.DocumentLoaded) {
                val doc =
                    state.version.findPositionInList(
                        pageIndex,
                        state.versionData.pagesInfo,
                    )

                statisticsRepository.updateProgress(
                    state.version.id,
                    doc,
                    readingSeconds,
                    state.version.trial,
                )
            }
        }
    }

    private fun endPageReading(endTime: Long) {
        val readingData = currentReading ?: return
        // Milliseconds are truncated to whole seconds, e.g. a start of 10_000 and an end of 12_900
        // give 2.
        val readingDuration = ((endTime - readingData.readingStartTime) / 1000).toInt()
        logPageReading(
            pageIndex = readingData.pageIndex,
            readingSeconds = readingDuration,
        )
    }

    fun stopReading() {
        endPageReading(System.currentTimeMillis())
        // Clearing after ending keeps a later onPageChanged or stopReading from recording the same
        // interval twice.
        currentReading = null
    }

    suspend fun saveReadingStatistics() {
        val state = viewModel.documentLoadState
        if (state is DocumentLoadState.DocumentLoaded) {
            statisticsRepository.setFavorite(
                state.version.id,
                state.version.trial,
            )
        }
    }

    fun onPageChanged(pageIndex: Int) {
        val existingReading = currentReading

        // Reporting the same page again keeps the original start time instead of restarting the
        // interval.
        if (existingReading?.pageIndex == pageIndex) {
            return
        }

        // One timestamp both ends the old interval and starts the new one, so no time is lost
        // between them.
        val now = System.currentTimeMillis()
        endPageReading(now)
        currentReading = PageReadingData(pageIndex, now)
    }
}
