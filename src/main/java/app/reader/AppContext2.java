package app.reader;

import com.cyvotra.mylbw.model.Document;

import app.dao.AnnotationDao;
import app.dao.AnnotationMarkDao;
import app.dao.AnnotationPlaceDao;
import app.dao.AssetsSettings;
import app.dao.BookmarkDao;
import app.dao.CategoryDao;
import app.dao.DocumentDao;
import app.dao.EmbeddedMediaDao;
import app.dao.GroupDao;
import app.dao.NewsDao;
import app.dao.PageDao;
import app.dao.PagePositionDao;
import app.dao.PakDao;
import app.dao.ReadRightNotificationDao;
import app.dao.ReaderPreferences;
import app.dao.VersionDao;
import app.dao.VersionInfoDao;
import app.event.ErrorDispatcher;
import app.event.PakEventDispatcher;
import app.event.RepositoryEventDispatcher;
import app.event.SessionEventDispatcher;
import app.service.DocumentService;
import app.service.PakService;
import app.service.PropertyStore;
import app.service.ReaderService;
import task.DefaultTaskExecutor;
import task.TaskExecutor;
import platform.PlatformStrategy;
import reader.ContentRepository;
import reader.ErrorHandler;
import reader.PakRepository;
import reader.ReaderSession;
import reader.SettingsStore;
import reader.TaskRunner;
import sync.SyncRegistry;

/**
 * Lazily creates and caches the app's services and data access objects, each getter handing out
 * one shared instance per context. The lazy getters have no locking, so they are meant for one
 * thread or must be warmed up first.
 */
public class AppContext2 implements AppContext {

    /**
     * Runs callbacks on the calling thread at once. It is the default until some other runner is
     * set.
     */
    private static final TaskRunner NOOP_EXECUTOR = new TaskRunner() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private AppConfig config;
    private task.TaskExecutor executor;
    private ErrorHandler errorHandler;
    private reader.TaskRunner callbackRunner = NOOP_EXECUTOR;

    private ContentRepository contentRepository;
    private ReaderService readerService;
    private SyncRegistry syncRegistry = new SyncRegistry();
    private PakRepository pakRepository;

    private reader.ReadRightChecker readRightChecker;
    private reader.SettingsStore settingsStore;

    private core.ConnectionProvider connectionProvider;
    private MediaStorage mediaStorage;
    private repository.AssetsConfigStore assetsConfigStore;

    private app.source.ReaderPreferencesContract readerPreferencesContract;
    private repository.AnnotationRepository annotationSource;
    private app.source.AnnotationPlaceSource annotationPlaceSource;
    private repository.GroupRepository groupRepository;
    private DocumentDao documentDao;
    private app.source.ReadRightNotificationSource readRightNotificationSource;
    private app.source.VersionInfoSource versionInfoSource;
    private PageDao pageDao;

    private app.store.BookmarkRepository bookmarkSource;
    private repository.PagePositionRepository pagePositionRepository;
    private repository.EmbeddedMediaRepository embeddedMediaSource;
    private PlatformStrategy platformStrategy;

    private VersionDao versionDao;
    private PakEventDispatcher taskCache = new PakEventDispatcher();
    private RepositoryEventDispatcher eventBus = new RepositoryEventDispatcher();
    private SessionEventDispatcher requestCache = new SessionEventDispatcher();

    private repository.NewsRepository newsRepository;
    private PakDao pakDao;
    private store.AnnotationStore annotationStore;
    private CategoryDao categoryDao;
    private ErrorDispatcher errorDispatcher = new ErrorDispatcher();

    /**
     * The same ReaderService instance also serves getDataSource.
     */
    private ReaderService getDocumentLoader() {
        if (readerService == null) {
            readerService = new ReaderService(this);
        }
        return readerService;
    }

    public PakRepository getNetworkLoader() {
        if (pakRepository == null) {
            pakRepository = new PakService(this);
        }
        return pakRepository;
    }

    @Override
    public ReaderSession getDataSource() {
        return getDocumentLoader();
    }

    @Override
    public AppConfig getConfig() {
        return config;
    }

    @Override
    public repository.PagePositionRepository getPagePositionRepository() {
        if (pagePositionRepository == null) {
            pagePositionRepository = new PagePositionDao(this);
        }
        return pagePositionRepository;
    }

    @Override
    public MediaStorage getMediaStorage() {
        if (mediaStorage == null) {
            mediaStorage = new MediaStorage(this);
        }
        return mediaStorage;
    }

    @Override
    public reader.ReadRightChecker getLocalLoader() {
        if (readRightChecker == null) {
            readRightChecker = new ReadRightCheckerImpl(this);
        }
        return readRightChecker;
    }

    @Override
    public repository.EmbeddedMediaRepository getEmbeddedMediaRepository() {
        if (embeddedMediaSource == null) {
            embeddedMediaSource = new EmbeddedMediaDao(this);
        }
        return embeddedMediaSource;
    }

