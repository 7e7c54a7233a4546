/*
 * Starts a ContentServer on a system-chosen port for each test and calls it through the app's own
 * client stack. Each test thus checks the server against the app's request signing, token handling
 * and decoding. Device plays one installation and is handed to AuthorizationManager. Its
 * getCurrentLanguage registers the installation and keeps the returned access token, and its
 * fetchTranslation asks for a version token and caches it. The tests cover registration,
 * re-registration after a refused token, decrypting a version's pages and search index, and the
 * server's ApiError codes.
 */
package stubs.server

import annotation.request.LibraryStructureRequestBody
import annotation.request.RegisterInstallationRequestBody
import annotation.request.VersionTokenRequestBody
import annotations.converters.DecodeUtils
import annotations.converters.StreamDecryptor
import app.remote.dto.DocumentFormat
import app.annotation.DocumentVersionData
import app.annotation.PageWords
import app.annotations.domain.CredentialStore
import app.annotations.domain.TranslationRepository
import app.api.ApplicationError
import app.di.ApiProvider
import app.di.GraphProvider
import app.listener.ApiErrorDispatcher
import app.pak.remote.PakLoginRequestDTO
import app.remote.dto.LoginRequestDTO
import app.remote.dto.RegistrationRequestDTO
import auth2.AuthorizationManager
import auth2.RequestTag
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipInputStream
import json.JsonSerializer
import kotlinx.coroutines.runBlocking
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.queryparser.classic.QueryParser
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.store.SimpleFSDirectory
import org.apache.lucene.util.Version
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import result.GermanAnalyzer2
import result2.Result

/**
 * The stand-in server on a free port, called through the app's own client: GraphProvider with
 * the server's root, ApiProvider's interfaces and AuthorizationManager signing the calls.
 */
class ContentServerTest {
    /**
     * Port 0 lets the system pick a free port, and server.root carries the resulting address to
     * GraphProvider.
     */
    private val server = ContentServer(0).start()

    @After
    fun stop() = server.stop()

    /** One app installation: its token store and the registration the manager falls back on. */
    private inner class Device(private val deviceId: String) : CredentialStore, TranslationRepository {
        // Public, so a test can put a token the server never issued in its place.
        var token: String? = null
        private val versionTokens = mutableMapOf<Long, String>()
        private val module = GraphProvider(server.root)
        private val apis = ApiProvider()
        // plain carries no AuthorizationManager, so the registration in getCurrentLanguage goes
        // out unsigned. All other calls use graph, whose remote source signs requests with this
        // device's tokens.
        private val plain = module.graph(JsonSerializer(), ApiErrorDispatcher())
        val graph = module.graphWithRemote(
            module.remoteSource(AuthorizationManager({ this }, this)), JsonSerializer(), ApiErrorDispatcher()
        )

        override suspend fun getAccessToken() = token
        // The device id stands in as the refresh token, which is what the server registers.
        override suspend fun getRefreshToken() = deviceId
        override suspend fun saveAccessToken(accessToken: String) { token = accessToken }

        // The registration's Success replaces token with the issued one and returns it, while an
        // Error passes through without touching token.
        override suspend fun getCurrentLanguage(): Result<String> =
            when (val r = apis.syncApi(plain).registerInstallation(
                RegisterInstallationRequestBody("app.test", deviceId, "ANDROID", "Test phone", "phone", "android 15")
            )) {
                is Result.Success -> Result.Success(r.value.token).also { token = it.value }
                is Result.Error -> Result.Error(r.error)
            }

        // Requests a PDF token for version id through the signed graph and caches it under that
        // id.
        override suspend fun fetchTranslation(id: Long): Result<String> =
            when (val r = apis.libraryApi(graph).getVersionToken(VersionTokenRequestBody(id, true, emptyList(), listOf(DocumentFormat.PDF), false))) {
                is Result.Success -> Result.Success(r.value.token).also { versionTokens[id] = r.value.token }
                is Result.Error -> Result.Error(r.error)
            }

        // Returns null for a version until fetchTranslation has succeeded for it.
        override fun getCachedTranslation(id: Long) = versionTokens[id]
        override fun clearTranslations() = versionTokens.clear()
        override suspend fun setTargetLanguage(language: String) = Result.Success(Unit)
    }

    private val apis = ApiProvider()
    private val device = Device("device-1")

    /**
     * An Error result fails the cast here, so the test stops at the failing call.
     */
    private fun <T> Result<T>.value(): T = (this as Result.Success).value

