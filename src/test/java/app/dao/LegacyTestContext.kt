/*
 * Runs the legacy engine on a fresh storage directory. Its config points there, tasks run at once
 * on the calling thread, no page data is supplied, and a session set by a test takes the place of
 * the data source. close shuts the shared connection.
 */
package app.dao

import app.reader.AppConfig
import app.reader.AppContext2
import reader.ReaderSession
import task.TaskExecutor
import java.io.File

/** The legacy engine's own context over one storage directory, running each task at once. */
class LegacyTestContext(dir: File) : AppContext2() {
    init {
        config = AppConfig().apply { storageDir = dir }
    }
    /** The login session a test sets in place of the engine's own (ReaderService). */
    var session: ReaderSession? = null
    // Places laid down in the tests carry their text, so no page data is read.
    override fun getPageData() = null
    override fun getExecutor() = TaskExecutor { task, _ -> task.execute() }
    override fun getDataSource(): ReaderSession = session ?: super.getDataSource()
    fun close() = connectionProvider.connection.close()
}
