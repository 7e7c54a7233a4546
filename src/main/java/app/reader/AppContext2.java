package app.reader;

import com.cyvotra.mylbw.model.Document;

import app.dao.AnnotationDao;
import app.dao.AnnotationPlaceDao;
import app.dao.AssetsSettings;
import app.dao.BookmarkDao;
import app.dao.DocumentDao;
import app.dao.EmbeddedMediaDao;
import app.dao.FontDao;
import app.dao.GroupDao;
import app.dao.NewsDao;
import app.dao.PageDao;
import app.dao.PagePositionDao;
import app.dao.PakDao;
import app.dao.ReadRightNotificationDao;
import app.dao.ReaderPreferences;
import app.dao.VersionDao;
import app.dao.VersionInfoDao;
import app.event.PakEventDispatcher;
import app.event.RepositoryEventDispatcher;
import app.event.SessionEventDispatcher;
import app.service.DocumentService;
import app.service.PakService;
import app.service.PropertyStore;
import app.service.ReaderService;
import analytics.GaDrawingDataImpl;
import task.DefaultTaskExecutor;
import task.TaskExecutor;
import common.BookHelper;
import common.ImageHelper;
import common.MediaHelper;
import common.NetworkHelper;
import common.PageTreeHelper;
import common.PakCache;
import common.TaskHelper;
import common.UrlResolver;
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

    private BillingClientManager billingClientManager;
    private MediaStorage mediaStorage;
    private store.AssetsConfigStore assetsConfigStore;

    private store.ReaderPreferencesContract readerPreferencesContract;
    private store.AnnotationSource annotationSource;
    private store.AnnotationPlaceSource annotationPlaceSource;
    private store.GroupRepository groupRepository;
    private DocumentDao documentDao;
    private store.ReadRightNotificationSource readRightNotificationSource;
    private store.VersionInfoSource versionInfoSource;
    private PageDao pageDao;
    private store.FontSource fontSource;

    private store.BookmarkSource bookmarkSource;
    private GaDrawingData drawingData;
    private store.PagePositionRepository pagePositionRepository;
    private store.EmbeddedMediaSource embeddedMediaSource;
    private PlatformStrategy platformStrategy;

    private VersionDao versionDao;
    private PakEventDispatcher taskCache = new PakEventDispatcher();
    private TaskHelper taskHelper = new TaskHelper();
    private RepositoryEventDispatcher eventBus = new RepositoryEventDispatcher();
    private SessionEventDispatcher requestCache = new SessionEventDispatcher();
    private UrlResolver urlResolver = new UrlResolver();
    private PakCache pakCache = new PakCache();
    private NetworkHelper networkHelper = new NetworkHelper();
    private ImageHelper imageHelper = new ImageHelper();
    private BookHelper bookHelper = new BookHelper();
    private MediaHelper mediaHelper = new MediaHelper();
    private PageTreeHelper pageTreeHelper = new PageTreeHelper();

    private store.NewsRepository newsRepository;
    private PakDao pakDao;

    /**
     * The same ReaderService instance also serves getDataSource.
     */
    private ReaderService getDocumentLoader() {
        if (readerService == null) {
            readerService = new ReaderService(this);
        }
        return readerService;
    }

    @Override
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
    public store.PagePositionRepository getServiceHelper() {
        if (pagePositionRepository == null) {
            pagePositionRepository = new PagePositionDao(this);
        }
        return pagePositionRepository;
    }

    @Override
    public MediaStorage getSessionState() {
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
    public store.EmbeddedMediaSource getSyncService() {
        if (embeddedMediaSource == null) {
            embeddedMediaSource = new EmbeddedMediaDao(this);
        }
        return embeddedMediaSource;
    }

    @Override
    public PakCache getPakCache() {
        return pakCache;
    }

    @Override
    public UrlResolver getUrlResolver() {
        return urlResolver;
    }

    @Override
    public SettingsStore getImageLoader() {
        if (settingsStore == null) {
            settingsStore = new PropertyStore(this);
        }
        return settingsStore;
    }

    @Override
    public store.ReaderPreferencesContract getReaderPreferences() {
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
    public store.VersionSource getFileService() {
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
    public store.GroupRepository getTaskHelper() {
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

    @Override
    public ErrorHandler getTaskFactoryRef() {
        return errorHandler;
    }

    @Override
    public store.NewsRepository getSearchService() {
        if (newsRepository == null) {
            newsRepository = new NewsDao(this);
        }
        return newsRepository;
    }

    @Override
    public store.DocumentSource getCredentialService() {
        if (documentDao == null) {
            documentDao = new DocumentDao(this);
        }
        return documentDao;
    }

    @Override
    public store.BookmarkSource getBookmarkService() {
        if (bookmarkSource == null) {
            bookmarkSource = new BookmarkDao(this);
        }
        return bookmarkSource;
    }

    @Override
    public BillingClientManager getSettings() {
        if (billingClientManager == null) {
            // The billing client is provided by the platform strategy, so asking for it also
            // creates the platform on first use.
            billingClientManager = getInstallation().getLoader();
        }
        return billingClientManager;
    }

    @Override
    public TaskExecutor getExecutor() {
        if (executor == null) {
            executor = new DefaultTaskExecutor(this);
        }
        return executor;
    }

    @Override
    public String getVersion() {
        // The version text is the platform's name.
        return getInstallation().getName();
    }

    @Override
    public SessionEventDispatcher getRequestCache() {
        return requestCache;
    }

    @Override
    public store.ReadRightNotificationSource getNetworkHelper() {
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
        // Always returns null; callers must not dereference it. LoginAwareTask.performRequest
        // passes it to isOffline, which reads its read mode.
        return null;
    }

    @Override
    public store.VersionInfoSource getMediaService() {
        if (versionInfoSource == null) {
            versionInfoSource = new VersionInfoDao(this);
        }
        return versionInfoSource;
    }

    @Override
    public Document.DocumentFormat[] getFormats() {
        return getInstallation().getSupportedFormats();
    }

    @Override
    public store.AnnotationPlaceSource getStorage() {
        if (annotationPlaceSource == null) {
            annotationPlaceSource = new AnnotationPlaceDao(this);
        }
        return annotationPlaceSource;
    }

    @Override
    public store.AssetsConfigStore getLinkService() {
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
    public store.AnnotationSource getZipService() {
        if (annotationSource == null) {
            annotationSource = new AnnotationDao(this);
        }
        return annotationSource;
    }

    @Override
    public GaDrawingData getLogHelper() {
        if (drawingData == null) {
            drawingData = new GaDrawingDataImpl(this);
        }
        return drawingData;
    }

    @Override
    public store.FontSource getFontService() {
        if (fontSource == null) {
            fontSource = new FontDao(this);
        }
        return fontSource;
    }

    @Override
    public store.PageRepository getUserService() {
        if (pageDao == null) {
            pageDao = new PageDao(this);
        }
        return pageDao;
    }

    @Override
    public reader.TaskRunner getCallbackRunner() {
        return callbackRunner;
    }

}
