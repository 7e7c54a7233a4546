/*
 * Checks which fallback VersionDownloadTask offers for a failed TaskException. The codes
 * wrong.account.credentials and wrong.credentials give a LoginRetryTask, and other codes give
 * null. Running the retry clears the validated flag in reader preferences, and the test sets that
 * flag first so that the change can be seen.
 */
package app.download

import app.dao.LegacyTestContext
import app.login.LoginRetryTask
import com.cyvotra.mylbw.api.impl.TaskException
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class VersionDownloadTaskTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun `a refused login is answered by a login retry that drops the stored login, other errors by none`() {
        val context = LegacyTestContext(tmp.newFolder())
        context.readerPreferences.setValidated(true)
        assertTrue(context.readerPreferences.isValidated)
        val task = VersionDownloadTask(context, 7L)

        // A code that is not about credentials gets no fallback task.
        assertNull(task.getFallbackTask(TaskException(task, "version.not.found")))
        val retry = task.getFallbackTask(TaskException(task, "wrong.account.credentials"))
        assertTrue(retry is LoginRetryTask)
        assertTrue(task.getFallbackTask(TaskException(task, "wrong.credentials")) is LoginRetryTask)

        retry!!.execute()
        assertFalse(context.readerPreferences.isValidated)
        context.close()
    }
}
