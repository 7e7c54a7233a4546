package de.peltetro.lookup.ui.main.account

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import annotation.request.RegisterInstallationRequestBody
import app.annotations.data.AccountRepositoryImpl
import app.annotations.data.ActivationCodesRepositoryImpl
import app.annotations.data.AppStateRepositoryImpl
import app.annotations.data.CategoryRepositoryImpl
import app.annotations.data.SocialNetworksRepositoryImpl
import app.annotations.data.UserPreferencesRepositoryImpl
import app.annotations.data.fake
import app.annotations.data.fileStore
import app.annotations.data.memoryDb
import app.annotations.domain.CredentialStore
import app.annotations.domain.DocumentStore
import app.annotations.domain.DocumentsRepository
import app.annotations.domain.TranslationRepository
import app.di.ApiProvider
import app.di.GraphProvider
import app.di.StoreModule
import app.listener.ApiErrorDispatcher
import app.serializers.ProfileSerializer
import app.serializers.SessionSerializer
import auth2.AuthorizationManager
import de.peltetro.lookup.LookUpApplication
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import reader.auth.ReaderAuthManager
import result2.Result
import stubs.server.ContentServer
import stubs.server.Reader

/**
 * One device of the app against the stand-in server: its registration and the real account,
 * activation-code and social-network repositories, as the app builds them.
 */
class ServerApp : CredentialStore, TranslationRepository {
    val server = ContentServer(0).start()
    val context: Context = ApplicationProvider.getApplicationContext()
    private var token: String? = null
    private val module = GraphProvider(server.root)
    val apis = ApiProvider()
    private val dispatcher = ApiErrorDispatcher()
    private val plain = module.graph(JsonSerializer(), dispatcher)
    val graph = module.graphWithRemote(module.remoteSource(AuthorizationManager({ this }, this)), JsonSerializer(), dispatcher)
    val db = memoryDb()
    val accounts = AccountRepositoryImpl(
        context, apis.authApi(graph), apis.accountApi(graph), StoreModule().provideReaderState(context), db, this,
        fake<DocumentsRepository> { _, _ -> null }, dispatcher, CoroutineScope(Dispatchers.IO),
    )
    val preferences = AppStateRepositoryImpl(fileStore(ProfileSerializer), accounts, fake<DocumentStore> { _, _ -> null })
    val socialNetworks = SocialNetworksRepositoryImpl(
        db, apis.userProviderApi(graph), preferences, StoreModule().provideReaderState(context), "abWU3WO97JP4Rr8B-sL3FOl4A81",
    )
    val codes = ActivationCodesRepositoryImpl(apis.documentApi(graph), apis.pakApi(graph), apis.libraryApi(graph), db, accounts)
    val sessions = CategoryRepositoryImpl(db, UserPreferencesRepositoryImpl(fileStore(SessionSerializer)))

    init {
        (context as LookUpApplication).appSettings = ReaderAuthManager()
    }

    /** A reader account on the server, logged in on this device when [loggedIn]. */
    fun reader(login: String = "me@example.org", password: String = "secret1", loggedIn: Boolean = false): Reader {
        server.accounts.readers[login] = Reader(login, password, "EN")
        if (loggedIn) runBlocking { check(accounts.login(login, password = password) is Result.Success) }
        return server.accounts.readers.getValue(login)
    }

    /** The reader bound to this device's installation on the server. */
    fun boundReader() = server.installations[token]?.reader

    override suspend fun getAccessToken() = token
    override suspend fun getRefreshToken() = "device-1"
    override suspend fun saveAccessToken(accessToken: String) { token = accessToken }
    override suspend fun getCurrentLanguage(): Result<String> =
        when (val r = apis.syncApi(plain).registerInstallation(
            RegisterInstallationRequestBody("app.test", "device-1", "ANDROID", "Test phone", "phone", "android 15")
        )) {
            is Result.Success -> Result.Success(r.value.token).also { token = it.value }
            is Result.Error -> Result.Error(r.error)
        }
    override suspend fun fetchTranslation(id: Long): Result<String> = Result.Success("")
    override fun getCachedTranslation(id: Long): String? = null
    override fun clearTranslations() {}
    override suspend fun setTargetLanguage(language: String) = Result.Success(Unit)

    fun stop() {
        server.stop()
        db.close()
    }
}

/** The account graph's routes around [screen]; every other route shows its name. */
fun AndroidComposeTestRule<*, ComponentActivity>.showInGraph(
    start: String,
    vararg others: String,
    screen: @Composable (NavHostController) -> Unit,
): () -> String? {
    lateinit var nav: NavHostController
    setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable(start) { screen(nav) }
            others.forEach { route -> composable(route) { Text("route $route") } }
        }
    }
    return { nav.currentDestination?.route }
}

/** Puts [text] into the [index]th text field of the screen. */
fun AndroidComposeTestRule<*, ComponentActivity>.type(index: Int, text: String) =
    onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

/** Waits for a node showing [text] (the answer of a server call). */
fun AndroidComposeTestRule<*, ComponentActivity>.waitFor(text: String, substring: Boolean = false) =
    waitUntil(5000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** The clickable node with [text] (buttons, links), not a title with the same words. */
fun AndroidComposeTestRule<*, ComponentActivity>.button(text: String): SemanticsNodeInteraction =
    onNode(hasText(text) and hasClickAction())
