package de.peltetro.lookup.service

import androidx.test.core.app.ApplicationProvider
import app.annotations.data.RegistrationRepositoryImpl
import app.annotations.data.TestServer
import app.annotations.data.fake
import app.annotations.data.memoryDb
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.di.StoreModule
import app.settings.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The push service's new token, with its fields set as its injector sets them; the test plays Firebase (messages: PushMessagesTest). */
@RunWith(RobolectricTestRunner::class)
class FcmServiceTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val server = TestServer()
    private val scope = CoroutineScope(Job())
    private val service = Robolectric.buildService(FcmService::class.java).get().apply {
        fcmSettings = scope
        fcmRepository = RegistrationRepositoryImpl(
            context,
            server.apis.syncApi(server.graph),
            server.apis.libraryApi(server.graph),
            StoreModule().provideApiTokensState(context),
            memoryDb(),
            fake<PreferencesRepository> { name, _ ->
                if (name == "observeSettings") flowOf(AppState()) else Unit
            },
            fake<InstallationRepository>(),
            server.tokens,
        )
    }

    @Test
    fun aNewTokenReachesTheServer() = runBlocking {
        service.onNewToken("push-7")
        scope.coroutineContext.job.children.toList().joinAll()

        val (path, body) = server.sent.single()
        assertEquals("PUT mobile/api/v1/installations/deviceToken", path)
        assertEquals("""{"deviceToken":"push-7"}""", body)
    }
}
