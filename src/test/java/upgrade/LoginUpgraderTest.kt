/*
 * Runs LoginUpgrader on a store whose reader signed in through XAM and which holds one audio file
 * with an odd suffix. The helper builds that store and plugs in a ReaderSession whose login state
 * depends only on the given session id. It then runs the upgrade and returns the provider read
 * back together with the folder. With a session, the provider becomes RABRS and the file gets an
 * .mp3 name; without one, the provider stays XAM. Either way, login.patch ends at 2.
 */
package upgrade

import app.dao.LegacyTestContext
import app.dao.ReaderPreferences
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider
import com.cyvotra.mylbw.api.impl.dto.SocialNet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reader.ReaderSession
import java.io.File

/**
 * Robolectric supplies the Android framework classes on the plain JVM.
 */
@RunWith(RobolectricTestRunner::class)
class LoginUpgraderTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** Upgrades a store whose reader logged in through XAM, with or without a session. */
    private fun upgrade(sessionId: String?): Pair<SocialNet, File> {
        val dir = tmp.newFolder()
        val context = LegacyTestContext(dir)
        val preferences = ReaderPreferences(context)
        preferences.login = "reader@example.org"
        preferences.setLoginProvider(ReaderLoginProvider(SocialNet.XAM))
        File(dir, "media").mkdirs()
        // The bytes begin with an ID3 tag, which marks MP3 audio; the test expects the upgrade to
        // rename the file to n-1.mp3.
        File(dir, "media/n-1.0xFFFB").writeBytes("ID3 audio".toByteArray())
        // isLoggedIn is true only when a session id was given; the user name and provider are read
        // from the preferences at call time, so they follow what the upgrade stores.
        context.session = object : ReaderSession {
            override fun isLoggedIn() = sessionId != null
            override fun getUserName() = preferences.login
            override fun getLoginProvider() = preferences.loginProvider
            override fun getSessionId() = sessionId
            override fun logout() {}
            override fun openStream(partitionId: String?) = null
            override fun getPublisher() = null
        }
        LoginUpgrader(context).upgrade()
        assertEquals("2", File(dir, "login.patch").readText())
        // A fresh ReaderPreferences reads the provider that the upgrade stored.
        val type = ReaderPreferences(context).loginProvider.type
        context.close()
        return type to dir
    }

    @Test
    fun `the login upgrade fixes audio file names and moves XAM sessions to RABRS`() {
        val (type, dir) = upgrade("session-1")
        assertEquals(SocialNet.RABRS, type)
        assertTrue(File(dir, "media/n-1.mp3").isFile)
        // This second run uses its own temporary folder, so it starts from an untouched store.
        assertEquals("without a session the provider stays", SocialNet.XAM, upgrade(null).first)
    }
}
