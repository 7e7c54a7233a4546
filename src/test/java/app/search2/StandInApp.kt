package app.search2

import android.content.Context
import androidx.room.Room
import annotation.request.RegisterInstallationRequestBody
import annotation.request.VersionTokenRequestBody
import app.annotations.data.AppStateRepositoryImpl
import app.annotations.data.DocumentFilesRepositoryImpl
import app.annotations.data.DocumentsRepositoryImpl
import app.annotations.data.SearchRepositoryImpl
import app.annotations.data.UserPreferencesRepositoryImpl
import app.annotations.data.answering
import app.annotations.data.fileStore
import app.annotations.data.stub
import app.annotations.data.syncingAccount
import app.annotations.domain.CredentialStore
import app.annotations.domain.DocumentStore
import app.annotations.domain.InstallationRepository
import app.annotations.domain.SettingsDao
import app.annotations.domain.TranslationRepository
import app.di.ApiProvider
import app.di.GraphProvider
import app.listener.ApiErrorDispatcher
import app.remote.dto.DocumentFormat
import app.serializers.ProfileSerializer
import app.serializers.SessionSerializer
import auth2.AuthorizationManager
import dagger.Lazy
import de.peltetro.lookup.data.source.local.AppDatabase
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOf
import org.robolectric.RuntimeEnvironment
import result2.Result
import stubs.server.ContentServer

/**
 * The app's repositories over an in-memory database and the stand-in content server, as one
 * registered device (trial version tokens, as the server grants them).
 */
class StandInApp : CredentialStore, TranslationRepository {
    val server = ContentServer(0).start()
    val context: Context = RuntimeEnvironment.getApplication()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    val apis = ApiProvider()
    private val module = GraphProvider(server.root)
    private val plain = module.graph(JsonSerializer(), ApiErrorDispatcher())
    val graph = module.graphWithRemote(module.remoteSource(AuthorizationManager({ this }, this)), JsonSerializer(), ApiErrorDispatcher())
    val settings: SettingsDao = UserPreferencesRepositoryImpl(fileStore(SessionSerializer))
    val appState = AppStateRepositoryImpl(fileStore(ProfileSerializer), syncingAccount(), stub<DocumentStore> { _, _ -> null })
    val installations = answering<InstallationRepository>(
        "observeAllInstallations" to flowOf(emptyList<Any>()),
        "observeInstallations" to flowOf(emptyList<Any>()),
        "observeHasInstallation" to flowOf(false),
        "refreshInstallation" to Result.Success(Unit),
    )
    val files = DocumentFilesRepositoryImpl(context, apis.versionApi(graph), db, JsonSerializer(), this, scope)
    val documents = DocumentsRepositoryImpl(apis.libraryApi(graph), apis.versionApi(graph), db, files, Lazy { appState }, settings, Lazy { installations })
    val search = SearchRepositoryImpl(context, documents, files, db, apis.searchApi(graph))

    /** Syncs the library from the server and downloads a version (1/11: three pages, 2/21: two). */
    suspend fun download(documentId: Long, versionId: Long) {
        documents.syncDocuments()
        files.downloadPages(scope, documentId, versionId)
    }

    /** The database stays open: view-model work may still read it while the next test starts. */
    fun stop() {
        scope.cancel()
        server.stop()
    }

    private var token: String? = null
    private val versionTokens = mutableMapOf<Long, String>()
    override suspend fun getAccessToken() = token
    override suspend fun getRefreshToken() = "device-1"
    override suspend fun saveAccessToken(accessToken: String) { token = accessToken }
    override suspend fun getCurrentLanguage(): Result<String> =
        when (val r = apis.syncApi(plain).registerInstallation(
            RegisterInstallationRequestBody("app.test", "device-1", "ANDROID", "Test phone", "phone", "android 15")
        )) {
            is Result.Success -> Result.Success(r.value.token).also { token = it.value }
            is Result.Error -> Result.Error(r.error)
        }
    override suspend fun fetchTranslation(id: Long): Result<String> =
        when (val r = apis.libraryApi(graph).getVersionToken(VersionTokenRequestBody(id, true, emptyList(), listOf(DocumentFormat.PDF), false))) {
            is Result.Success -> Result.Success(r.value.token).also { versionTokens[id] = it.value }
            is Result.Error -> Result.Error(r.error)
        }
    override fun getCachedTranslation(id: Long) = versionTokens[id]
    override fun clearTranslations() = versionTokens.clear()
    override suspend fun setTargetLanguage(language: String) = Result.Success(Unit)
}
