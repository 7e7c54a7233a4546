/*
 * Checks three small repositories against a TestServer, whose answers map keys a method and path
 * to a status code and a body, and against a fake PreferencesRepository that records each method
 * name it receives in events. The social networks test syncs, reads the stored providers back, and
 * checks which preference call came last and that the server saw exactly one request. The print
 * shop test pairs one successful answer with one refusal and checks that the refusal comes back
 * only as its error code. The deep link test drives DeepLinksRepositoryImpl with an account whose
 * sync is off and reads each outcome from observeLinkResult.
 */
package app.annotations.data

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.annotation.LinkEvent
import app.annotation.PrintShopPrice
import app.annotation.SocialProvider
import app.annotations.domain.AccountRepository
import app.annotations.domain.PreferencesRepository
import app.api.ApplicationError
import app.api.ApplicationError.LibraryError
import app.di.StoreModule
import app.settings.AppState
import app.sync.SyncLibraryUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result2.Result

/** Social networks, print shop, purchases and deep links. */
@RunWith(RobolectricTestRunner::class)
class SmallRepositoriesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val server = TestServer()
    /**
     * Method names in call order; the tests read the last entry to learn which preference call
     * came last.
     */
    private val events = mutableListOf<String>()
    /**
     * The lambda receives the method name and its arguments; observeSettings gets a flow holding a
     * default AppState, and every other call gets Unit.
     */
    private val preferences = fake<PreferencesRepository> { name, args ->
        events += name
        when (name) {
            "observeSettings" -> flowOf(AppState())
            else -> Unit
        }
    }

    @Test
    fun socialNetworksAreReplacedFromTheServerAndTheSyncIsRecorded() = runBlocking {
        val repository = SocialNetworksRepositoryImpl(
            memoryDb(), server.apis.userProviderApi(server.graph), preferences,
            StoreModule().provideReaderState(context), "key-1"
        )
        // The key joins the HTTP method and the path; the body carries one provider of type SOCNET
        // named google_plus, which must come back from observeCategories as SocialProvider.GOOGLE.
        server.answers["GET mobile/api/v1/userProviders"] = 200 to
            """{"userProviders":[{"id":4,"type":"SOCNET","name":"google_plus","hint":null,"deprecated":false}]}"""

        assertEquals(Result.Success(Unit), repository.syncAll())
        assertEquals(listOf(SocialProvider.GOOGLE), repository.observeCategories().first().map { it.name })
        // The sync must end with clearPreferences as the last preference call it makes.
        assertEquals("clearPreferences", events.last())
        assertEquals("GET mobile/api/v1/userProviders", server.paths().single())
    }

    @Test
    fun printShopPriceAndLandingPage() = runBlocking {
        val repository = PrintShopRepositoryImpl(server.apis.printShopApi(server.graph))
        server.answers["GET mobile/api/v1/printshops/price"] = 200 to """{"price":12.5,"currency":"EUR","taxes":null}"""
        // refusal builds a failing answer that carries this error code, and errorCode reads the
        // code back from the Result.
        server.answers["GET mobile/api/v1/printshops/landingPage"] = refusal("printshop.unavailable")

        assertEquals(Result.Success(PrintShopPrice(12.5f, "EUR", null)), repository.getProfile(3))
        assertEquals("printshop.unavailable", repository.getAvatarUrl(3).errorCode())
    }

    @Test
    fun brokenLinksAndFolderInvitationsWithoutSyncAreReported() = runBlocking {
        // Any account call other than observeSyncEnabled throws with the method's name, so the
        // test fails if the handler asks the account anything else.
        val account = fake<AccountRepository> { name, _ -> if (name == "observeSyncEnabled") flowOf(false) else error(name) }
        val handler = DeepLinksRepositoryImpl(
            fake(), fake(), account, fake(), SyncLibraryUseCase(CoroutineScope(Dispatchers.IO), fake(), fake(), fake(), account)
        )

        // The document id in the fragment is not a number, so the link is reported as
        // DeepLinkNotSupported.
        handler.processLink(Uri.parse("https://app.example/#doc/not-a-number"), withWarns = false)
        assertEquals(LibraryError.DeepLinkNotSupported, handler.observeLinkResult().value?.error)

        // The agsu parameter carries the folder uuid; with sync off, the event keeps the uuid and
        // carries SubscribeGroupLoginRequired as its error.
        handler.processLink(Uri.parse("https://app.example/?agsu=folder-1"), withWarns = false)
        val event = handler.observeLinkResult().value as LinkEvent.AnnotationFolderEvent
        assertEquals("folder-1", event.annotationFolderUuid)
        assertEquals(LibraryError.SubscribeGroupLoginRequired, event.error)

        // clearPendingLink must reset the observed result to null.
        handler.clearPendingLink()
        assertEquals(null, handler.observeLinkResult().value)
    }
}