    @Test
    fun registrationGivesTheTokenTheLibraryCallCarries() = runBlocking<Unit> {
        val library = apis.libraryApi(device.graph)
            .getLibraryStructure(LibraryStructureRequestBody(emptyList(), listOf(DocumentFormat.PDF), false)).value()

        // The library call found no token, so the client registered first, and the server now
        // knows exactly that one token.
        assertEquals(setOf(device.token), server.installations.keys)
        // Document 1 has version 11, and document 2 lists 21 before 20.
        assertEquals(listOf(1L to listOf(11L), 2L to listOf(21L, 20L)), library.documents.map { d -> d.id to d.versions.map { it.id } })
        // Document ids go to the server as one comma-joined string.
        val titles = apis.versionApi(device.graph).getDocuments("1,2").value().map { it.title }
        assertEquals(SampleContent.documents.map { it.title }, titles)

        // A token the server doesn't know is refused with 401, and the client registers again
        device.token = "stale"
        apis.versionApi(device.graph).getVersions("21").value()
        assertNotEquals("stale", device.token)
        // Registering the same device again leaves one installation under the new token, not two.
        assertEquals(setOf(device.token), server.installations.keys)
    }

    @Test
    fun versionPageAndIndexDecodeThroughTheAppsCodecs() = runBlocking<Unit> {
        val api = apis.versionApi(device.graph)
        // The calls below are tagged with version 11.
        val tag = RequestTag.VersionToken(11)
        val pages = api.getPages(tag).value().pages
        // The sample's second page is compared with the second page the server listed.
        val sample = SampleContent.version(11)!!.version.pages[1]
        assertEquals(sample.id, pages[1].id)

        var data: DocumentVersionData? = null
        // The decoded text reaches only the lambda, so the result leaves it through data.
        DecodeUtils.decodeStreamAsStringWithAction(api.getVersionInfo(tag).value().byteStream()) {
            data = JsonSerializer().json.decodeFromString<DocumentVersionData>(it)
        }
        assertEquals(pages.map { it.id }, data!!.pagesInfo.map { it.id })

        val file = api.getPage(sample.id, tag).value().bytes()
        val entries = mutableMapOf<String, ByteArray>()
        // The page archive is opened with the device's token and the page id, and each entry is
        // kept by its name, such as "<id>.pdf" and "<id>-words.json".
        DecodeUtils.readTarArchive(file.inputStream(), device.token, sample.id) { tar ->
            generateSequence { tar.nextEntry }.forEach { entries[it.name] = tar.readBytes() }
        }
        assertArrayEquals(sample.pdf, entries["${sample.id}.pdf"])
        val words = JsonSerializer().json.decodeFromString<PageWords>(entries.getValue("${sample.id}-words.json").decodeToString())
        assertEquals(listOf("Löschmittel", "Wasser", "kühlt"), words.words.take(3).map { it.word })

        val index = api.getVersionIndex(tag).value().bytes()
        val dir = Files.createTempDirectory("index").toFile()
        // The index download is decrypted with the device's token and version 11 before it is
        // unzipped. Every file entry is then written under dir, with its parent folders created
        // first.
        ZipInputStream(StreamDecryptor.decrypt(index.inputStream(), 2, device.token, 11)).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }
                .forEach { File(dir, it.name).apply { parentFile.mkdirs() }.writeBytes(zip.readBytes()) }
        }
        DirectoryReader.open(SimpleFSDirectory(File(dir, "index"))).use { reader ->
            val query = QueryParser(Version.LUCENE_40, "TEXT", GermanAnalyzer2("src/main/assets/german_stop.txt")).parse("Wasser")
            val hit = IndexSearcher(reader).search(query, 5).scoreDocs.single()
            // Wasser occurs only on the page stored with PATH "2".
            assertEquals("2", reader.document(hit.doc).get("PATH"))
        }
        dir.deleteRecursively()
    }

    @Test
    fun activationCodeIsRefusedWithItsCode() = runBlocking<Unit> {
        // The server does not know this activation code.
        val result = apis.pakApi(device.graph).loginPak(PakLoginRequestDTO("ABC-123", "secret", false))
        assertEquals("pak.not.found", ((result as Result.Error).error as ApplicationError.ApiError).code)
    }

    @Test
    fun readerLoginIsCheckedAndLimitedToThreeInstallations() = runBlocking<Unit> {
        val accounts = apis.accountApi(device.graph)
        accounts.register(RegistrationRequestDTO("reader@example.org", "pw", localization = "de")).value()
        val again = accounts.register(RegistrationRequestDTO("reader@example.org", "pw", localization = "de"))
        assertEquals("reader.already.exists", ((again as Result.Error).error as ApplicationError.ApiError).code)

        // Devices 2 to 4 each first fail with a wrong password and then log in with the right one.
        // Together with device-1, which registered the account, device-4 would be a fourth
        // installation, so it alone is refused.
        val codes = (2..4).map { n ->
            val other = apis.accountApi(Device("device-$n").graph)
            assertEquals(
                "reader.login.failed",
                ((other.login(LoginRequestDTO("reader@example.org", "wrong")) as Result.Error).error as ApplicationError.ApiError).code
            )
            when (val r = other.login(LoginRequestDTO("reader@example.org", "pw"))) {
                is Result.Success -> "ok"
                is Result.Error -> (r.error as ApplicationError.ApiError).code
            }
        }
        assertEquals(listOf("ok", "ok", "reader.max.installation.limit"), codes)
        // The installations are device-1, device-2 and device-3.
        assertEquals(3, accounts.getReaderInstallations().value().installations.size)
    }
}
