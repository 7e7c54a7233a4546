/*
 * Builds the application's object graph by hand, in the shape hilt-android expects.
 * AppComponentImpl holds one DoubleCheck provider per application-wide binding, and the nested
 * retained, activity, view-model and service components reach back into it for those singletons.
 * Apart from the context and GraphProvider, nothing is created during construction: each object is
 * built on its first get() and reused afterwards. Bindings that need each other start as
 * DelegateFactory placeholders and get their real providers later in the constructor, with Lazy
 * wrappers where a cycle must be broken. View models come from per-screen assisted factories on
 * the activity component or from the class-name-keyed map in ViewModelComponentImpl.
 */
package de.peltetro.lookup;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import api.auth.AnnotationApi;
import api.auth.AuthApi;
import api.auth.ClientStateApi;
import api.auth.ConfigApi;
import api.auth.GooglePlayApi;
import api.auth.InstallationApi;
import api.auth.LibraryApi;
import api.auth.LicenseApi;
import api.auth.MediaApi;
import api.auth.NewsfeedApi;
import api.auth.PakApi;
import api.auth.PrintShopApi;
import api.auth.ReaderApi;
import api.auth.SearchApi;
import api.auth.StatisticsApi;
import api.auth.UserProviderApi;
import api.auth.VersionApi;
import app.annotations.data.BillingManager;
import app.medialibrary.MediaLibraryViewModel;
import app.reader.page.PdfViewModel;
import app.reader.widget.PlayAudioPopupViewModel;
import app.reader.annotations.AnnotationsViewModel;
import bookmarks.BookmarksViewModel;
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel;
import overview.OverviewViewModel;
import app.annotations.domain.AccountRepository;
import app.annotations.domain.ConnectionMonitor;
import app.annotations.domain.CredentialStore;
import app.annotations.domain.DeepLinkHandler;
import app.annotations.domain.DocumentStore;
import app.annotations.domain.DocumentsRepository;
import app.annotations.domain.DownloadRepository;
import app.annotations.domain.InstallationRepository;
import app.annotations.domain.LegalRepository;
import app.annotations.domain.LibraryRepository;
import app.annotations.domain.PreferencesRepository;
import app.annotations.domain.ProfileRepository;
import app.annotations.domain.ProgressRepository;
import app.annotations.domain.ReadingRepository;
import app.annotations.domain.ReferenceRepository;
import app.annotations.domain.ReportRepository;
import app.annotations.domain.ReviewRepository;
import app.annotations.domain.SelectionStore;
import app.annotations.domain.SettingsDao;
import app.annotations.domain.StorageRepository;
import app.annotations.domain.SubscriptionRepository;
import app.annotations.domain.TranslationRepository;
import app.data.DatabaseCleaner;
import app.di.*;
import app.listener.ApiErrorDispatcher;
import app.library.filter.LibraryFiltersViewModelKey;
import app.menu.MenuViewModelName;
import app.ui.categorypublications.CategoryPublicationsViewModelKey;
import app.overview.ContentViewModelName;
import app.settings.AnnotationsSyncState;
import app.settings.ApiTokens;
import app.settings.AppState;
import app.settings.ReaderAccountState;
import app.settings.UserPreferences;
import app.sync.PreferencesObserver;
import app.sync.PreferencesUpdater;
import app.sync.SyncLibraryUseCase;
import auth2.AuthorizationManager;
import androidx.datastore.core.DataStore;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import de.Preconditions;
import de.peltetro.lookup.data.source.local.AppDatabase;
import di.AndroidContextModule;
import di.ApplicationFactory;
import di.ContextFactory;
import graph.AppGraph;
import json.JsonSerializer;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import reader.auth.ReaderAuthManager;
import remote.RemoteSource;

/**
 * The application's component, in the shape of generated Dagger code: one instance of each
 * binding per application (DoubleCheck), built through the modules' Provide* classes, and the
 * nested components that hilt-android's managers ask for (retained, activity, view model,
 * service).
 */
public final class DaggerAppComponent {
  /**
   * Components are only made through builder().
   */
  private DaggerAppComponent() {}

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AndroidContextModule contextModule;

    private Builder() {}

    public Builder contextModule(AndroidContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public ActivityComponentBindings build() {
      // Fails with an exception when contextModule was never set, because every context-dependent
      // binding reads that module.
      dagger.internal.Preconditions.checkBuilderRequirement(contextModule, AndroidContextModule.class);
      // Each build makes a separate AppComponentImpl with its own singletons, so calling it twice
      // gives two databases, scopes and repositories.
      return new AppComponentImpl(contextModule);
    }
  }

  /**
   * Every field below is assigned once in the constructor. A DoubleCheck wrapper builds its object
   * on the first get() and returns that same instance to every later caller on any thread.
   */
  private static final class AppComponentImpl extends ActivityComponentBindings {
    private final AndroidContextModule contextModule;
    /**
     * Plain module instances. They are passed into the Provide* calls below and hold no graph
     * state themselves.
     */
    private final DbModule dbModule = new DbModule();
    private final StoreModule storeModule = new StoreModule();
    private final ApiProvider apiProvider = new ApiProvider();
    private final RepositoryFactory repositoryFactory = new RepositoryFactory();
    private final SyncFactory syncFactory = new SyncFactory();
    /**
     * Built eagerly from the context and shared by the serializer, remote source and app graph
     * providers.
     */
    private final GraphProvider graphProvider;

