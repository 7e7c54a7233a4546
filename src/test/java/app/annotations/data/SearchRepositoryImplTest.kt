package app.annotations.data

import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.settings.SearchMode
import app.settings.SearchScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result2.Result

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryImplTest {
    private val server = LibraryServer()
    private val repository = SearchRepositoryImpl(
        RuntimeEnvironment.getApplication(), answering<DocumentsRepository>(), answering<DownloadRepository>(),
        server.db, server.searchApi
    )

    @Test
    fun librarySearchAsksTheServerAndKeepsTheQueryInHistory() = runBlocking {
        server.storeVersion()
        server.routes["mobile/api/v1/search"] = """{"entries":[
            {"bestFragment":"die Frist","pageNumber":4,"resultsCount":2,"score":0.5,"versionId":5,"offsets":[{"position":4,"lenght":5}]},
            {"bestFragment":"elsewhere","versionId":77}]}""".toByteArray()

        val found = repository.search("Frist", SearchMode.SMART, SearchScope.LIBRARY, null, null) as Result.Success

        val item = found.value.single()
        assertEquals(listOf(4 to 5), item.offsets.map { it.position to it.length })
        assertEquals(Triple(3L, 5L, "26"), Triple(item.documentId, item.versionId, item.shortEditionName))
        assertEquals(found.value, repository.observeState().first()?.items)
        assertEquals(listOf("Frist"), repository.observeItems().first().map { it.query })
    }
}
