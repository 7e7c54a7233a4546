/*
 * Keeps a local store of feed news in step with a remote feed. deleteFilesOfType pages the feed,
 * keeps only items whose version and category are owned locally, writes them to the database,
 * downloads and unzips content for new or changed items, and removes items no longer in the feed.
 * A state flow reports whether a sync is running. The database-backed news flow serves readers,
 * and the remaining methods read or mark single entries.
 */
package app.annotations.data

import android.content.Context
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.StorageRepository
import app.annotations.domain.SyncState
import de.peltetro.lookup.data.source.local.AppDatabase
import app.entity.NewsEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.remote.dto.NewsDTO as NewsDto
import app.annotation.News2
import kotlinx.coroutines.flow.Flow
import api.auth.NewsfeedApi
import annotations.converters.StoragePaths
import annotations.converters.ZipExtractor
import annotations.converters.processConcurrently
import result2.Result
import result2.toUnitResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class NewsRepositoryImpl(
    private val context: Context,
    database: AppDatabase,
    private val newsfeedApi: NewsfeedApi,
    private val appStateRepository: PreferencesRepository
) : StorageRepository {

    private val newsDao = database.fileDao()
    private val versionsDao = database.versionsDao()
    private val categoriesDao = database.categoriesDao()

    /**
     * Starts idle; deleteFilesOfType sets it to in progress and back to idle before each of its
     * two returns.
     */
    private val appState = MutableStateFlow(SyncState(inProgress = false))
    override fun observeStorage(): StateFlow<SyncState> = appState

    override suspend fun updateStorage(state: SyncState) {
        appState.value = state
    }

    override suspend fun deleteFilesOfType(type: Int): Result<Unit> {
        updateStorage(SyncState(inProgress = true))
        // The type argument is used as the number of news items to collect, fetched ten per page.
        val newsListResult = loadNewsList(itemsPerPage = 10, newslistSize = type)
        if (newsListResult !is Result.Success) {
            updateStorage(SyncState(inProgress = false))
            return newsListResult.toUnitResult()
        }
        val newsList = newsListResult.value
        // ids of news whose local content is missing or outdated
        val updateList: MutableList<Long> = mutableListOf()
        val newsEntries = newsList.map {
            val old = newsDao.getFile(it.id)
            // True when there is no stored row, when the timestamp differs from the feed's
            // modification, or when a stored flag was not yet cleared by deleteFile; an unchanged
            // entry already marked read stays false.
            val isNew = (old != null && old.isNew) || old == null || (old.timestamp != it.modification)
            // Only missing or changed entries need new content; a stored true isNew flag alone
            // does not trigger a new download.
            if (old == null || old.timestamp != it.modification) {
                updateList.add(it.id)
            }
            NewsEntity.fromDto(it, isNew)
        }

        // Rows are written before any download, so a failed download still leaves the entry in the
        // database.
        newsDao.insertFiles(newsEntries.toTypedArray())

        newsEntries.processConcurrently {
            val newsDir = StoragePaths.getNewsFile(context, it.id)

            // Outdated content is deleted only when index.html is present, so the next check sees
            // it missing and downloads it again.
            if (it.id in updateList && getLocalFile(it.id).exists()) {
                newsDir.deleteRecursively()
            }

            // index.html marks content as present; a directory without it is downloaded again.
            if (getLocalFile(it.id).exists()) {
                return@processConcurrently
            }

            // A failed download skips the entry; since index.html is still missing, the next sync
            // tries again.
            val fileResult = newsfeedApi.downloadNews(it.id)
            if (fileResult is Result.Success) {
                try {
                    val body = fileResult.value
                    val destFile = File(newsDir, "${it.id}.zip")

                    if (!newsDir.exists()) {
                        newsDir.mkdirs()
                    }
                    body.byteStream().use { inputStream ->
                        FileOutputStream(destFile).use { fileOut ->
                            inputStream.copyTo(fileOut)
                        }
                    }
                    // The archive is extracted into the news directory and then removed, and
                    // getLocalFile looks for index.html at the top of that directory.
                    ZipExtractor.unzip(destFile, newsDir.path)
                    destFile.delete()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // remove local news that are no longer part of the feed
        observeFiles().first()
            .filter { localNews -> newsEntries.none { entry -> entry.id == localNews.id } }
            .also { deleteList ->
                newsDao.deleteFiles(deleteList.map { it.id }.toLongArray())
                // Database rows are removed first, then each stale entry's content directory.
                deleteList.forEach {
                    val fileDir = StoragePaths.getNewsFile(context, it.id)
                    if (fileDir.exists()) {
                        fileDir.deleteRecursively()
                    }
                }
            }
        // Runs after every sync that got a feed, whether or not anything changed.
        appStateRepository.setNotificationsEnabled(true)
        updateStorage(SyncState(inProgress = false))
        return newsListResult.toUnitResult()
    }

    /**
     * Each emission of the database rows is mapped to News2; the sync reads a single snapshot of
     * this flow through first().
     */
    private val newsFlow = newsDao.getFiles().map { list -> list.map { it.toDto() } }
    override fun observeFiles(): Flow<List<News2>> = newsFlow

    /**
     * Nothing is deleted: the row is rewritten with isNew cleared, and unknown ids are ignored.
     */
    override suspend fun deleteFile(id: Long) {
        val news = newsDao.getFile(id)
        if (news != null) {
            newsDao.insertFiles(arrayOf(news.copy(isNew = false)))
        }
    }

    override suspend fun getFile(id: Long): News2? = newsDao.getFile(id)?.toDto()

    override fun getLocalFile(id: Long): File = File(StoragePaths.getNewsFile(context, id), "index.html")

    private suspend fun isCategoryOwned(name: String): Boolean {
        val ids = categoriesDao.findIdsByName(name)
        return ids.isNotEmpty()
    }

    /**
     * Available when its version, if any, is owned and its category, if any, matches at least one
     * stored category name.
     */
    private suspend fun isNewsAvailable(news: NewsDto): Boolean {
        if (news.version != null && !isVersionOwned(news.version)) {
            return false
        }
        val category = news.category ?: return true
        return isCategoryOwned(category)
    }

    private suspend fun isVersionOwned(versionId: Long): Boolean {
        // Only the first emission is read; a missing version counts as not owned.
        val version = versionsDao.getLatestVersion(versionId).first()
        return version != null && version.own
    }

    // pages through the feed until enough available news are collected or the feed runs out
    private suspend fun loadNewsList(
        page: Int = 0,
        itemsPerPage: Int,
        newslistSize: Int,
        accumulator: List<NewsDto> = emptyList()
    ): Result<List<NewsDto>> {
        // A failed page is returned as is, discarding items already collected.
        val newsfeedResult = newsfeedApi.getNewsfeed(page = page, itemsPerPage = itemsPerPage)
        if (newsfeedResult !is Result.Success) return newsfeedResult
        val filteredNewsList = newsfeedResult.value.filter { isNewsAvailable(it) }
        val newsList = accumulator + filteredNewsList
        val result = if (newsList.size > newslistSize) newsList.subList(0, newslistSize) else newsList
        // Example with newslistSize 25 and itemsPerPage 10: page 0 gives 8 available items, page 1
        // brings the total to 17, page 2 brings it to 27, which is trimmed to 25 and returned. A
        // raw page shorter than 10, counted before filtering, also ends the paging.
        return if (result.size >= newslistSize || newsfeedResult.value.size < itemsPerPage) {
            Result.Success(result)
        } else {
            loadNewsList(
                page = page + 1,
                itemsPerPage = itemsPerPage,
                newslistSize = newslistSize,
                accumulator = result
            )
        }
    }
}
