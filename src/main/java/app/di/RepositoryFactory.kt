/*
 * Maps every domain interface to an implementation in app.annotations.data, one method per
 * binding, each passing its arguments straight to a constructor. The factory holds no state, so
 * each call returns a new object, and sharing one instance is up to the caller. The bindings
 * depend on each other: AccountRepository needs DocumentsRepository, PreferencesRepository needs
 * AccountRepository and DocumentStore, and DocumentsRepository receives PreferencesRepository and
 * InstallationRepository only as dagger Lazy handles, which closes that loop without building
 * either first. CredentialStore and SettingsDao need nothing but DataStores, so they can be built
 * first and handed to the rest.
 */
package app.di

import android.content.Context
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.datastore.core.DataStore
import api.auth.AnnotationApi
import api.auth.AuthApi
import api.auth.ClientStateApi
import api.auth.ConfigApi
import api.auth.GooglePlayApi
import api.auth.InstallationApi
import api.auth.LibraryApi
import api.auth.LicenseApi
import api.auth.MediaApi
import api.auth.NewsfeedApi
import api.auth.PakApi
import api.auth.PrintShopApi
import api.auth.ReaderApi
import api.auth.SearchApi
import api.auth.StatisticsApi
import api.auth.UserProviderApi
import api.auth.VersionApi
import app.annotations.data.AccountRepositoryImpl
import app.annotations.data.ActivationCodesRepositoryImpl
import app.annotations.data.AnnotationsRepositoryImpl
import app.annotations.data.ApiTokensRepositoryImpl
import app.annotations.data.AppStateRepositoryImpl
import app.annotations.data.BillingManager
import app.annotations.data.CategoryRepositoryImpl
import app.annotations.data.ClientStateRepositoryImpl
import app.annotations.data.DeepLinksRepositoryImpl
import app.annotations.data.DocumentFilesRepositoryImpl
import app.annotations.data.MigrationRepositoryImpl
import app.annotations.data.DocumentsRepositoryImpl
import app.annotations.data.LegalDocumentsRepositoryImpl
import app.annotations.data.MediaLibraryRepositoryImpl
import app.annotations.data.NewsRepositoryImpl
import app.annotations.data.PrintShopRepositoryImpl
import app.annotations.data.PurchasesRepositoryImpl
import app.annotations.data.ReaderBackNavigationRepositoryImpl
import app.annotations.data.RegistrationRepositoryImpl
import app.annotations.data.SearchRepositoryImpl
import app.annotations.data.SocialNetworksRepositoryImpl
import app.annotations.data.StatisticsRepositoryImpl
import app.annotations.data.UserPreferencesRepositoryImpl
import app.annotations.domain.AccountRepository
import app.annotations.domain.ConnectionMonitor
import app.annotations.domain.CredentialStore
import app.annotations.domain.DeepLinkHandler
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import app.annotations.domain.InstallationRepository
import app.annotations.domain.LegalRepository
import app.annotations.domain.LibraryRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ProfileRepository
import app.annotations.domain.ProgressRepository
import app.annotations.domain.ReadingRepository
import app.annotations.domain.ReferenceRepository
import app.annotations.domain.ReportRepository
import app.annotations.domain.ReviewRepository
import app.annotations.domain.SelectionStore
import app.annotations.domain.SettingsDao
import app.annotations.domain.StorageRepository
import app.annotations.domain.SubscriptionRepository
import app.annotations.domain.TranslationRepository
import app.listener.ApiErrorDispatcher
import app.settings.AnnotationsSyncState
import app.settings.ApiTokens
import app.settings.AppState
import app.settings.ReaderAccountState
import app.settings.UserPreferences
import app.sync.SyncLibraryUseCase
import dagger.Lazy
import de.peltetro.lookup.data.source.local.AppDatabase
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Binds each domain repository to its implementation in app.annotations.data. The Provide*
 * classes call these with the dependencies the component resolved, in constructor order.
 */
class RepositoryFactory {
    /**
     * Takes DocumentsRepository directly, so that repository must exist first; the way back from
     * here to DocumentsRepository is what the Lazy handles in documentsRepository() defer.
     */
    fun accountRepository(
        context: Context, authApi: AuthApi, accountApi: ReaderApi,
        readerAccountDataStore: DataStore<ReaderAccountState>, database: AppDatabase,
        credentialStore: CredentialStore, documentsRepository: DocumentsRepository,
        apiErrorDispatcher: ApiErrorDispatcher, coroutineScope: CoroutineScope,
    ): AccountRepository = AccountRepositoryImpl(
        context, authApi, accountApi, readerAccountDataStore, database, credentialStore,
        documentsRepository, apiErrorDispatcher, coroutineScope,
    )

    /**
     * CredentialStore is backed by ApiTokensRepositoryImpl over the ApiTokens DataStore and needs
     * nothing else from this factory, so downloadRepository(), progressRepository(),
     * subscriptionRepository() and translationRepository() can count on it being ready.
     */
    fun credentialStore(context: Context, apiTokensDataStore: DataStore<ApiTokens>): CredentialStore =
        ApiTokensRepositoryImpl(context, apiTokensDataStore)