    final Provider<Context> contextProvider;
    final Provider<Application> applicationProvider;
    final Provider<CoroutineScope> coroutineScopeProvider;
    final Provider<ReaderAuthManager> readerAuthManagerProvider;
    final Provider<ApiErrorDispatcher> apiErrorDispatcherProvider;
    final Provider<JsonSerializer> jsonSerializerProvider;
    final Provider<BillingManager> billingManagerProvider;
    final Provider<AppDatabase> appDatabaseProvider;
    final Provider<DatabaseCleaner> databaseCleanerProvider;
    final Provider<DataStore<AppState>> appStateStoreProvider;
    final Provider<DataStore<UserPreferences>> userPreferencesStoreProvider;
    final Provider<DataStore<AnnotationsSyncState>> annotationsSyncStateStoreProvider;
    final Provider<DataStore<ApiTokens>> apiTokensStoreProvider;
    final Provider<DataStore<ReaderAccountState>> readerAccountStateStoreProvider;
    final Provider<CredentialStore> credentialStoreProvider;
    final Provider<TranslationRepository> translationRepositoryProvider;
    final Provider<AuthorizationManager> authorizationManagerProvider;
    final Provider<RemoteSource> remoteSourceProvider;
    final Provider<AppGraph> appGraphProvider;
    final Provider<ReaderApi> readerApiProvider;
    final Provider<AuthApi> authApiProvider;
    final Provider<ClientStateApi> clientStateApiProvider;
    final Provider<ConfigApi> configApiProvider;
    final Provider<LicenseApi> licenseApiProvider;
    final Provider<GooglePlayApi> googlePlayApiProvider;
    final Provider<LibraryApi> libraryApiProvider;
    final Provider<MediaApi> mediaApiProvider;
    final Provider<NewsfeedApi> newsfeedApiProvider;
    final Provider<PakApi> pakApiProvider;
    final Provider<PrintShopApi> printShopApiProvider;
    final Provider<SearchApi> searchApiProvider;
    final Provider<StatisticsApi> statisticsApiProvider;
    final Provider<InstallationApi> installationApiProvider;
    final Provider<UserProviderApi> userProviderApiProvider;
    final Provider<VersionApi> versionApiProvider;
    final Provider<AnnotationApi> annotationApiProvider;
    final Provider<SettingsDao> settingsDaoProvider;
    final Provider<DownloadRepository> downloadRepositoryProvider;
    final Provider<PreferencesRepository> preferencesRepositoryProvider;
    final Provider<InstallationRepository> installationRepositoryProvider;
    final Provider<DocumentsRepository> documentsRepositoryProvider;
    final Provider<AccountRepository> accountRepositoryProvider;
    final Provider<DocumentStore> documentStoreProvider;
    final Provider<SyncLibraryUseCase> syncLibraryUseCaseProvider;
    final Provider<DeepLinkHandler> deepLinkHandlerProvider;
    final Provider<ConnectionMonitor> connectionMonitorProvider;
    final Provider<ReviewRepository> reviewRepositoryProvider;
    final Provider<LegalRepository> legalRepositoryProvider;
    final Provider<LibraryRepository> libraryRepositoryProvider;
    final Provider<ProfileRepository> profileRepositoryProvider;
    final Provider<ProgressRepository> progressRepositoryProvider;
    final Provider<ReadingRepository> readingRepositoryProvider;
    final Provider<ReferenceRepository> referenceRepositoryProvider;
    final Provider<ReportRepository> reportRepositoryProvider;
    final Provider<SelectionStore> selectionStoreProvider;
    final Provider<StorageRepository> storageRepositoryProvider;
    final Provider<SubscriptionRepository> subscriptionRepositoryProvider;
    final Provider<PreferencesObserver> preferencesObserverProvider;
    final Provider<PreferencesUpdater> preferencesUpdaterProvider;

