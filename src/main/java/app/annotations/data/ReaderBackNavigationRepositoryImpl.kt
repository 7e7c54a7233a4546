/*
 * Keeps a stack of reader back navigation positions in a state flow, plus a separate flow holding
 * the position most recently popped. deselectItem pushes, deselectAll pops into the active flow,
 * and selectAll clears the stack. Each push, and each pop that leaves entries behind, restarts a
 * 15 second timer that clears the stack when it fires.
 */
package app.annotations.data

import app.annotations.domain.LastPosition
import app.annotations.domain.SelectionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderBackNavigationRepositoryImpl(
    private val coroutineScope: CoroutineScope
) : SelectionStore {

    /**
     * Every change replaces the list with a new one instead of mutating it in place, so collectors
     * receive each change.
     */
    private val entriesState = MutableStateFlow(emptyList<LastPosition>())
    private val currentState = MutableStateFlow<LastPosition?>(null)
    private var autoCancelJob: Job? = null
    /**
     * Written only by selectItem and read by getActiveItem; it is separate from currentState,
     * which only deselectAll and clearSelection write.
     */
    private var currentEntry: LastPosition? = null

    // Drops all back navigation entries after 15 seconds without a new one.
    private fun restartAutoCancelJob() {
        // Cancelling first means only the most recent push or pop can clear the stack, so a burst
        // of pushes clears it 15 seconds after the last one.
        autoCancelJob?.cancel()
        autoCancelJob = coroutineScope.launch {
            delay(15_000L)
            selectAll()
        }
    }

    override fun clearSelection() {
        currentState.value = null
    }

    override fun selectItem(entity: LastPosition?) {
        currentEntry = entity
    }

    override fun deselectItem(entity: LastPosition) {
        val newSelection = entriesState.value.toMutableList().apply { add(entity) }
        entriesState.value = newSelection
        restartAutoCancelJob()
    }

    override fun selectAll() {
        entriesState.value = emptyList()
        autoCancelJob?.cancel()
    }

    override fun deselectAll() {
        val newSelection = entriesState.value.toMutableList()
        // Popping an empty stack returns early and leaves the active position and the timer
        // unchanged.
        val newSelectedItem = newSelection.removeLastOrNull() ?: return
        entriesState.value = newSelection
        currentState.value = newSelectedItem
        // Example: with entries [A, B], one pop leaves [A], makes B active and restarts the timer;
        // a second pop leaves [] and cancels it.
        if (newSelection.isEmpty()) {
            autoCancelJob?.cancel()
        } else {
            restartAutoCancelJob()
        }
    }

    override fun observeSelection(): Flow<List<LastPosition>> {
        return entriesState
    }

    override fun observeActiveItem(): Flow<LastPosition?>  {
        return currentState
    }

    override fun getActiveItem(): LastPosition? {
        return currentEntry
    }

    companion object
}