    /**
     * ReviewRepository is bound to PurchasesRepositoryImpl, which takes the billing manager and
     * the Google Play API as well as a finished PreferencesRepository, so preferencesRepository()
     * has to run first.
     */
    fun reviewRepository(
        googleBillingManager: BillingManager, googlePlayApi: GooglePlayApi,
        preferencesRepository: PreferencesRepository, context: Context, coroutineScope: CoroutineScope,
    ): ReviewRepository = PurchasesRepositoryImpl(
        googleBillingManager, googlePlayApi, preferencesRepository, context, coroutineScope,
    )

    /**
     * MigrationRepositoryImpl copies an old installation's data (its H2 store and properties in
     * the external files) into this store on the first start after the update. No legacy login
     * provider is known here, so the reader's login is shown unless a social network signed in.
     */
    fun connectionMonitor(
        context: Context, database: AppDatabase, readerAccountDataStore: DataStore<ReaderAccountState>,
        apiTokensDataStore: DataStore<ApiTokens>, userPrefsDataStore: DataStore<UserPreferences>,
        jsonSerializer: JsonSerializer,
    ): ConnectionMonitor = MigrationRepositoryImpl(
        context, false, database, readerAccountDataStore, apiTokensDataStore, userPrefsDataStore, jsonSerializer.json,
    )

    /**
     * DeepLinkHandler needs the SyncLibraryUseCase from SyncFactory besides four repositories, so
     * it is among the last bindings that can be built.
     */
    fun deepLinkHandler(
        documentsRepository: DocumentsRepository, downloadRepository: DownloadRepository,
        accountRepository: AccountRepository, documentStore: DocumentStore,
        syncLibraryUseCase: SyncLibraryUseCase,
    ): DeepLinkHandler = DeepLinksRepositoryImpl(
        documentsRepository, downloadRepository, accountRepository, documentStore, syncLibraryUseCase,
    )

    /**
     * Neither Lazy is resolved here, only on its first get(): PreferencesRepository and
     * InstallationRepository both depend on AccountRepository, which in turn needs this
     * repository, so passing them directly would make the graph circular.
     */
    fun documentsRepository(
        libraryApi: LibraryApi, versionApi: VersionApi, db: AppDatabase,
        downloadRepository: DownloadRepository, supplier: Lazy<PreferencesRepository>,
        settingsDao: SettingsDao, installationSupplier: Lazy<InstallationRepository>,
    ): DocumentsRepository = DocumentsRepositoryImpl(
        libraryApi, versionApi, db, downloadRepository, supplier, settingsDao, installationSupplier,
    )

    /**
     * DownloadRepository is bound to DocumentFilesRepositoryImpl, which receives the whole
     * JsonSerializer, while the migration binding above receives only its json instance.
     */
    fun downloadRepository(
        context: Context, versionApi: VersionApi, db: AppDatabase, jsonSerializer: JsonSerializer,
        credentialStore: CredentialStore, coroutineScope: CoroutineScope,
    ): DownloadRepository = DocumentFilesRepositoryImpl(
        context, versionApi, db, jsonSerializer, credentialStore, coroutineScope,
    )

    /**
     * InstallationRepository is bound to ActivationCodesRepositoryImpl; its AccountRepository
     * argument is one end of the loop that documentsRepository() defers with Lazy.
     */
    fun installationRepository(
        documentApi: LicenseApi, pakApi: PakApi, libraryApi: LibraryApi, database: AppDatabase,
        accountRepository: AccountRepository,
    ): InstallationRepository = ActivationCodesRepositoryImpl(
        documentApi, pakApi, libraryApi, database, accountRepository,
    )

    /**
     * LegalRepository reads through ConfigApi and needs a finished PreferencesRepository.
     */
    fun legalRepository(
        context: Context, configApi: ConfigApi, preferencesRepository: PreferencesRepository,
    ): LegalRepository = LegalDocumentsRepositoryImpl(context, configApi, preferencesRepository)

    /**
     * LibraryRepository is bound to SearchRepositoryImpl, which joins SearchApi with the document
     * and download repositories.
     */
    fun libraryRepository(
        context: Context, documentsRepository: DocumentsRepository,
        downloadRepository: DownloadRepository, db: AppDatabase, searchApi: SearchApi,
    ): LibraryRepository = SearchRepositoryImpl(context, documentsRepository, downloadRepository, db, searchApi)

    /**
     * PreferencesRepository is bound to AppStateRepositoryImpl over the AppState DataStore; it
     * needs both AccountRepository and DocumentStore, which places it after documentStore() in any
     * build order.
     */
    fun preferencesRepository(
        appDataStore: DataStore<AppState>, accountRepository: AccountRepository, documentStore: DocumentStore,
    ): PreferencesRepository = AppStateRepositoryImpl(appDataStore, accountRepository, documentStore)

