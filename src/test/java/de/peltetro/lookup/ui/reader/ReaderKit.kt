package de.peltetro.lookup.ui.reader

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import app.annotations.data.AccountRepositoryImpl
import app.annotations.data.ActivationCodesRepositoryImpl
import app.annotations.data.AnnotationsRepositoryImpl
import app.annotations.data.ApiTokensRepositoryImpl
import app.annotations.data.AppStateRepositoryImpl
import app.annotations.data.DocumentFilesRepositoryImpl
import app.annotations.data.DocumentsRepositoryImpl
import app.annotations.data.MediaLibraryRepositoryImpl
import app.annotations.data.ReaderBackNavigationRepositoryImpl
import app.annotations.data.RegistrationRepositoryImpl
import app.annotations.data.SearchRepositoryImpl
import app.annotations.data.StatisticsRepositoryImpl
import app.annotations.data.UserPreferencesRepositoryImpl
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.SubscriptionRepository
import app.annotations.domain.TranslationRepository
import app.di.ApiProvider
import app.di.GraphProvider
import app.di.StoreModule
import app.listener.ApiErrorDispatcher
import auth2.AuthorizationManager
import dagger.Lazy
import de.peltetro.lookup.data.source.local.AppDatabase
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import result2.Result
import stubs.server.ContentServer

/**
 * The app's repositories as the component joins them, against the stand-in server on a free port.
 */
class ReaderKit {
    val server = ContentServer(0).start()
    val app: Application = RuntimeEnvironment.getApplication()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val stores = StoreModule()
    private val json = JsonSerializer()
    private val apis = ApiProvider()
    private val apiTokens = stores.provideApiTokensState(app)
    private val userPrefs = stores.provideUserPrefs(app)
    val credentials = ApiTokensRepositoryImpl(app, apiTokens)
    private lateinit var registration: TranslationRepository
    private val module = GraphProvider(server.root)
    private val graph = module.graphWithRemote(
        module.remoteSource(AuthorizationManager(Lazy { registration }, credentials)), json, ApiErrorDispatcher()
    )
    val downloads = DocumentFilesRepositoryImpl(app, apis.versionApi(graph), db, json, credentials, scope)
    val settings: app.annotations.domain.SettingsDao = UserPreferencesRepositoryImpl(userPrefs)
    private lateinit var preferences: PreferencesRepository
    private lateinit var installations: InstallationRepository
    val documents = DocumentsRepositoryImpl(
        apis.libraryApi(graph), apis.versionApi(graph), db, downloads, Lazy { preferences }, settings, Lazy { installations }
    )
    val account = AccountRepositoryImpl(
        app, apis.authApi(graph), apis.accountApi(graph), stores.provideReaderState(app), db, credentials,
        documents, ApiErrorDispatcher(), scope
    )
    val store = AnnotationsRepositoryImpl(
        db, userPrefs, stores.provideAnnotationsState(app), apis.annotationApi(graph), downloads, account, app, json
    )
    val selection = ReaderBackNavigationRepositoryImpl(scope)
    val statistics = StatisticsRepositoryImpl(app, db, apis.statisticsApi(graph), credentials)
    val search = SearchRepositoryImpl(app, documents, downloads, db, apis.searchApi(graph))
    lateinit var subscriptions: SubscriptionRepository

    init {
        // A device has an Android id; the app keys its registration with it
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        preferences = AppStateRepositoryImpl(stores.provideAppState(app), account, store)
        installations = ActivationCodesRepositoryImpl(
            apis.documentApi(graph), apis.pakApi(graph), apis.libraryApi(graph), db, account
        )
        registration = RegistrationRepositoryImpl(
            app, apis.syncApi(graph), apis.libraryApi(graph), apiTokens, db, preferences, installations, credentials
        )
        subscriptions = MediaLibraryRepositoryImpl(apis.mediaApi(graph), server.root, db.downloadsDao(), app, credentials, registration, scope)
    }

    val installationRepository get() = installations
    val preferencesRepository get() = preferences

    /** Syncs the library and downloads [versionId] of [documentId], as the library screen's download does. */
    fun download(documentId: Long, versionId: Long) = runBlocking {
        db.annotationsDao().addPersonalFolder() // the folder a new database starts with
        documents.syncDocuments().let { check(it is Result.Success) { "sync: $it" } }
        downloads.downloadPages(scope, documentId, versionId)
    }

    fun reader(documentId: Long, versionId: Long, currentPage: Int? = null, searchNavigation: Boolean = false) =
        ReaderViewModel(
            documents, downloads, store, settings, account, preferences, search, selection, subscriptions,
            statistics, installations,
            SavedStateHandle(mapOf("document_id" to documentId, "version_id" to versionId, "currentPage" to currentPage,
                "searchResultsNavigation" to searchNavigation)),
            app,
        )

    /** Runs the main looper until [done] holds (the view model's work resumes on it). */
    fun <T> awaitMain(timeoutMs: Long = 10_000, done: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun close() {
        server.stop()
        db.close()
    }
}
