/*
 * Runs full-text searches at three scopes and keeps a short history of past queries. Each query is
 * first written to the history table, then run against the local index of one version, against the
 * local index of every entry the documents repository lists, or on the server across all stored
 * versions. Index snippets and server entries are both turned into SearchResultItem values that
 * carry version metadata. A successful search publishes its query, mode, scope, version pairs and
 * items through one state flow, which refresh clears. A local search first has the document
 * preloaded and the stop-word file copied to storage, and only then opens the index.
 */
package app.annotations.data

import android.content.Context
import app.annotation.LongPair
import app.annotation.Offset
import app.annotation.SearchHistoryItem
import app.annotation.SearchResult
import app.annotation.SearchResultItem
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.LibraryRepository
import app.api.ApplicationError
import app.dao2.ListingDao
import app.dao2.VersionsDao
import app.entity.SearchHistoryEntity
import app.entity.VersionEntity
import app.remote.dto.SortPublications
import app.remote.dto.SearchEntryDTO
import app.remote.dto.SearchRequestDTO
import app.remote.dto.SortResult
import app.settings.SearchMode
import app.settings.SearchScope
import annotations.converters.StoragePaths
import api.auth.SearchApi
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import de.peltetro.lookup.data.source.local.AppDatabase
import search.IndexLocation
import search.SearchEngine
import search.Snippet
import result2.Result