    AppComponentImpl(AndroidContextModule contextModule) {
      this.contextModule = contextModule;
      // The context is fetched on the GraphProvider line right away, so it is the one binding
      // resolved while the constructor runs.
      contextProvider = DoubleCheck.provider(() -> ContextFactory.provideContext(contextModule));
      applicationProvider = DoubleCheck.provider(() -> ApplicationFactory.provideApplication(contextModule));
      graphProvider = new GraphProvider(contextProvider.get());
      // One scope for the whole process: the repositories' background work outlives screens.
      coroutineScopeProvider = DoubleCheck.provider(CoroutineScopeKt::MainScope);
      // Bindings with no dependencies are built through their no-argument constructors on first
      // use.
      readerAuthManagerProvider = DoubleCheck.provider(ReaderAuthManager::new);
      apiErrorDispatcherProvider = DoubleCheck.provider(ApiErrorDispatcher::new);
      // The JSON serializer comes from GraphProvider, the same object the remote source and app
      // graph use below.
      jsonSerializerProvider = DoubleCheck.provider(() -> ProvideSyncSource.provide(graphProvider));
      billingManagerProvider = DoubleCheck.provider(BillingManager::new);
      // A placeholder, so the cleaner's lambda can name appDatabaseProvider before the database
      // binding exists. Java allows a lambda here to use a final field only after the field is
      // assigned.
      appDatabaseProvider = new dagger.internal.DelegateFactory<>();
      // The cleaner receives the database provider, not a database, so building the cleaner does
      // not build the database. That is what lets the database take the finished cleaner as an
      // argument.
      databaseCleanerProvider = DoubleCheck.provider(() -> new DatabaseCleaner(appDatabaseProvider));
      // Fills the placeholder. A get() on a DelegateFactory before its delegate is set fails, but
      // every get() here sits inside a lambda that runs only after the constructor returns.
      dagger.internal.DelegateFactory.setDelegate(
          (dagger.internal.Provider<AppDatabase>) appDatabaseProvider,
          DoubleCheck.provider(() -> ProvideDatabase.provide(
              dbModule, contextProvider.get(), databaseCleanerProvider.get(), coroutineScopeProvider.get())));
      // Each DataStore is created once through storeModule with the context and shared by every
      // binding that reads it.
      appStateStoreProvider = DoubleCheck.provider(() -> ProvideAppStateStore.provide(storeModule, contextProvider.get()));
      userPreferencesStoreProvider = DoubleCheck.provider(() -> ProvideUserPreferencesStore.provide(storeModule, contextProvider.get()));
      annotationsSyncStateStoreProvider = DoubleCheck.provider(() -> ProvideAnnotationsSyncStateStore.provide(storeModule, contextProvider.get()));
      apiTokensStoreProvider = DoubleCheck.provider(() -> ProvideApiTokensStore.provide(storeModule, contextProvider.get()));
      readerAccountStateStoreProvider = DoubleCheck.provider(() -> ProvideReaderAccountStateStore.provide(storeModule, contextProvider.get()));
      // The credential store is built from the API-token store, so both read the same token
      // DataStore instance.
      credentialStoreProvider = DoubleCheck.provider(() -> ProvideCacheStore.provide(repositoryFactory, contextProvider.get(), apiTokensStoreProvider.get()));

      // The token manager needs the registration repository, which needs the APIs the manager
      // signs: the cycle is broken by handing the manager a Lazy.
      translationRepositoryProvider = new dagger.internal.DelegateFactory<>();
      // DoubleCheck.lazy does not call get() on the placeholder until the manager first uses it,
      // and by then setDelegate for translationRepositoryProvider has run.
      authorizationManagerProvider = DoubleCheck.provider(() -> new AuthorizationManager(
          DoubleCheck.lazy((dagger.internal.Provider<TranslationRepository>) translationRepositoryProvider),
          credentialStoreProvider.get()));
      // The remote source carries the authorization manager, so every API built on the app graph
      // below goes through that one manager.
      remoteSourceProvider = DoubleCheck.provider(() -> ProvideRemoteSource.provide(graphProvider, authorizationManagerProvider.get()));
      // Combines the remote source, serializer and error dispatcher. All API bindings that follow
      // are created from this single AppGraph.
      appGraphProvider = DoubleCheck.provider(() -> ProvideRemoteAppGraph.provide(
          graphProvider, remoteSourceProvider.get(), jsonSerializerProvider.get(), apiErrorDispatcherProvider.get()));
      // Each API provider pairs apiProvider with the same AppGraph instance. Asking for any API
      // first builds the graph, the remote source, the authorization manager and the credential
      // store.
      readerApiProvider = DoubleCheck.provider(() -> ProvideAccountApi.provide(apiProvider, appGraphProvider.get()));
      authApiProvider = DoubleCheck.provider(() -> ProvideAuthApi.provide(apiProvider, appGraphProvider.get()));
      clientStateApiProvider = DoubleCheck.provider(() -> ProvideClientStateApi.provide(apiProvider, appGraphProvider.get()));
      configApiProvider = DoubleCheck.provider(() -> ProvideConfigApi.provide(apiProvider, appGraphProvider.get()));
      licenseApiProvider = DoubleCheck.provider(() -> ProvideDocumentApi.provide(apiProvider, appGraphProvider.get()));
      googlePlayApiProvider = DoubleCheck.provider(() -> ProvideGooglePlayApi.provide(apiProvider, appGraphProvider.get()));
      libraryApiProvider = DoubleCheck.provider(() -> ProvideLibraryApi.provide(apiProvider, appGraphProvider.get()));
      mediaApiProvider = DoubleCheck.provider(() -> ProvideMediaApi.provide(apiProvider, appGraphProvider.get()));
      newsfeedApiProvider = DoubleCheck.provider(() -> ProvideNewsfeedApi.provide(apiProvider, appGraphProvider.get()));
      pakApiProvider = DoubleCheck.provider(() -> ProvidePakApi.provide(apiProvider, appGraphProvider.get()));
      printShopApiProvider = DoubleCheck.provider(() -> ProvidePrintShopApi.provide(apiProvider, appGraphProvider.get()));
      searchApiProvider = DoubleCheck.provider(() -> ProvideSearchApi.provide(apiProvider, appGraphProvider.get()));
      statisticsApiProvider = DoubleCheck.provider(() -> ProvideStatisticsApi.provide(apiProvider, appGraphProvider.get()));
      installationApiProvider = DoubleCheck.provider(() -> ProvideSyncApi.provide(apiProvider, appGraphProvider.get()));
      userProviderApiProvider = DoubleCheck.provider(() -> ProvideUserProviderApi.provide(apiProvider, appGraphProvider.get()));
      versionApiProvider = DoubleCheck.provider(() -> ProvideVersionApi.provide(apiProvider, appGraphProvider.get()));
      annotationApiProvider = DoubleCheck.provider(() -> ProvideAnnotationApi.provide(apiProvider, appGraphProvider.get()));

      // The settings DAO sits on the user-preferences store. The observer, updater and several
      // view models below all share this one instance.
      settingsDaoProvider = DoubleCheck.provider(() -> ProvideSettingsDao.provide(repositoryFactory, userPreferencesStoreProvider.get()));
      // The download repository reads the database, the version API and the credential store, and
      // uses the process-wide scope for its work.
      downloadRepositoryProvider = DoubleCheck.provider(() -> ProvideDownloadRepository.provide(
          repositoryFactory, contextProvider.get(), versionApiProvider.get(), appDatabaseProvider.get(),
          jsonSerializerProvider.get(), credentialStoreProvider.get(), coroutineScopeProvider.get()));
      // Documents reach preferences and installations only lazily, which keeps the graph acyclic.
      preferencesRepositoryProvider = new dagger.internal.DelegateFactory<>();
      installationRepositoryProvider = new dagger.internal.DelegateFactory<>();
      // Only Lazy wrappers of the two placeholders are taken, so creating this repository calls
      // get() on neither. Their real providers go through accountRepository, which takes this
      // repository directly.
      documentsRepositoryProvider = DoubleCheck.provider(() -> ProvideDocumentsRepository.provide(
          repositoryFactory, libraryApiProvider.get(), versionApiProvider.get(), appDatabaseProvider.get(),
          downloadRepositoryProvider.get(),
          DoubleCheck.lazy((dagger.internal.Provider<PreferencesRepository>) preferencesRepositoryProvider),
          settingsDaoProvider.get(),
          DoubleCheck.lazy((dagger.internal.Provider<InstallationRepository>) installationRepositoryProvider)));
      // Takes the documents repository directly. Resolving the account repository therefore builds
      // the documents repository first, never the other way round.
      accountRepositoryProvider = DoubleCheck.provider(() -> ProvideAccountRepository.provide(
          repositoryFactory, contextProvider.get(), authApiProvider.get(), readerApiProvider.get(),
          readerAccountStateStoreProvider.get(), appDatabaseProvider.get(), credentialStoreProvider.get(),
          documentsRepositoryProvider.get(), apiErrorDispatcherProvider.get(), coroutineScopeProvider.get()));
      // The document store needs the account repository and the download repository, so its first
      // get() pulls in both chains.
      documentStoreProvider = DoubleCheck.provider(() -> ProvideSyncRepository.provide(
          repositoryFactory, appDatabaseProvider.get(), userPreferencesStoreProvider.get(),
          annotationsSyncStateStoreProvider.get(), annotationApiProvider.get(), downloadRepositoryProvider.get(),
          accountRepositoryProvider.get(), contextProvider.get(), jsonSerializerProvider.get()));
      // Set only after accountRepositoryProvider and documentStoreProvider are assigned, because
      // the lambda names both fields.
      dagger.internal.DelegateFactory.setDelegate(
          (dagger.internal.Provider<PreferencesRepository>) preferencesRepositoryProvider,
          DoubleCheck.provider(() -> ProvidePreferencesRepository.provide(
              repositoryFactory, appStateStoreProvider.get(), accountRepositoryProvider.get(),
              documentStoreProvider.get())));
      // The installation repository also takes the account repository directly. This is the reason
      // the documents repository reaches it through a Lazy.
      dagger.internal.DelegateFactory.setDelegate(
          (dagger.internal.Provider<InstallationRepository>) installationRepositoryProvider,
          DoubleCheck.provider(() -> ProvideInstallationRepository.provide(
              repositoryFactory, licenseApiProvider.get(), pakApiProvider.get(), libraryApiProvider.get(),
              appDatabaseProvider.get(), accountRepositoryProvider.get())));
      // Set last, because its lambda names the preferences and installation placeholders set just
      // above. Resolving it builds the account and documents chain; the authorization manager sees
      // it only through its Lazy.
      dagger.internal.DelegateFactory.setDelegate(
          (dagger.internal.Provider<TranslationRepository>) translationRepositoryProvider,
          DoubleCheck.provider(() -> ProvideTaskRepository.provide(
              repositoryFactory, contextProvider.get(), installationApiProvider.get(), libraryApiProvider.get(),
              apiTokensStoreProvider.get(), appDatabaseProvider.get(), preferencesRepositoryProvider.get(),
              installationRepositoryProvider.get(), credentialStoreProvider.get())));
      // The library sync use case ties the documents, installation, translation and account
      // repositories to the process-wide scope.
      syncLibraryUseCaseProvider = DoubleCheck.provider(() -> ProvideResultStore.provide(
          syncFactory, coroutineScopeProvider.get(), documentsRepositoryProvider.get(),
          installationRepositoryProvider.get(), translationRepositoryProvider.get(), accountRepositoryProvider.get()));
      // The deep-link handler depends on the sync use case, so handling a link can trigger the
      // whole library chain on first use.
      deepLinkHandlerProvider = DoubleCheck.provider(() -> ProvideDeepLinkHandler.provide(
          repositoryFactory, documentsRepositoryProvider.get(), downloadRepositoryProvider.get(),
          accountRepositoryProvider.get(), documentStoreProvider.get(), syncLibraryUseCaseProvider.get()));
      // The connection monitor reads three stores and the database but no API, so building it does
      // not build the app graph.
      connectionMonitorProvider = DoubleCheck.provider(() -> ProvideConnectionMonitor.provide(
          repositoryFactory, contextProvider.get(), appDatabaseProvider.get(), readerAccountStateStoreProvider.get(),
          apiTokensStoreProvider.get(), userPreferencesStoreProvider.get(), jsonSerializerProvider.get()));
      // Built from billingManagerProvider, the same singleton the purchase view model receives
      // from the map below.
      reviewRepositoryProvider = DoubleCheck.provider(() -> ProvideCategoryRepository.provide(
          repositoryFactory, billingManagerProvider.get(), googlePlayApiProvider.get(),
          preferencesRepositoryProvider.get(), contextProvider.get(), coroutineScopeProvider.get()));
      legalRepositoryProvider = DoubleCheck.provider(() -> ProvideLegalRepository.provide(
          repositoryFactory, contextProvider.get(), configApiProvider.get(), preferencesRepositoryProvider.get()));
      libraryRepositoryProvider = DoubleCheck.provider(() -> ProvideLibraryRepository.provide(
          repositoryFactory, contextProvider.get(), documentsRepositoryProvider.get(),
          downloadRepositoryProvider.get(), appDatabaseProvider.get(), searchApiProvider.get()));
      // Needs only the print-shop API, so its first get() builds the app graph and nothing from
      // the repository chain.
      profileRepositoryProvider = DoubleCheck.provider(() -> ProvideProfileRepository.provide(
          repositoryFactory, printShopApiProvider.get()));
      // The progress repository combines the database, the statistics API and the credential
      // store.
      progressRepositoryProvider = DoubleCheck.provider(() -> ProvideProgressRepository.provide(
          repositoryFactory, contextProvider.get(), appDatabaseProvider.get(), statisticsApiProvider.get(),
          credentialStoreProvider.get()));
      readingRepositoryProvider = DoubleCheck.provider(() -> ProvideReadingRepository.provide(
          repositoryFactory, appDatabaseProvider.get(), settingsDaoProvider.get()));
      referenceRepositoryProvider = DoubleCheck.provider(() -> ProvideReferenceRepository.provide(
          repositoryFactory, appDatabaseProvider.get(), userProviderApiProvider.get(),
          preferencesRepositoryProvider.get(), readerAccountStateStoreProvider.get()));
      // The report repository needs the reading repository, so its first get() also builds that
      // binding.
      reportRepositoryProvider = DoubleCheck.provider(() -> ProvideReportRepository.provide(
          repositoryFactory, readingRepositoryProvider.get(), preferencesRepositoryProvider.get(),
          accountRepositoryProvider.get(), appDatabaseProvider.get(), clientStateApiProvider.get()));
      // Depends only on the shared scope. The overview, annotations, bookmarks, PDF and search
      // view models all receive this same instance.
      selectionStoreProvider = DoubleCheck.provider(() -> ProvideSelectionStore.provide(
          repositoryFactory, coroutineScopeProvider.get()));
      storageRepositoryProvider = DoubleCheck.provider(() -> ProvideStorageRepository.provide(
          repositoryFactory, contextProvider.get(), appDatabaseProvider.get(), newsfeedApiProvider.get(),
          preferencesRepositoryProvider.get()));
      // The subscription repository takes the translation repository directly, so it resolves only
      // after that repository's delegate is set.
      subscriptionRepositoryProvider = DoubleCheck.provider(() -> ProvideSubscriptionRepository.provide(
          repositoryFactory, mediaApiProvider.get(), appDatabaseProvider.get(), contextProvider.get(),
          credentialStoreProvider.get(), translationRepositoryProvider.get(), coroutineScopeProvider.get()));
      // The observer and the updater get the same SettingsDao instance.
      preferencesObserverProvider = DoubleCheck.provider(() -> new PreferencesObserver(settingsDaoProvider.get()));
      preferencesUpdaterProvider = DoubleCheck.provider(() -> new PreferencesUpdater(settingsDaoProvider.get()));
    }

