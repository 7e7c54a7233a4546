/*
 * Tests the legal-texts, news and statistics repositories with hand-written API objects instead of
 * HTTP, a real in-memory database closed after each test, and an AppStateRepositoryImpl on a
 * temporary DataStore. Each test builds its repository around its API object and calls the method
 * that fetches or sends. It then checks the returned Result, local files, database rows and
 * app-state flags such as isNewsLoaded.
 */
package app.annotations.data

import android.content.Context
import android.util.Base64
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import annotations.converters.StreamWrapper
import api.auth.ConfigApi
import api.auth.NewsfeedApi
import api.auth.StatisticsApi
import app.annotations.domain.CredentialStore
import app.api.ApplicationError
import app.annotations.domain.DocumentStore
import app.annotations.domain.LegalRepository.LegalDocumentType
import app.remote.dto.LegalDocumentsConfigDTO
import app.remote.dto.LegalDocumentsConfigDTO.LanguageDTO
import app.remote.dto.NewsDTO
import app.remote.dto.StatisticsDTO
import app.serializers.ProfileSerializer
import auth2.RequestTag
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result2.Result

@RunWith(RobolectricTestRunner::class)
class ServerRepositoriesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * The news test reads isNewsLoaded from this shared state after the fetch.
     */
    private val appState = AppStateRepositoryImpl(fileStore(ProfileSerializer), syncingAccount(), stub<DocumentStore> { _, _ -> null })

    @After
    fun close() = db.close()

    @Test
    fun legalTextsAreDownloadedAndShownInTheDefaultLanguageWhenTheAskedOneIsMissing() = runBlocking {
        // Config version 3 with default language de, one URL for it and no further entries.
        val api = object : ConfigApi {
            override suspend fun getConfig(bid: String) = Result.Success(
                LegalDocumentsConfigDTO("3", "de", listOf(LanguageDTO("de", "https://legal.test/dse")), emptyList())
            )

            // fetchUrl echoes the URL inside a paragraph, so the stored text shows which URL was
            // downloaded.
            override suspend fun fetchUrl(url: String): Result<ResponseBody> =
                Result.Success("<p>$url</p>".toResponseBody())
        }
        val legal = LegalDocumentsRepositoryImpl(context, api, appState)

        assertEquals(Result.Success(Unit), legal.refreshLegal())

        // Asking for en falls back to de, the only language, and returns the text stored for it.
        assertEquals("<p>https://legal.test/dse</p>", legal.getLegalText(LegalDocumentType.DataPrivacy, "en"))
        assertTrue(legal.isAccepted(LegalDocumentType.DataPrivacy))
        // The legal state carries the config version 3.
        assertEquals("3", legal.observeLegalState().first()?.version)
    }

    @Test
    fun newsAreFetchedUnpackedAndMarkedRead() = runBlocking {
        // A zip whose single entry is index.html; use finishes the zip before its bytes are taken.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("index.html")); it.write("<h1>News</h1>".toByteArray()) }
        }.toByteArray()
        val api = object : NewsfeedApi {
            override suspend fun getNewsfeed(page: Int, itemsPerPage: Int, requestTag: RequestTag) =
                // The second item needs a version nobody owns, so it is not shown.
                Result.Success(if (page == 0) listOf(NewsDTO(7, 1000, "Seven", null, null, null), NewsDTO(8, 1000, "Eight", null, 99, null)) else emptyList())

            override suspend fun downloadNews(newsId: Long, requestTag: RequestTag): Result<ResponseBody> =
                Result.Success(zip.toResponseBody())
        }
        val news = NewsRepositoryImpl(context, db, api, appState)

        // Here deleteFilesOfType runs the news fetch: it reads the feed, downloads and unpacks the
        // shown item, and returns Success.
        assertEquals(Result.Success(Unit), news.deleteFilesOfType(10))

        // Only news 7 is listed, and it is marked new.
        assertEquals(listOf(7L to true), news.observeFiles().first().map { it.id to it.isNew })
        // getLocalFile(7) is the unpacked index.html of that item.
        assertEquals("<h1>News</h1>", news.getLocalFile(7).readText())
        assertTrue(appState.observeSettings().first().isNewsLoaded)
        // Afterwards getFile still finds news 7, no longer marked new.
        news.deleteFile(7)
        assertFalse(news.getFile(7)!!.isNew)
    }

    @Test
    fun aFailedNewsFetchEndsTheSync() = runBlocking {
        val api = object : NewsfeedApi {
            // The first feed request fails; downloadNews throws, so reaching it would fail the
            // test.
            override suspend fun getNewsfeed(page: Int, itemsPerPage: Int, requestTag: RequestTag) =
                Result.Error(ApplicationError.NoInternetConnection)

            override suspend fun downloadNews(newsId: Long, requestTag: RequestTag): Result<ResponseBody> = error("no feed")
        }
        val news = NewsRepositoryImpl(context, db, api, appState)

        // The error is returned unchanged and storage no longer shows a fetch in progress.
        assertEquals(Result.Error(ApplicationError.NoInternetConnection), news.deleteFilesOfType(10))
        assertFalse(news.observeStorage().value.inProgress)
    }

    @Test
    fun statisticsAreSentWrappedAndThenDeleted() = runBlocking {
        val sent = mutableListOf<String>()
        val api = object : StatisticsApi {
            // Every sent statistic string is collected so it can be decoded below.
            override suspend fun sendStatistics(request: StatisticsDTO, requestTag: RequestTag): Result<ResponseBody> =
                Result.Success("".toResponseBody()).also { sent += request.statistic }
        }
        val tokens = object : CredentialStore {
            override suspend fun getAccessToken(): String? = null
            // device-1 is the value the payload is unwrapped with below.
            override suspend fun getRefreshToken() = "device-1"
            override suspend fun saveAccessToken(accessToken: String) {}
        }
        val statistics = StatisticsRepositoryImpl(context, db, api, tokens)
        // The progress call for version 11 gives the param2 of 3 and param3 of 40 checked below.
        statistics.setFavorite(11, false)
        statistics.updateProgress(11, 3, 40, true)

        // deleteAll sends the recorded statistics and then clears the stored rows.
        assertEquals(Result.Success(Unit), statistics.deleteAll())

        // The statistic is Base64 without line breaks; passing its bytes through
        // StreamWrapper.wrap with 2, device-1 and 0L yields the JSON text.
        val json = StreamWrapper.wrap(Base64.decode(sent.single(), Base64.NO_WRAP).inputStream(), 2, "device-1", 0L)
            .readBytes().decodeToString()
        // Type codes: 1 = open of a version, 4 = page of a trial, with page and seconds.
        assertTrue(json, json.contains(""""type":1,""") && json.contains(""""type":4,""") && json.contains(""""param2":"3","param3":"40""""))
        // The attachments table is empty once the send has succeeded.
        assertTrue(db.attachmentsDao().getAllAttachmentEntities().isEmpty())
    }
}
