package app.dao

import app.reader.AppConfig
import app.reader.AppContext
import app.reader.MediaStorage
import app.service.PropertyStore
import dbconn.H2Provider
import reader.ReaderSession
import task.TaskExecutor
import java.io.File

/** The legacy engine's own parts over one storage directory. */
class LegacyTestContext(dir: File) : AppContext {
    private val config = AppConfig().apply { storageDir = dir }
    private val storage = MediaStorage(this)
    private val provider = H2Provider(this)
    private val settings by lazy { PropertyStore(this) }
    private val contents by lazy { AnnotationDao(this) }
    override fun getConfig() = config
    override fun getConnectionProvider() = provider
    override fun getMediaStorage() = storage
    override fun getImageLoader() = settings
    // Places laid down in the tests carry their text, so no page data is read.
    override fun getPageData() = null
    override fun getContentStore() = contents
    /** The login session the tests set; the engine's own (ReaderService) is not in the build. */
    var session: ReaderSession? = null
    /** Runs each task at once on the calling thread. */
    override fun getExecutor() = TaskExecutor { task, _ -> task.execute() }
    override fun getDataSource() = session
    override fun getReaderPreferences() = ReaderPreferences(this)
    private val paks = app.event.PakEventDispatcher()
    private val repositoryEvents = app.event.RepositoryEventDispatcher()
    private val sessionEvents = app.event.SessionEventDispatcher()
    private val syncRegistry = sync.SyncRegistry()
    private val pakDao by lazy { PakDao(this) }
    override fun getTaskCache() = paks
    override fun getEventBus() = repositoryEvents
    override fun getRequestCache() = sessionEvents
    override fun getPreferences() = syncRegistry
    override fun getPathHelper() = pakDao
    fun close() = provider.connection.close()
}