    @Override
    public void injectLookUpApplication(LookUpApplication lookUpApplication) {
      LookUpApplicationFieldSetters.setAppRepository(lookUpApplication, documentsRepositoryProvider.get());
      LookUpApplicationFieldSetters.setAppNotifier(lookUpApplication, preferencesObserverProvider.get());
      LookUpApplicationFieldSetters.setAppSettings(lookUpApplication, readerAuthManagerProvider.get());
      // Hands the application the same MainScope instance the repositories received.
      LookUpApplicationFieldSetters.setAppCache(lookUpApplication, coroutineScopeProvider.get());
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Every build returns a new retained component that reads its singletons through this
      // application component.
      return new ActivityRetainedComponentBuilder() {
        @Override
        public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
          return this;
        }

        @Override
        public ActivityRetainedComponent build() {
          return new RetainedComponentImpl(AppComponentImpl.this);
        }
      };
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Every service component built here reads its singletons through this application
      // component.
      return new ServiceComponentBuilder() {
        @Override
        public ServiceComponentBuilder service(Service service) {
          return this;
        }

        @Override
        public ServiceComponent build() {
          return new ServiceComponentImpl(AppComponentImpl.this);
        }
      };
    }
  }

  /**
   * One per build of retainedComponentBuilder. Its lifecycle provider is memoized per instance, so
   * every activity component created under it shares one ActivityRetainedLifecycle.
   */
  private static final class RetainedComponentImpl extends ActivityBindings {
    private final AppComponentImpl app;
    private final Provider<ActivityRetainedLifecycle> lifecycleProvider =
        DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory::provideActivityRetainedLifecycle);

    RetainedComponentImpl(AppComponentImpl app) {
      this.app = app;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each build gives a new activity component tied to the same application and retained
      // components.
      return new ActivityComponentBuilder() {
        private Activity activity;

        @Override
        public ActivityComponentBuilder activity(Activity activity) {
          this.activity = Preconditions.checkNotNull(activity);
          return this;
        }

        @Override
        public ActivityComponent build() {
          return new ActivityComponentImpl(app, RetainedComponentImpl.this);
        }
      };
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return lifecycleProvider.get();
    }
  }

  /**
   * One per activity. It creates view models on request but holds no singletons of its own:
   * everything comes through app.
   */
  private static final class ActivityComponentImpl extends MainActivityBindings {
    private final AppComponentImpl app;
    private final RetainedComponentImpl retained;

    ActivityComponentImpl(AppComponentImpl app, RetainedComponentImpl retained) {
      this.app = app;
      this.retained = retained;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
          getViewModelKeys(), getViewModelComponentBuilder());
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      Map<String, Boolean> keys = new HashMap<>();
      for (String key : ViewModelComponentImpl.keys()) {
        keys.put(key, Boolean.TRUE);
      }
      return LazyClassKeyMap.of(keys);
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new builder, and so a new view-model component, is made for every view model the factory
      // creates.
      return new ViewModelComponentBuilder() {
        private SavedStateHandle savedStateHandle;

        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
          this.savedStateHandle = Preconditions.checkNotNull(handle);
          return this;
        }

        @Override
        public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
          return this;
        }

        @Override
        public ViewModelComponent build() {
          // Every map entry that takes savedStateHandle receives the handle given to this builder.
          return new ViewModelComponentImpl(app, savedStateHandle);
        }
      };
    }

    @Override
    public OverviewViewModel.AssistedFactory overviewFactory() {
      // Each call builds a new view model. The caller's four arguments come first, then
      // application singletons resolved at that moment.
      return (document, version, anchor, currentPage) -> new OverviewViewModel(
          document, version, anchor, currentPage, app.downloadRepositoryProvider.get(),
          app.documentsRepositoryProvider.get(), app.selectionStoreProvider.get(),
          app.documentStoreProvider.get(), app.applicationProvider.get());
    }


    @Override
    public AnnotationsViewModel.AssistedFactory annotationsFactory() {
      // Gets the same document store and selection store instances as the overview and bookmarks
      // factories.
      return (document, version, group, page) -> new AnnotationsViewModel(
          document, version, group, page, app.documentStoreProvider.get(), app.selectionStoreProvider.get(),
          app.settingsDaoProvider.get(), app.accountRepositoryProvider.get(), app.applicationProvider.get());
    }

    @Override
    public MediaLibraryViewModel.AssistedFactory mediaLibraryFactory() {
      // The caller supplies the document, version and folder path. The subscription repository is
      // shared with the reader's media view models.
      return (document, version, folderPath) -> new MediaLibraryViewModel(
          document, version, folderPath, app.subscriptionRepositoryProvider.get(), app.applicationProvider.get());
    }

    @Override
    public TableOfContentViewModel.Factory tocFactory() {
      // Takes its state from the caller, while the map entry for the same class takes the
      // view-model component's handle.
      return state -> new TableOfContentViewModel(app.documentsRepositoryProvider.get(), state);
    }

    @Override
    public BookmarksViewModel.AssistedFactory bookmarksFactory() {
      // Like overviewFactory, but it also needs the download repository.
      return (document, version, readerPosition, initialPage) -> new BookmarksViewModel(
          document, version, readerPosition, initialPage, app.documentStoreProvider.get(),
          app.downloadRepositoryProvider.get(), app.selectionStoreProvider.get(), app.applicationProvider.get());
    }

    @Override
    public PdfViewModel.PageViewModelAssistedFactory pdfViewModelFactory() {
      // The six call-site arguments come first. The nine singletons after them are fetched per
      // call, and after their first use each get() returns a cached instance.
      return (document, version, selection, pageIndex, pageLinks, totalPageInfo) -> new PdfViewModel(
          document, version, selection, pageIndex, pageLinks, totalPageInfo,
          app.downloadRepositoryProvider.get(), app.documentsRepositoryProvider.get(),
          app.documentStoreProvider.get(), app.settingsDaoProvider.get(), app.selectionStoreProvider.get(),
          app.accountRepositoryProvider.get(), app.preferencesRepositoryProvider.get(),
          app.progressRepositoryProvider.get(), app.applicationProvider.get());
    }

    @Override
    public PlayAudioPopupViewModel.AssistedFactory playAudioViewModelFactory() {
      // Needs only the URI and the Application, so building it creates no repository.
      return uri -> new PlayAudioPopupViewModel(uri, app.applicationProvider.get());
    }

    /**
     * Sets nothing on the activity.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {}

    /**
     * Sets nothing on the activity.
     */
    @Override
    public void injectNotificationsDialogActivity(NotificationsDialogActivity notificationsDialogActivity) {}
  }

  /**
   * Creates the view models the screens ask for; each is keyed by its class name, as the
   * *ViewModelKey classes give it.
   */
  private static final class ViewModelComponentImpl extends FragmentBindings {
    private final AppComponentImpl app;
    private final SavedStateHandle savedStateHandle;

    ViewModelComponentImpl(AppComponentImpl app, SavedStateHandle savedStateHandle) {
      this.app = app;
      this.savedStateHandle = savedStateHandle;
    }

    /**
     * Builds the map with a null app and handle only to read its keys. No provider runs, so the
     * nulls are never dereferenced. Any entry added to viewModels joins this key set with no extra
     * step.
     */
    static Iterable<String> keys() {
      return viewModels(null, null).keySet();
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.of(viewModels(app, savedStateHandle));
    }

    private static Map<String, Provider<ViewModel>> viewModels(
        AppComponentImpl app, SavedStateHandle savedStateHandle) {
      // Keys are class names, some literal and some from helper methods. LazyClassKeyMap matches
      // them to the requested class by name. Two entries with the same key would leave only the
      // later one, since put replaces the earlier value.
      Map<String, Provider<ViewModel>> map = new HashMap<>();
      // The main view model needs the deep-link handler, so creating it can build the sync use
      // case and the repositories behind it.
      map.put(MainViewModelKey.get(), () -> new MainViewModel(
          app.preferencesObserverProvider.get(), app.deepLinkHandlerProvider.get(),
          app.preferencesRepositoryProvider.get(), app.reviewRepositoryProvider.get(),
          app.reportRepositoryProvider.get()));
      // Takes eight singletons, among them the connection monitor and the installation repository.
      map.put(MainScreenViewModelKey.get(), () -> new MainScreenViewModel(
          app.preferencesRepositoryProvider.get(), app.accountRepositoryProvider.get(),
          app.storageRepositoryProvider.get(), app.deepLinkHandlerProvider.get(),
          app.documentStoreProvider.get(), app.progressRepositoryProvider.get(),
          app.installationRepositoryProvider.get(), app.connectionMonitorProvider.get()));
      map.put(NotificationsDialogViewModelKey.get(), () -> new NotificationsDialogViewModel(
          app.preferencesObserverProvider.get()));
      // The key comes from a helper method rather than a literal, but it must still name the class
      // the screen asks for.
      map.put(account.ui.AccountRootViewModelName.className(), () -> new de.peltetro.lookup.ui.main.account.account.AccountRootViewModel(
          app.accountRepositoryProvider.get()));
      map.put(account.ui.AccountViewModelName.className(), () -> new de.peltetro.lookup.ui.main.account.account.AccountViewModel(
          app.accountRepositoryProvider.get(), app.readingRepositoryProvider.get(), app.referenceRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.account.deprecated.SocialNetworkDeprecatedLoginViewModel", () -> new de.peltetro.lookup.ui.main.account.deprecated.SocialNetworkDeprecatedLoginViewModel(
          app.accountRepositoryProvider.get(), app.referenceRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.account.deprecated.SocialNetworksDeprecatedViewModel", () -> new de.peltetro.lookup.ui.main.account.deprecated.SocialNetworksDeprecatedViewModel(
          app.accountRepositoryProvider.get(), app.referenceRepositoryProvider.get()));
      map.put(account.login.screen.LoginViewModelKey.getEncodedClassName(), () -> new de.peltetro.lookup.ui.main.account.login.LoginViewModel(
          app.accountRepositoryProvider.get(), app.installationRepositoryProvider.get(), app.referenceRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.account.login.weka.WekaLoginViewModel", () -> new de.peltetro.lookup.ui.main.account.login.weka.WekaLoginViewModel(
          app.accountRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.account.login.weka.WekaWebViewModel", () -> new de.peltetro.lookup.ui.main.account.login.weka.WekaWebViewModel(
          app.accountRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.account.password.ChangePasswordViewModel", () -> new de.peltetro.lookup.ui.main.account.password.ChangePasswordViewModel(
          app.accountRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.account.signup.SignUpViewModel", () -> new de.peltetro.lookup.ui.main.account.signup.SignUpViewModel(
          app.accountRepositoryProvider.get(), app.legalRepositoryProvider.get(), app.referenceRepositoryProvider.get()));
      // Receives the component's saved-state handle along with two repositories.
      map.put("de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsViewModel", () -> new de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsViewModel(
          app.installationRepositoryProvider.get(), app.preferencesRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.main.activation_codes.ActivationCodesViewModel", () -> new de.peltetro.lookup.ui.main.activation_codes.ActivationCodesViewModel(
          app.accountRepositoryProvider.get(), app.installationRepositoryProvider.get(), app.preferencesRepositoryProvider.get()));
      // Takes thirteen singletons. Creating it for the first time can build most of the repository
      // graph, including the sync use case and the translation repository.
      map.put("de.peltetro.lookup.ui.main.library.LibraryViewModel", () -> new de.peltetro.lookup.ui.main.library.LibraryViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), app.readingRepositoryProvider.get(), app.settingsDaoProvider.get(), app.legalRepositoryProvider.get(), app.reportRepositoryProvider.get(), app.documentStoreProvider.get(), app.storageRepositoryProvider.get(), app.syncLibraryUseCaseProvider.get(), app.translationRepositoryProvider.get(), app.preferencesRepositoryProvider.get(), app.referenceRepositoryProvider.get(), app.accountRepositoryProvider.get()));
      map.put(details.ViewModelClassNameProvider.provideClassName(), () -> new de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), savedStateHandle));
      // Built here with the component's handle. tocFactory builds the same class from a state
      // passed in by the caller.
      map.put("de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel", () -> new de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel(
          app.documentsRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsViewModel", () -> new de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsViewModel(
          app.downloadRepositoryProvider.get()));
      map.put(LibraryFiltersViewModelKey.getKey(), () -> new de.peltetro.lookup.ui.main.library.filter.LibraryFiltersViewModel(
          app.settingsDaoProvider.get()));
      map.put("de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterViewModel", () -> new de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterViewModel(
          app.settingsDaoProvider.get(), app.readingRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel", () -> new de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), savedStateHandle));
      map.put(MenuViewModelName.getViewModelName(), () -> new de.peltetro.lookup.ui.main.menu.MenuScreenViewModel(
          app.preferencesRepositoryProvider.get()));
      map.put(lookup2.CategoriesViewModelKey.getLookupKey(), () -> new de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel(
          app.readingRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryViewModel", () -> new de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryViewModel(
          app.readingRepositoryProvider.get()));
      map.put(CategoryPublicationsViewModelKey.getEncodedClassName(), () -> new de.peltetro.lookup.ui.main.menu.categories.publications.CategoryPublicationsViewModel(
          app.readingRepositoryProvider.get(), app.downloadRepositoryProvider.get(), savedStateHandle));
      // Takes no dependencies, so creating it builds nothing from the graph.
      map.put("de.peltetro.lookup.ui.main.menu.language.LanguagesViewModel", () -> new de.peltetro.lookup.ui.main.menu.language.LanguagesViewModel(
          ));
      map.put("de.peltetro.lookup.ui.main.menu.legal.LegalItemViewModel", () -> new de.peltetro.lookup.ui.main.menu.legal.LegalItemViewModel(
          app.applicationProvider.get(), savedStateHandle, app.legalRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.menu.legal.LegalScreenViewModel", () -> new de.peltetro.lookup.ui.main.menu.legal.LegalScreenViewModel(
          app.legalRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.menu.theme.ThemesViewModel", () -> new de.peltetro.lookup.ui.main.menu.theme.ThemesViewModel(
          app.preferencesObserverProvider.get(), app.preferencesUpdaterProvider.get()));
      map.put("de.peltetro.lookup.ui.main.news.NewsViewModel", () -> new de.peltetro.lookup.ui.main.news.NewsViewModel(
          app.storageRepositoryProvider.get(), app.preferencesRepositoryProvider.get(), app.installationRepositoryProvider.get()));
      map.put("de.peltetro.lookup.ui.main.news.details.NewsDetailsViewModel", () -> new de.peltetro.lookup.ui.main.news.details.NewsDetailsViewModel(
          app.storageRepositoryProvider.get(), savedStateHandle));
      // Gets billingManagerProvider, the same singleton the review repository was built from.
      map.put("de.peltetro.lookup.ui.main.purchase.PurchaseViewModel", () -> new de.peltetro.lookup.ui.main.purchase.PurchaseViewModel(
          app.documentsRepositoryProvider.get(), app.reviewRepositoryProvider.get(), app.billingManagerProvider.get(), app.accountRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.main.search.SearchViewModel", () -> new de.peltetro.lookup.ui.main.search.SearchViewModel(
          app.settingsDaoProvider.get(), app.libraryRepositoryProvider.get(), app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), app.selectionStoreProvider.get(), savedStateHandle));
      // The reader view model takes twelve singletons plus the handle and the Application. Its
      // first creation can build nearly the whole graph.
      map.put("de.peltetro.lookup.ui.reader.ReaderViewModel", () -> new de.peltetro.lookup.ui.reader.ReaderViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), app.documentStoreProvider.get(), app.settingsDaoProvider.get(), app.accountRepositoryProvider.get(), app.preferencesRepositoryProvider.get(), app.libraryRepositoryProvider.get(), app.selectionStoreProvider.get(), app.subscriptionRepositoryProvider.get(), app.progressRepositoryProvider.get(), app.installationRepositoryProvider.get(), savedStateHandle, app.applicationProvider.get()));
      // The key comes from ContentViewModelName.key(), not a literal class name.
      map.put(ContentViewModelName.key(), () -> new de.peltetro.lookup.ui.reader.content.ContentViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), app.settingsDaoProvider.get(), app.selectionStoreProvider.get(), app.subscriptionRepositoryProvider.get(), savedStateHandle));
      map.put(annotations.attachments.ui.AttachmentsViewModelKey.getKey(), () -> new de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments.AttachmentsViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), app.documentStoreProvider.get(), savedStateHandle, app.applicationProvider.get()));
      map.put("de.peltetro.lookup.ui.reader.content.tabs.annotations.filter.AnnotationFiltersViewModel", () -> new de.peltetro.lookup.ui.reader.content.tabs.annotations.filter.AnnotationFiltersViewModel(
          app.documentStoreProvider.get(), app.settingsDaoProvider.get()));
      map.put(lookup.AnnotationFolderShareViewModelName.getName(), () -> new de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareViewModel(
          app.documentStoreProvider.get(), app.accountRepositoryProvider.get(), savedStateHandle));
      // The two media detail view models share the subscription repository and differ only in the
      // class they build.
      map.put("de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFileViewModel", () -> new de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFileViewModel(
          app.subscriptionRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFolderTeaserViewModel", () -> new de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFolderTeaserViewModel(
          app.subscriptionRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.reader.page_share.PageShareViewModel", () -> new de.peltetro.lookup.ui.reader.page_share.PageShareViewModel(
          app.documentsRepositoryProvider.get(), app.downloadRepositoryProvider.get(), savedStateHandle));
      map.put("de.peltetro.lookup.ui.reader.printshop.PrintShopViewModel", () -> new de.peltetro.lookup.ui.reader.printshop.PrintShopViewModel(
          savedStateHandle, app.profileRepositoryProvider.get(), app.documentsRepositoryProvider.get()));
      // Needs only the Application, like the playback popup created through
      // playAudioViewModelFactory.
      map.put("de.peltetro.lookup.ui.reader.widget.RecordAudioPopupViewModel", () -> new de.peltetro.lookup.ui.reader.widget.RecordAudioPopupViewModel(
          app.applicationProvider.get()));
      return map;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return LazyClassKeyMap.of(new HashMap<String, Object>());
    }
  }

  /**
   * Service components read their singletons through app, so services share the instances the
   * screens use.
   */
  private static final class ServiceComponentImpl extends ServiceBindings {
    private final AppComponentImpl app;

    ServiceComponentImpl(AppComponentImpl app) {
      this.app = app;
    }

    @Override
    public void injectDownloadService(de.peltetro.lookup.service.DownloadService downloadService) {
      de.peltetro.lookup.service.DownloadServiceFieldSetters.setDownloadRepository(
          downloadService, app.downloadRepositoryProvider.get());
    }

    @Override
    public void injectFcmService(de.peltetro.lookup.service.FcmService fcmService) {
      // The translation repository goes into setFcmRepository and the process-wide scope into
      // setFcmSettings; both are the instances every other component receives.
      de.peltetro.lookup.service.FcmServiceFieldSetters.setFcmRepository(
          fcmService, app.translationRepositoryProvider.get());
      de.peltetro.lookup.service.FcmServiceFieldSetters.setFcmSettings(
          fcmService, app.coroutineScopeProvider.get());
    }
  }
}
