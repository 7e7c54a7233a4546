/*
 * Drives the media library screen for one document version: on creation it loads the version's
 * tree from the repository and, if a path was given, resolves that path to a file and opens the
 * folders that contain it. Tree, navigation, search and download-event state live in separate
 * MutableStateFlows, which are combined with the repository's download list into the single
 * uiState. Navigation and search calls take effect only once the tree has loaded. While a search
 * screen is shown, navigation edits that screen's own folder stack. Instances are built through
 * provideFactory, which hands the constructor values to an AssistedFactory.
 */
package app.medialibrary

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.annotation.Document2
import app.annotation.DocumentVersionExtended
import app.annotation.FileNode
import app.annotation.FileNode.File2 as File
import app.annotation.FileNode.Folder
import app.annotation.MediaFileDownload
import app.annotations.domain.SubscriptionRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result2.Result

class MediaLibraryViewModel(
    val document: Document2,
    val version: DocumentVersionExtended,
    val folderPath: String?,
    private val mediaLibraryRepository: SubscriptionRepository,
    application: Application
) : AndroidViewModel(application) {
    /**
     * Creates the view model from the three per-screen values; the implementation supplies the
     * repository and Application.
     */
    interface AssistedFactory {
        fun create(
            document: Document2,
            version: DocumentVersionExtended,
            folderPath: String?
        ): MediaLibraryViewModel
    }

    private val treeState = MutableStateFlow<LoadState>(LoadState.Loading)
    private val navigationState = MutableStateFlow(GlobalNavState())
    private val searchState = MutableStateFlow<SearchState>(SearchState.RootScreen)
    /**
     * Download list from the repository; it is read only as a source of uiState.
     */
    private val mediaFolders: Flow<List<MediaFileDownload>> =
        mediaLibraryRepository.getMediaFileDownloads()
    /**
     * Pending event, either an error or a file to open; null when there is none.
     */
    private val downloadState = MutableStateFlow<MediaLibraryEvent?>(null)
    /**
     * The running search coroutine, kept so that a new query can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * combine emits only after all five sources have emitted once, so uiState stays at the default
     * MediaLibraryState() until the repository's download flow emits. Eagerly starts collecting at
     * once in viewModelScope.
     */
    val uiState: StateFlow<MediaLibraryState> = combine(
        treeState,
        navigationState,
        searchState,
        mediaFolders,
        downloadState
    ) { treeState, navigationState, searchState, mediaFolders, downloadState ->
        MediaLibraryState(
            treeState,
            navigationState,
            searchState,
            mediaFolders,
            downloadState
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, MediaLibraryState())

    init {
        loadMediaLibrary()
    }

    private fun loadMediaLibrary() {
        viewModelScope.launch {
            // Also clears navigation and search, so a reload starts at the root.
            setTreeAndNavigation(LoadState.Loading)

            val loadTreeResult = mediaLibraryRepository.getTree(version.id)

            if (loadTreeResult is Result.Error) {
                setTreeAndNavigation(LoadState.LoadFail(loadTreeResult.error))
            }

            // An error has already set LoadFail above. This line returns for every non-success
            // result and smart-casts loadTreeResult so its value can be read below.
            if (loadTreeResult !is Result.Success) return@launch
            val tree = LoadState.LoadSuccess(loadTreeResult.value)

            if (folderPath == null) {
                setTreeAndNavigation(tree)
                return@launch
            }

            // Resolve the requested path to a file and open the folders that contain it
            when (val result = mediaLibraryRepository.getFileId(version.id, folderPath)) {
                is Result.Error -> {
                    // The path could not be resolved, so the tree opens at the root and the error
                    // is posted as an event.
                    setTreeAndNavigation(tree)
                    downloadState.value = MediaLibraryEvent.ErrorEvent(result.error)
                }

                is Result.Success -> {
                    // Looks up the resolved id in the loaded tree. If no file has that id, the
                    // tree opens at the root and no event is posted.
                    val fileSearchResult = findFile(result.value, tree.tree.items)
                    if (fileSearchResult != null) {
                        setTreeAndNavigation(
                            tree,
                            GlobalNavState(fileSearchResult.folderStack)
                        )
                        downloadState.value = MediaLibraryEvent.OpenFile(fileSearchResult.file)
                    } else {
                        setTreeAndNavigation(tree)
                    }
                }
            }
        }
    }

    // Runs the block only once the media tree has been loaded
    private fun whenLoaded(block: (uiState: MediaLibraryState) -> Unit) {
        // Checks the combined snapshot in uiState rather than reading treeState directly.
        val uiState = uiState.value
        if (uiState.treeState is LoadState.LoadSuccess) {
            block(uiState)
        }
    }

    /**
     * Every tree change sets navigation to the given state, which defaults to GlobalNavState(),
     * and drops any search screen.
     */
    private fun setTreeAndNavigation(tree: LoadState, navigation: GlobalNavState = GlobalNavState()) {
        treeState.value = tree
        navigationState.value = navigation
        searchState.value = SearchState.RootScreen
    }

    /**
     * While a search screen is shown, the transform applies to that screen's own navigation state
     * and leaves the main folder stack unchanged. Otherwise it updates the main stack. Nothing
     * happens before the tree has loaded.
     */
    private fun updateNavigation(transform: (GlobalNavState) -> GlobalNavState) {
        whenLoaded { uiState ->
            val searchState = uiState.searchState
            if (searchState is SearchState.SearchScreen) {
                this.searchState.value =
                    searchState.copy(navigationState = transform(searchState.navigationState))
            } else {
                navigationState.value = transform(navigationState.value)
            }
        }
    }

    fun navigateUp() {
        updateNavigation { navigationState ->
            navigationState.copy(folderStack = navigationState.folderStack.toMutableList().apply {
                // Drops the innermost folder from a copy of the stack.
                removeLast()
            })
        }
    }

    /**
     * Jumps back to a folder already in the stack by cutting off everything after it. With [A, B,
     * C], navigating to B finds index 1, giving [A, B]. The current last folder, or a folder not
     * in the stack, leaves navigation unchanged.
     */
    fun navigateToFolder(folder: Folder) {
        updateNavigation { navigation ->
            val index = navigation.folderStack.indexOf(folder)
            if (index >= 0 && index < navigation.folderStack.lastIndex) {
                navigation.copy(folderStack = navigation.folderStack.subList(0, index + 1))
            } else {
                navigation
            }
        }
    }

    fun navigateToRoot() {
        updateNavigation { navigationState ->
            navigationState.copy(folderStack = emptyList())
        }
    }

    fun pushFolder(folder: Folder) {
        updateNavigation { navigation ->
            navigation.copy(folderStack = navigation.folderStack.toMutableList().apply {
                // Copying the list gives a new state value instead of changing the list held by
                // the current one.
                add(folder)
            })
        }
    }

    /**
     * Ignored until the tree has loaded. A blank query cancels any running search and returns to
     * the root screen.
     */
    fun search(query: String) {
        whenLoaded {
            searchJob?.cancel()
            if (query.isBlank()) {
                searchState.value = SearchState.RootScreen
                return@whenLoaded
            }

            // Each query cancels the previous search coroutine, so only the latest query
            // sets the search state.
            searchJob = viewModelScope.launch {
                searchState.value = SearchState.Loading
                val result = mediaLibraryRepository.search(version.id, query)
                searchState.value = when (result) {
                    is Result.Error -> SearchState.Failed(result.error)
                    is Result.Success -> SearchState.SearchScreen(result.value)
                }
            }
        }
    }

    /**
     * A found file together with the folders leading to it, outermost first.
     */
    private data class FileSearchResult(val file: File, val folderStack: List<Folder>)

    // Depth-first search for the file, collecting the folders on the way to it
    private fun findFile(
        id: Long,
        nodes: List<FileNode>,
        folderStack: List<Folder> = emptyList(),
    ): FileSearchResult? {
        /**
         * Returns the first match in list order, going into each folder's children before later
         * siblings. For [Folder A [Folder B [File 7]]] and id 7, the result is file 7 with stack
         * [A, B]. A file at the top level gets an empty stack.
         */
        for (node in nodes) {
            if (node is File) {
                if (node.id == id) {
                    return FileSearchResult(node, folderStack)
                }
            } else if (node is Folder) {
                // folderStack + node builds a new list, so sibling branches never see each other's
                // folders.
                val currentStack = folderStack + node
                val result = findFile(id, node.children, currentStack)
                if (result != null) return result
            }
        }
        return null
    }

    fun cancelDownload(downloadId: Long) {
        viewModelScope.launch {
            mediaLibraryRepository.restorePurchases(downloadId)
        }
    }

    fun clearDownload() {
        // Clears the pending error or open-file event from downloadState.
        downloadState.value = null
    }

    fun resetSearch() {
        // Only takes effect once the tree has loaded.
        whenLoaded {
            searchState.value = SearchState.RootScreen
        }
    }

    companion object {
        fun provideFactory(
            assistedFactory: AssistedFactory,
            document: Document2,
            version: DocumentVersionExtended,
            folderPath: String?
        ): ViewModelProvider.Factory {
            // The returned factory ignores modelClass and always builds a MediaLibraryViewModel
            // through assistedFactory, cast to the requested type.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(document, version, folderPath) as T
                }
            }
        }
    }
}