    /**
     * ProfileRepository needs only PrintShopApi and so takes no part in the dependency loops.
     */
    fun profileRepository(printShopApi: PrintShopApi): ProfileRepository = PrintShopRepositoryImpl(printShopApi)

    /**
     * ProgressRepository is bound to StatisticsRepositoryImpl, which also receives the
     * CredentialStore.
     */
    fun progressRepository(
        context: Context, db: AppDatabase, statisticsApi: StatisticsApi, credentialStore: CredentialStore,
    ): ProgressRepository = StatisticsRepositoryImpl(context, db, statisticsApi, credentialStore)

    /**
     * ReadingRepository is bound to CategoryRepositoryImpl over the database and the SettingsDao
     * from settingsDao().
     */
    fun readingRepository(database: AppDatabase, settingsDao: SettingsDao): ReadingRepository =
        CategoryRepositoryImpl(database, settingsDao)

    /**
     * ReferenceRepository is bound to SocialNetworksRepositoryImpl; its last argument is a fixed
     * literal, not read from a resource or a store.
     */
    fun referenceRepository(
        db: AppDatabase, userProviderApi: UserProviderApi, preferencesRepository: PreferencesRepository,
        readerAccountDataStore: DataStore<ReaderAccountState>,
    ): ReferenceRepository = SocialNetworksRepositoryImpl(
        db, userProviderApi, preferencesRepository, readerAccountDataStore,
        // the same OAuth key that the sign-in view models send with the user information request
        "abWU3WO97JP4Rr8B-sL3FOl4A81",
    )

    /**
     * ReportRepository is bound to ClientStateRepositoryImpl and needs ReadingRepository,
     * PreferencesRepository and AccountRepository, so it comes after all three.
     */
    fun reportRepository(
        readingRepository: ReadingRepository, preferencesRepository: PreferencesRepository,
        accountRepository: AccountRepository, db: AppDatabase, clientStateApi: ClientStateApi,
    ): ReportRepository = ClientStateRepositoryImpl(
        readingRepository, preferencesRepository, accountRepository, db, clientStateApi,
    )

    /**
     * SelectionStore is bound to ReaderBackNavigationRepositoryImpl and needs only a coroutine
     * scope.
     */
    fun selectionStore(coroutineScope: CoroutineScope): SelectionStore =
        ReaderBackNavigationRepositoryImpl(coroutineScope)

    /**
     * SettingsDao is bound to UserPreferencesRepositoryImpl over the UserPreferences DataStore,
     * the same store that documentStore() receives directly.
     */
    fun settingsDao(userDataStore: DataStore<UserPreferences>): SettingsDao =
        UserPreferencesRepositoryImpl(userDataStore)

    /**
     * StorageRepository is bound to NewsRepositoryImpl, which reads the NewsfeedApi.
     */
    fun storageRepository(
        context: Context, database: AppDatabase, newsfeedApi: NewsfeedApi,
        preferencesRepository: PreferencesRepository,
    ): StorageRepository = NewsRepositoryImpl(context, database, newsfeedApi, preferencesRepository)

    /**
     * The server root is read again from api_base_url, the resource GraphProvider uses, so both
     * see the same root; only the database's downloadsDao() is passed on, not the whole database.
     */
    fun subscriptionRepository(
        mediaApi: MediaApi, db: AppDatabase, context: Context, credentialStore: CredentialStore,
        translationRepository: TranslationRepository, coroutineScope: CoroutineScope,
    ): SubscriptionRepository = MediaLibraryRepositoryImpl(
        mediaApi, context.getString(R.string.api_base_url), db.downloadsDao(), context, credentialStore,
        translationRepository, coroutineScope,
    )

    /**
     * DocumentStore is bound to AnnotationsRepositoryImpl, which takes both the UserPreferences
     * and the AnnotationsSyncState DataStores together with AnnotationApi.
     */
    fun documentStore(
        database: AppDatabase, userPrefsDataStore: DataStore<UserPreferences>,
        annotationsDataStore: DataStore<AnnotationsSyncState>, annotationApi: AnnotationApi,
        downloadRepository: DownloadRepository, accountRepository: AccountRepository, context: Context,
        jsonSerializer: JsonSerializer,
    ): DocumentStore = AnnotationsRepositoryImpl(
        database, userPrefsDataStore, annotationsDataStore, annotationApi, downloadRepository,
        accountRepository, context, jsonSerializer,
    )

    /**
     * TranslationRepository is bound to RegistrationRepositoryImpl over InstallationApi; it gets
     * the ApiTokens DataStore as well as the CredentialStore, and it needs InstallationRepository,
     * so it follows installationRepository().
     */
    fun translationRepository(
        context: Context, syncApi: InstallationApi, libraryApi: LibraryApi,
        apiTokenDataStore: DataStore<ApiTokens>, db: AppDatabase,
        preferencesRepository: PreferencesRepository, installationRepository: InstallationRepository,
        credentialStore: CredentialStore,
    ): TranslationRepository = RegistrationRepositoryImpl(
        context, syncApi, libraryApi, apiTokenDataStore, db, preferencesRepository,
        installationRepository, credentialStore,
    )
}
