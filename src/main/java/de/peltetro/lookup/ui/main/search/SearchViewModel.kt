/*
 * Drives a search screen for either a whole library or a single document version, with arguments
 * taken from the saved state. Search preferences, a flag for whether any documents exist, recent
 * items and per-version data are merged into one nullable searchState flow. The editable query,
 * progress flag and results live separately in a Compose-observed uiState. search() reads the
 * latest searchState, sets selectedDocumentIds, which drives the version data flow, and then
 * stores the repository result in uiState. Changes to mode or scope are written through
 * userPreferencesRepository and re-run the search once searchState shows them.
 */
package de.peltetro.lookup.ui.main.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.ExtendedLoadingStatus
import app.annotation.SearchHistoryItem
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.LastPosition
import app.annotations.domain.LibraryRepository
import app.annotations.domain.SelectionStore
import app.annotations.domain.SettingsDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result
import app.search2.SearchOperator
import app.search2.SearchRepoState
import app.search2.SearchUiState
import app.search2.VersionsData
import app.settings.SearchMode
import app.settings.SearchScope

class SearchViewModel(
    private val userPreferencesRepository: SettingsDao,
    private val searchRepository: LibraryRepository,
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    private val readerBackNavigationRepository: SelectionStore,
    state: SavedStateHandle
) : ViewModel() {
    val documentId: Long? = state["document_id"]
    val versionId: Long? = state["version_id"]
    val currentPage: Int? = state["currentPage"]
    val restore: Boolean = state["restore"] ?: false
    val query: String? = state["query"]
    val isVersionSearch = versionId != null
    /**
     * Default scope for this screen, also the fallback when FAVORITES is chosen but hasResultsFlow
     * reports no documents.
     */
    private val searchScope = if (isVersionSearch) SearchScope.DOCUMENT else SearchScope.LIBRARY
    /**
     * Maps each document entry id to its loading status; it starts as an empty map and is
     * collected eagerly, so it is filled before the UI subscribes.
     */
    val resultsByDocument: StateFlow<Map<Long, ExtendedLoadingStatus>> =
        documentsRepository.observeDocumentEntries()
            .map { it.associateBy { entity -> entity.id }.mapValues { entry -> entry.value.loadingStatus } }.stateIn(
                scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = emptyMap()
            )

    /**
     * Version ids whose data searchStateFlow loads; search() sets it on each run and
     * restoreSearchResults() sets it on restore.
     */
    private val selectedDocumentIds = MutableStateFlow<List<Long>>(emptyList())

    private val preferencesFlow = userPreferencesRepository.observeSummary().map { it.searchPrefs }

    private val hasResultsFlow = documentsRepository.observeAllDocuments().map { it.isNotEmpty() }

    private val recentItemsFlow = searchRepository.observeItems()

    /**
     * Recomputed whenever the selected ids change or the document entries emit; the entries are
     * only a trigger, because the data is reloaded per id.
     */
    private val searchStateFlow: Flow<VersionsData> =
        combine(selectedDocumentIds, documentsRepository.observeDocumentEntries()) { result, _ ->
            val versionDataMap = LinkedHashMap<Long, DocumentVersionData>()
            val extendedMap = LinkedHashMap<Long, DocumentVersionExtended>()
            // An id whose loadDocumentInfo returns null is skipped in both maps. The page status
            // is looked up only for ids that have info, so versionDataMap's keys are always a
            // subset of extendedMap's. LinkedHashMap keeps the selection order.
            result.forEach { key ->
                documentsRepository.loadDocumentInfo(key)?.let {
                    extendedMap[key] = it
                    documentFilesRepository.getPageStatus(it.documentId, key)?.let { status ->
                        versionDataMap[key] = status
                    }
                }
            }
            VersionsData(extendedMap, versionDataMap)
        }

    /**
     * Stays null until all four sources have emitted, which is why callers wait for a non-null
     * value before searching.
     */
    val searchState = combine(
        preferencesFlow,
        hasResultsFlow,
        recentItemsFlow,
        searchStateFlow
    ) { prefs, favorites, recentItems, hasLoadedDb ->
        val baseScope =
            if (isVersionSearch) prefs.readerScope else prefs.libraryScope
        // Fall back to the default scope when the favorites scope is selected but unavailable
        val actualScope =
            if (baseScope == SearchScope.FAVORITES && !favorites) searchScope else baseScope
        // Writes the fallback scope back through deleteTag; on the next emission baseScope already
        // equals actualScope, so this write happens only once per fallback.
        if (baseScope != actualScope) {
            val updated =
                if (isVersionSearch) prefs.copy(readerScope = actualScope) else prefs.copy(
                    libraryScope = actualScope
                )
            userPreferencesRepository.deleteTag(updated)
        }
        SearchRepoState(
            searchMode = prefs.mode,
            isFavoritesScopeEnabled = favorites,
            searchScope = actualScope,
            searchHistory = recentItems,
            versionsMap = hasLoadedDb.versionsMap,
            versionDataMap = hasLoadedDb.versionDataMap
        )
    }.stateIn(
        viewModelScope, SharingStarted.Eagerly, null
    )

    /**
     * Compose state whose setter is private, so only updateUiState changes it.
     */
    var uiState: SearchUiState by
        mutableStateOf(
            SearchUiState(
                isIncludeDocumentScope = isVersionSearch,
                searchQuery = TextFieldValue(),
                isSearchInProgress = false,
                searchResults = null,
                isSearchFieldHasFocus = false
            )
        )
        private set

    init {
        // A restore rebuilds the previous results without searching again; otherwise a query
        // passed as an argument starts a fresh search.
        if (restore) {
            viewModelScope.launch { restoreSearchResults() }
        } else query?.let {
            viewModelScope.launch {
                // search() returns early while searchState.value is null, so this waits for the
                // first combined state.
                searchState.first { it != null }
                updateUiState(uiState.copy(searchQuery = TextFieldValue(it)))
                search()
            }
        }
    }

    private suspend fun restoreSearchResults() {
        // Returns without change when the repository holds no saved state.
        val searchResult = searchRepository.observeState().first() ?: return
        // Only the second element of each versionIds pair is used as a selected id.
        selectedDocumentIds.value = searchResult.versionIds.map { it.second }
        setSearchModeSynchronously(searchResult.searchMode)
        setSearchScopeSynchronously(searchResult.searchScope)
        updateUiState(
            uiState.copy(
                searchQuery = TextFieldValue(searchResult.query),
                searchResults = Result.Success(searchResult.items)
            )
        )
    }

    private suspend fun setSearchModeSynchronously(mode: SearchMode) {
        // Does nothing when the current combined state already has this mode, which avoids writing
        // preferences and searching again.
        if (searchState.value?.searchMode == mode) return
        val prefs = userPreferencesRepository.observeSummary().first().searchPrefs
        userPreferencesRepository.deleteTag(prefs.copy(mode = mode))
        // Re-runs the search only if results are shown and the field is not flagged as focused. It
        // first waits for searchState to show the new mode, because search() reads
        // searchState.value.
        if (uiState.searchResults != null && !uiState.isSearchFieldHasFocus) {
            searchState.first { it?.searchMode == mode }
            search()
        }
    }

    private suspend fun setSearchScopeSynchronously(scope: SearchScope) {
        // Writes the reader or the library scope to match this screen, then re-runs the search
        // under the same conditions as a mode change.
        if (searchState.value?.searchScope == scope) return
        val prefs = userPreferencesRepository.observeSummary().first().searchPrefs
        if (isVersionSearch) userPreferencesRepository.deleteTag(prefs.copy(readerScope = scope))
        else userPreferencesRepository.deleteTag(prefs.copy(libraryScope = scope))
        if (uiState.searchResults != null && !uiState.isSearchFieldHasFocus) {
            searchState.first { it?.searchScope == scope }
            search()
        }
    }

    private fun updateUiState(state: SearchUiState) {
        uiState = state
    }

    fun search() {
        viewModelScope.launch {
            // A blank query starts nothing and leaves the progress flag unchanged.
            if (uiState.searchQuery.text.isBlank()) return@launch
            val state = searchState.value ?: return@launch
            updateUiState(uiState.copy(isSearchInProgress = true))
            when (state.searchScope) {
                // DOCUMENT selects just this version, and only when both ids are present;
                // otherwise the previous selection stays.
                SearchScope.DOCUMENT -> if (documentId != null && versionId != null) selectedDocumentIds.value =
                    listOf(versionId)

                SearchScope.LIBRARY -> selectedDocumentIds.value =
                    documentsRepository.observeAllDocuments().first().map { it.id }

                SearchScope.FAVORITES -> selectedDocumentIds.value =
                    documentsRepository.observeDocumentEntries().first().map { it.id }
            }
            searchRepository.search(
                uiState.searchQuery.text,
                state.searchMode,
                state.searchScope, documentId, versionId
            ).also {
                // Copies the current uiState after the search returns, so edits made meanwhile are
                // kept while the results and progress flag are replaced.
                updateUiState(uiState.copy(searchResults = it, isSearchInProgress = false))
            }
        }
    }

    fun setLoading(loading: Boolean) {
        // Despite the parameter name, this sets the focus flag that setSearchMode, setSearchScope
        // and applyTextOperator check.
        updateUiState(uiState.copy(isSearchFieldHasFocus = loading))
    }

    fun setSearchMode(mode: SearchMode) {
        viewModelScope.launch { setSearchModeSynchronously(mode) }
    }

    fun setQuery(query: TextFieldValue) {
        updateUiState(uiState.copy(searchQuery = query))
    }

    fun setSearchScope(scope: SearchScope) {
        viewModelScope.launch { setSearchScopeSynchronously(scope) }
    }

    fun applyTextOperator(operator: SearchOperator) {
        val query = uiState.searchQuery.text
        // Rebuilt from min and max, so a backward selection such as (7, 4) becomes (4, 7) before
        // the substring calls.
        val selection = TextRange(uiState.searchQuery.selection.min, uiState.searchQuery.selection.max)
        val selectedSubString = if (selection.start == selection.end)
            query
        else
            query.substring(selection.start, selection.end)
        // Spaced operators are ignored when the text they would act on, either the selection or
        // the whole query, is blank.
        if (operator.spaced && selectedSubString.isBlank()) return
        // Delimited operators wrap the whole trimmed query when nothing is selected, or wrap only
        // the selection, placing the cursor two past its old end. For example, selecting (4, 7)
        // moves the cursor to 9.
        val (newQuery, newSelection) = if (operator.delimited) {
            if (selection.start == selection.end) {
                (operator.openDelimiter + query + operator.closeDelimiter).trim() to selection.start + 2
            } else {
                query.substring(0, selection.start) + operator.openDelimiter + query.substring(
                    selection.start,
                    selection.end
                ) + operator.closeDelimiter + query.substring(selection.end, query.length) to selection.end + 2
            }
        } else if (uiState.isSearchFieldHasFocus) {
            (query.substring(
                0,
                selection.start
            ) + operator.paddedSymbol + query.substring(
                selection.end,
                query.length
            )) to selection.start + operator.paddedSymbol.length
        } else {
            // Without focus, the symbol is appended and the cursor goes to the end.
            val newQuery = query + operator.paddedSymbol
            newQuery to newQuery.length
        }
        setQuery(TextFieldValue(newQuery, TextRange(newSelection, newSelection)))
    }

    fun clearHistory() {
        searchRepository.refresh()
        // Passes each item of the current history snapshot to saveItem after refresh(); nothing is
        // passed while searchState is still null.
        viewModelScope.launch { searchState.value?.searchHistory?.forEach { searchRepository.saveItem(it) } }
    }

    fun deleteRecentItem(item: SearchHistoryItem) {
        viewModelScope.launch { searchRepository.saveItem(item) }
    }

    fun saveNavigationState() {
        // Records a position only when all three navigation arguments were given.
        if (documentId != null && versionId != null && currentPage != null) {
            readerBackNavigationRepository.selectItem(
                LastPosition(
                    documentId,
                    versionId,
                    currentPage
                )
            )
        }
    }
}