    @Override
    public SettingsStore getImageLoader() {
        if (settingsStore == null) {
            settingsStore = new PropertyStore(this);
        }
        return settingsStore;
    }

    @Override
    public app.source.ReaderPreferencesContract getReaderPreferences() {
        if (readerPreferencesContract == null) {
            readerPreferencesContract = new ReaderPreferences(this);
        }
        return readerPreferencesContract;
    }

    public PlatformStrategy getInstallation() {
        if (platformStrategy == null) {
            // Needs the config to be set first, since the platform is built from its platform
            // settings.
            platformStrategy = PlatformStrategy.create(getConfig().getPlatformConfig(), this);
        }
        return platformStrategy;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    void setTaskFactory(ErrorHandler handler) {
        errorHandler = handler;
    }

    @Override
    public app.source.VersionSource getVersionSource() {
        if (versionDao == null) {
            versionDao = new VersionDao(this);
        }
        return versionDao;
    }

    @Override
    public PakEventDispatcher getTaskCache() {
        return taskCache;
    }

    @Override
    public repository.GroupRepository getGroupRepository() {
        if (groupRepository == null) {
            groupRepository = new GroupDao(this);
        }
        return groupRepository;
    }

    @Override
    public RepositoryEventDispatcher getEventBus() {
        return eventBus;
    }

    @Override
    public repository.PakRepository getPathHelper() {
        if (pakDao == null) {
            pakDao = new PakDao(this);
        }
        return pakDao;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public repository.NewsRepository getNewsRepository() {
        if (newsRepository == null) {
            newsRepository = new NewsDao(this);
        }
        return newsRepository;
    }

    @Override
    public repository.DocumentRepository getDocumentRepository() {
        if (documentDao == null) {
            documentDao = new DocumentDao(this);
        }
        return documentDao;
    }

    @Override
    public app.store.BookmarkRepository getBookmarkRepository() {
        if (bookmarkSource == null) {
            bookmarkSource = new BookmarkDao(this);
        }
        return bookmarkSource;
    }

    @Override
    public core.ConnectionProvider getConnectionProvider() {
        if (connectionProvider == null) {
            // The billing client is provided by the platform strategy, so asking for it also
            // creates the platform on first use.
            connectionProvider = getInstallation().getLoader();
        }
        return connectionProvider;
    }

    @Override
    public TaskExecutor getExecutor() {
        if (executor == null) {
            executor = new DefaultTaskExecutor(this);
        }
        return executor;
    }

    public String getVersion() {
        // The version text is the platform's name.
        return getInstallation().getName();
    }

    @Override
    public SessionEventDispatcher getRequestCache() {
        return requestCache;
    }

    @Override
    public app.source.ReadRightNotificationSource getReadRightNotificationSource() {
        if (readRightNotificationSource == null) {
            readRightNotificationSource = new ReadRightNotificationDao(this);
        }
        return readRightNotificationSource;
    }

    @Override
    public ContentRepository getPageData() {
        if (contentRepository == null) {
            contentRepository = new DocumentService(this);
        }
        return contentRepository;
    }

    @Override
    public reader.ReadModeProvider getNullDelegate() {
        // Nothing here limits the read mode, so LoginAwareTask.isOffline never counts a request as
        // offline by it.
        return () -> reader.ReadModeProvider.ReadMode.Unlimited;
    }

    @Override
    public app.source.VersionInfoSource getVersionInfoSource() {
        if (versionInfoSource == null) {
            versionInfoSource = new VersionInfoDao(this);
        }
        return versionInfoSource;
    }

    public Document.DocumentFormat[] getFormats() {
        return getInstallation().getSupportedFormats();
    }

    @Override
    public app.source.AnnotationPlaceSource getAnnotationPlaceSource() {
        if (annotationPlaceSource == null) {
            annotationPlaceSource = new AnnotationPlaceDao(this);
        }
        return annotationPlaceSource;
    }

    @Override
    public repository.AssetsConfigStore getConfigStore() {
        if (assetsConfigStore == null) {
            assetsConfigStore = new AssetsSettings(this);
        }
        return assetsConfigStore;
    }

    @Override
    public SyncRegistry getPreferences() {
        return syncRegistry;
    }

    @Override
    public repository.AnnotationRepository getContentStore() {
        if (annotationSource == null) {
            annotationSource = new AnnotationDao(this);
        }
        return annotationSource;
    }

    @Override
    public repository.PageRepository getPageRepository() {
        if (pageDao == null) {
            pageDao = new PageDao(this);
        }
        return pageDao;
    }

    public reader.TaskRunner getThreadPool() {
        return callbackRunner;
    }

    @Override
    public store.AnnotationStore getAnnotationStore() {
        if (annotationStore == null) {
            annotationStore = new AnnotationMarkDao(this);
        }
        return annotationStore;
    }

    public CategoryDao getCategoryDao() {
        if (categoryDao == null) {
            categoryDao = new CategoryDao(this);
        }
        return categoryDao;
    }

    @Override
    public ErrorDispatcher getErrorDispatcher() {
        return errorDispatcher;
    }

}