class SearchRepositoryImpl(
    private val applicationContext: Context,
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: DownloadRepository,
    database: AppDatabase,
    private val searchApi: SearchApi
) : LibraryRepository {

    private val searchHistoryDao: ListingDao = database.listingDao()
    private val versionsDao: VersionsDao = database.versionsDao()

    /**
     * History is mapped from the DAO's listing flow, so every table change emits a fresh list of
     * domain items.
     */
    private val history: Flow<List<SearchHistoryItem>> =
        searchHistoryDao.getListings().map { it.map { entity -> entity.toDomain() } }
    /**
     * Null means no current result. Each scope sets this only when its search succeeds, and
     * refresh resets it.
     */
    private val searchState = MutableStateFlow<SearchResult?>(null)

    override fun observeItems(): Flow<List<SearchHistoryItem>> {
        return history
    }

    override fun observeState(): Flow<SearchResult?> {
        return searchState
    }

    override fun refresh() {
        searchState.value = null
    }

    override suspend fun saveItem(item: SearchHistoryItem) {
        searchHistoryDao.deleteListings(longArrayOf(item.id))
    }

    override suspend fun search(
        query: String,
        mode: SearchMode,
        scope: SearchScope,
        documentId: Long?,
        versionId: Long?
    ): Result<List<SearchResultItem>> {
        // The query is recorded before the scope is checked, so a DOCUMENT search that is missing
        // an id, or one that fails, still shows up in the history.
        saveToHistory(query = query)
        return when (scope) {
            SearchScope.DOCUMENT -> {
                // Document scope needs both ids. If either is null, the call returns a generic
                // error and the search state is not changed.
                if (documentId != null && versionId != null) {
                    val result = documentSearch(
                        query = query,
                        mode = mode,
                        documentId = documentId,
                        versionId = versionId
                    )
                    if (result is Result.Success) {
                        searchState.value = SearchResult(
                            query = query,
                            versionIds = listOf(LongPair(documentId, versionId)),
                            items = result.value,
                            searchMode = mode,
                            searchScope = scope
                        )
                    }
                    result
                } else {
                    Result.Error(ApplicationError.Generic())
                }
            }
            // These two scopes set the search state themselves, so this method sets it only for
            // document scope.
            SearchScope.FAVORITES -> favoritesSearch(query, mode)
            SearchScope.LIBRARY -> librarySearch(query, mode)
        }
    }

    /**
     * Converts a local index snippet. Page number comes from the snippet path, and each fragment
     * becomes an offset whose length is end minus start, so a fragment from 10 to 15 gives
     * position 10 and length 5.
     */
    private fun toSearchResult(snippet: Snippet, version: VersionEntity) = SearchResultItem(
        bestFragment = snippet.bestFragment,
        pageNumber = snippet.path,
        resultsCount = snippet.matchCount,
        score = snippet.score,
        offsets = snippet.fragments.map { fragment ->
            Offset(
                position = fragment.startOffset,
                length = fragment.endOffset - fragment.startOffset
            )
        },
        cfi = snippet.cfis,
        versionId = version.versionId,
        versionTitle = version.title,
        versionShortTitle = version.titleShort,
        documentId = version.documentId,
        shortEditionName = version.editionShort,
        words = snippet.highlightedTerms
    )

    // Maps an entry of the remote search response to a result item
    private fun toSearchResultFromResponse(
        entry: SearchEntryDTO,
        version: VersionEntity
    ) = SearchResultItem(
        bestFragment = entry.bestFragment ?: "",
        pageNumber = entry.pageNumber ?: 0,
        resultsCount = entry.resultsCount ?: 0,
        score = entry.score ?: 0f,
        offsets = entry.offsets?.map {
            // Missing fields in the response fall back to zero or empty values, and cfi and words
            // stay null because the response carries neither.
            Offset(position = it.position ?: 0, length = it.length ?: 0)
        } ?: emptyList(),
        cfi = null,
        versionId = version.versionId,
        versionTitle = version.title,
        versionShortTitle = version.titleShort,
        documentId = version.documentId,
        shortEditionName = version.editionShort,
        words = null
    )


    /** Lucene-based search in the local index of a single document version **/
    private suspend fun documentSearch(
        query: String,
        mode: SearchMode,
        documentId: Long,
        versionId: Long
    ): Result<List<SearchResultItem>> {
        // If no version row is found, the method stops here with a generic error, before any
        // download is attempted.
        val version = versionsDao.getLatestVersion(versionId).first()
            ?: return Result.Error(ApplicationError.Generic())

        // Make sure to download the document
        val downloadResult = documentFilesRepository.preloadPage(
            docId = documentId,
            versionId = versionId
        )
        // Each step below depends on the one before: the document is preloaded, then the stop-word
        // file is written, then the index is opened. The first error is returned as it is.
        if (downloadResult is Result.Error) return Result.Error(downloadResult.error)

        val stopWordFileResult = loadStopWordFile()
        if (stopWordFileResult is Result.Error) return Result.Error(stopWordFileResult.error)

        return try {
            val indexDir = IndexLocation(StoragePaths.getCacheIndexFile(applicationContext, versionId).path)
            // The index is told where the stop-word file is; loadStopWordFile has already made
            // sure that file exists.
            indexDir.stopWordFile = StoragePaths.getStopWordsFile(applicationContext).path
            // This local value shadows the parameter, so the engine receives the query after
            // wrapQuery has changed it for the mode.
            val query = wrapQuery(query, mode)
            val searchEngine = SearchEngine(indexDir, false, false)
            val snippets = searchEngine.search(query)
            snippets.map { toSearchResult(it, version) }.let { Result.Success(it) }
        } catch (e: Exception) {
            // Any exception while opening or searching the index becomes a generic error that
            // wraps the cause.
            Result.Error(ApplicationError.Generic(e))
        }
    }

    /** Lucene-based search across the favourite, downloaded versions **/
    private suspend fun favoritesSearch(query: String, mode: SearchMode): Result<List<SearchResultItem>> {
        // Each entry is paired with its document id and its own id. The second value is then
        // passed to documentSearch as the version id.
        val pairs = documentsRepository.observeDocumentEntries().first()
            .map { LongPair(it.documentId, it.id) }
        val results = mutableListOf<SearchResultItem>()
        // The entries are searched one at a time. The first error ends the whole search, discards
        // earlier hits and leaves the search state unchanged.
        pairs.forEach { pair ->
            when (val result = documentSearch(query, mode, pair.first, pair.second)) {
                is Result.Success -> results.addAll(result.value)
                is Result.Error -> return Result.Error(result.error)
            }
        }
        // Hits from all versions are merged and sorted by score, highest first.
        if (results.size > 1) {
            results.sortWith(ResultScoreComparator())
        }
        // When no entries exist, this still publishes an empty result and returns success.
        searchState.value = SearchResult(
            query = query,
            versionIds = pairs,
            items = results,
            searchMode = mode,
            searchScope = SearchScope.FAVORITES
        )
        return Result.Success(results)
    }

    private suspend fun loadStopWordFile(): Result<Unit> {
        // The file is copied from assets only when it is missing, so later calls only check that
        // it exists. The copy runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val file = StoragePaths.getStopWordsFile(applicationContext)
            if (!file.exists()) {
                try {
                    applicationContext.assets.open("german_stop.txt").use { input ->
                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                        }
                    }
                    Result.Success(Unit)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val error = ApplicationError.Generic(e)
                    Result.Error(error)
                }
            } else {
                Result.Success(Unit)
            }
        }
    }

    private fun wrapQuery(query: String, mode: SearchMode) = when (mode) {
        // Character mode wraps the query in angle brackets, so abc becomes <abc>. Smart mode sends
        // the query unchanged. Local and server searches use the same wrapping.
        SearchMode.CHARACTER -> "<${query}>"
        SearchMode.SMART -> query
    }

    /** Server-side search across all versions of the library **/
    private suspend fun librarySearch(
        query: String,
        mode: SearchMode
    ): Result<List<SearchResultItem>> {
        // Versions are keyed by version id. The keys form the request list, and the same map is
        // used to link each response entry back to its version.
        val versions = versionsDao.getAllVersions().first()
            .associateBy(VersionEntity::versionId)
        val searchRequest = SearchRequestDTO(
            query = wrapQuery(query = query, mode = mode),
            versions = versions.keys.toList(),
            sortPublications = SortPublications.NONE,
            sortResult = SortResult.BY_RELEVANCE
        )
        val response = when (val result = searchApi.search(searchRequest)) {
            is Result.Success -> result.value
            is Result.Error -> return Result.Error(result.error)
        }
        // An entry is dropped when its version id is null or does not match a stored version. A
        // missing entries list gives an empty success.
        return response.entries.orEmpty().mapNotNull {
            val versionId = it.versionId ?: return@mapNotNull null
            val version = versions[versionId.toLong()] ?: return@mapNotNull null
            toSearchResultFromResponse(it, version)
        }.also { list ->
            searchState.value = SearchResult(
                query = query,
                versionIds = list.map { LongPair(it.documentId, it.versionId) }.distinct(),
                items = list,
                searchMode = mode,
                searchScope = SearchScope.LIBRARY
            )
        }.let { Result.Success(it) }
    }

    private suspend fun saveToHistory(query: String) {
        val remoteKeys = searchHistoryDao.getListings().first()
        // When the query is already in the history, only its timestamp is refreshed. The row count
        // does not grow, so no trimming is needed on this path.
        val new = remoteKeys.firstOrNull { it.query == query }
        if (new != null) searchHistoryDao.updateListings(
            new.copy(timestamp = System.currentTimeMillis()).let { arrayOf(it) }
        )
        else {
            searchHistoryDao.insertListings(
                SearchHistoryEntity(
                    query = query,
                    timestamp = System.currentTimeMillis()
                ).let { arrayOf(it) }
            )
            // Trimming runs only after an insert, because only an insert can push the history over
            // its limit.
            trimHistory()
        }
    }

    private suspend fun trimHistory() {
        val remoteKeys = searchHistoryDao.getListings().first().sortedByDescending { it.timestamp }
        val maxSize = 20
        // At most the 20 newest entries are kept. Anything from the 21st entry onward is deleted.
        if (remoteKeys.size <= maxSize) return
        // Entries are sorted newest first, so this slice holds the oldest ones. With 21 entries it
        // is index 20 alone, which is the single oldest entry.
        val elements = remoteKeys.subList(maxSize, remoteKeys.size)
        searchHistoryDao.deleteListings(elements.map { it.id }.toLongArray())
    }

    private class ResultScoreComparator: Comparator<SearchResultItem> {
        override fun compare(o1: SearchResultItem, o2: SearchResultItem): Int {
            // The arguments are swapped to give descending order, so scores 0.5 and 0.9 sort as
            // 0.9 first.
            return o2.score.compareTo(o1.score)
        }
    }

}
