package de.peltetro.lookup.ui.main.library

import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import app.annotations.data.AccountRepositoryImpl
import app.annotations.data.ActivationCodesRepositoryImpl
import app.annotations.data.AnnotationsRepositoryImpl
import app.annotations.data.ApiTokensRepositoryImpl
import app.annotations.data.AppStateRepositoryImpl
import app.annotations.data.CategoryRepositoryImpl
import app.annotations.data.ClientStateRepositoryImpl
import app.annotations.data.DocumentFilesRepositoryImpl
import app.annotations.data.DocumentsRepositoryImpl
import app.annotations.data.LegalDocumentsRepositoryImpl
import app.annotations.data.NewsRepositoryImpl
import app.annotations.data.RegistrationRepositoryImpl
import app.annotations.data.SocialNetworksRepositoryImpl
import app.annotations.data.UserPreferencesRepositoryImpl
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.TranslationRepository
import app.di.ApiProvider
import app.di.GraphProvider
import app.di.StoreModule
import app.listener.ApiErrorDispatcher
import app.sync.SyncLibraryUseCase
import auth2.AuthorizationManager
import de.peltetro.lookup.data.source.local.AppDatabase
import de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel
import de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsViewModel
import de.peltetro.lookup.ui.main.library.filter.LibraryFiltersViewModel
import de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterViewModel
import de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.robolectric.RuntimeEnvironment
import stubs.server.ContentServer

/**
 * The app's repositories wired as the application component wires them, against the stand-in
 * server on a free port, and the library's view models over them.
 */
class LibraryKit {
    val server = ContentServer(0).start()
    val context = RuntimeEnvironment.getApplication().also {
        // A device has an id; Robolectric's has none until one is set.
        android.provider.Settings.Secure.putString(it.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "library0device01")
    }
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val json = JsonSerializer()
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val stores = StoreModule()
    private val appState = stores.provideAppState(context)
    private val userPrefs = stores.provideUserPrefs(context)
    private val apiTokens = stores.provideApiTokensState(context)
    private val readerState = stores.provideReaderState(context)
    private val errors = ApiErrorDispatcher()
    val credentials = ApiTokensRepositoryImpl(context, apiTokens)
    private lateinit var translation: TranslationRepository
    private val module = GraphProvider(server.root)
    private val graph = module.graphWithRemote(module.remoteSource(AuthorizationManager({ translation }, credentials)), json, errors)
    private val apis = ApiProvider()
    val settings: app.annotations.domain.SettingsDao = UserPreferencesRepositoryImpl(userPrefs)
    val downloads = DocumentFilesRepositoryImpl(context, apis.versionApi(graph), db, json, credentials, scope)
    private lateinit var preferences: PreferencesRepository
    private lateinit var installations: InstallationRepository
    val documents = DocumentsRepositoryImpl(apis.libraryApi(graph), apis.versionApi(graph), db, downloads, { preferences }, settings, { installations })
    val account = AccountRepositoryImpl(context, apis.authApi(graph), apis.accountApi(graph), readerState, db, credentials, documents, errors, scope)
    val annotations = AnnotationsRepositoryImpl(db, userPrefs, stores.provideAnnotationsState(context), apis.annotationApi(graph), downloads, account, context, json)
    val categories = CategoryRepositoryImpl(db, settings)

    init {
        preferences = AppStateRepositoryImpl(appState, account, annotations)
        installations = ActivationCodesRepositoryImpl(apis.documentApi(graph), apis.pakApi(graph), apis.libraryApi(graph), db, account)
        translation = RegistrationRepositoryImpl(context, apis.syncApi(graph), apis.libraryApi(graph), apiTokens, db, preferences, installations, credentials)
    }

    val sync = SyncLibraryUseCase(scope, documents, installations, translation, account)

    fun libraryViewModel() = LibraryViewModel(
        documents, downloads, categories, settings,
        LegalDocumentsRepositoryImpl(context, apis.configApi(graph), preferences),
        ClientStateRepositoryImpl(categories, preferences, account, db, apis.clientStateApi(graph)),
        annotations, NewsRepositoryImpl(context, db, apis.newsfeedApi(graph), preferences), sync, translation, preferences,
        SocialNetworksRepositoryImpl(db, apis.userProviderApi(graph), preferences, readerState, ""), account,
    )

    fun filtersViewModel() = LibraryFiltersViewModel(settings)
    fun categoriesFilterViewModel() = LibraryCategoriesFilterViewModel(settings, categories)
    fun downloadsViewModel() = LibraryDownloadsViewModel(downloads)
    fun versionsViewModel(documentId: Long, versionId: Long) =
        DocumentVersionsListViewModel(documents, downloads, args(documentId, versionId))
    fun detailsViewModel(documentId: Long, versionId: Long) =
        PublicationDetailsViewModel(documents, downloads, args(documentId, versionId))
    fun tocViewModel(documentId: Long, versionId: Long) = TableOfContentViewModel(documents, args(documentId, versionId))

    /** The route's arguments as the navigation graph hands them over (Long, as its builders declare). */
    private fun args(documentId: Long, versionId: Long) =
        SavedStateHandle(mapOf("document_id" to documentId, "version_id" to versionId))

    fun stop() = server.stop()
}
