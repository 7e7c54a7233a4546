/*
 * Serves the app's endpoints on a loopback HttpServer, keeping installations and version tokens in
 * memory. Each request is checked against the routes in list order and handled by the first route
 * that matches. An ApiFailure becomes its own failure answer, and any other exception becomes a
 * 500 answer. Registering creates the bearer token that installation() checks. The version
 * endpoint then issues a trial-only token, and granted() requires that token in the Lookup-Version
 * header, tied to the same installation, before any content is served.
 */
package stubs.server

import annotation.request.ConcurrentVersionReadingRequestBody
import annotation.request.LibraryStructureRequestBody
import annotation.request.RegisterInstallationRequestBody
import annotation.request.VersionTokenRequestBody
import app.pak.remote.PakLibraryDTO
import app.remote.dto.CategoryLibraryDTO
import app.remote.dto.DocumentLibraryDTO
import app.remote.dto.DocumentMetadataDTO
import app.remote.dto.DocumentType
import app.remote.dto.IdNumberDTO
import app.remote.dto.VersionLibraryDTO
import app.remote.dto.VersionMetadataDTO
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import remote.result.LibraryStructureResult
import remote.result.PageShareResult
import remote.result.PagesResult
import remote.result.RegisterInstallationResult
import remote.result.VersionTokenResult

/** A registered installation: its token, what it sent when registering, and its reader. */
class Installation(
    val id: Long,
    val token: String,
    val request: RegisterInstallationRequestBody,
    val created: Long,
) {
    @Volatile var reader: String? = null
    @Volatile var deviceToken: String? = null
}

/** A version token: granted to one installation, for one version, for trial reading. */
class VersionGrant(val installationToken: String, val versionId: Long)

/**
 * The stand-in for the app's content server: the endpoints of the app's Retrofit interfaces
 * (api/auth), on localhost, with its state in memory. Licences are never granted.
 */
class ContentServer(port: Int = DEFAULT_PORT) {
    private val ids = AtomicLong(100)
    val installations = ConcurrentHashMap<String, Installation>()
    val versionTokens = ConcurrentHashMap<String, VersionGrant>()
    /** The versions offered for sale (none at start); their product list stays empty, as no product is for sale here. */
    val onSale: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    val accounts = Accounts(this)
    val services = Services(this)

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port
    val root: String get() = "http://localhost:$port/"

    fun nextId() = ids.incrementAndGet()

    private val routes: List<Route> = buildList {
        add(Route("POST", "mobile/api/v1/installations") { registerInstallation(it) })
        add(Route("PUT", "mobile/api/v1/installations/deviceToken") { call ->
            installation(call).deviceToken = call.string(call.jsonBody(), "deviceToken")
            Answer.ok()
        })
        add(Route("POST", "mobile/api/v1/version") { versionToken(it) })
        add(Route("POST", "mobile/api/v1/library") { library(it) })
        add(Route("POST", "mobile/api/v1/concurrentVersion") { call ->
            installation(call)
            val request = call.receive<ConcurrentVersionReadingRequestBody>()
            throw Licences.refusal(request.paks.firstOrNull()?.login)
        })
        add(Route("GET", "mobile/api/v1/documents") { call ->
            installation(call)
            Answer.json(call.ids().mapNotNull { SampleContent.document(it) }.map { documentMetadata(it) })
        })
        add(Route("GET", "mobile/api/v1/versions") { call ->
            installation(call)
            Answer.json(call.ids().mapNotNull { SampleContent.version(it) }.map { versionMetadata(it) })
        })
        add(Route("GET", "mobile/api/v1/documents/*/cover") { call ->
            val document = SampleContent.document(call.param(0)) ?: throw notFound("document")
            Answer.bytes(document.cover, "image/png")
        })
        add(Route("GET", "mobile/api/v1/versions/*/cover") { call ->
            val document = SampleContent.version(call.param(0)) ?: throw notFound("version")
            Answer.bytes(document.cover, "image/png")
        })
        add(Route("GET", "mobile/api/v1/versions/info") { call ->
            Answer.bytes(ContentFiles.versionData(granted(call).second.version))
        })
        add(Route("GET", "mobile/api/v1/pages") { call ->
            val version = granted(call).second.version
            Answer.json(PagesResult(version.pages.map { IdNumberDTO(it.id, it.number) }))
        })
        add(Route("GET", "mobile/api/v1/pages/sharing") { call ->
            installation(call)
            val document = SampleContent.version(call.queryLong("versionId")) ?: throw notFound("version")
            val number = call.queryLong("pageNumber").toInt()
            if (document.version.pages.none { it.number == number }) throw notFound("page")
            Answer.json(PageShareResult("${root}shared/${document.version.id}/$number"))
        })
        add(Route("GET", "shared/*/*") { call ->
            val document = SampleContent.version(call.param(0)) ?: throw notFound("version")
            val page = document.version.pages.firstOrNull { it.number.toLong() == call.param(1) } ?: throw notFound("page")
            Answer.bytes(page.pdf, "application/pdf")
        })
        add(Route("GET", "mobile/api/v1/pages/*") { call ->
            val (installation, document) = granted(call)
            val page = document.version.pages.firstOrNull { it.id == call.param(0) } ?: throw notFound("page")
            Answer.bytes(ContentFiles.page(page, installation.token))
        })
        add(Route("GET", "mobile/api/v1/versions/index") { call ->
            val (installation, document) = granted(call)
            Answer.bytes(ContentFiles.index(document.version, installation.token))
        })
        add(Route("GET", "mobile/api/v1/versions/media/*") { call ->
            val version = granted(call).second.version
            // A version's media are those its links name (media://<id>), each the sample tone
            if (version.links.none { it.url == "media://${call.param(0)}" }) throw notFound("media")
            Answer.bytes(ContentFiles.tone, "audio/wav")
        })
        addAll(accounts.routes)
        addAll(Licences(this@ContentServer).routes)
        addAll(services.routes)
    }

    init {
        server.createContext("/") { exchange ->
            val answer = try {
                val path = exchange.requestURI.rawPath
                val match = routes.firstNotNullOfOrNull { r -> r.match(exchange.requestMethod, path)?.let { r to it } }
                    ?: throw ApiFailure(404, "not.found", "no endpoint ${exchange.requestMethod} $path")
                match.first.action(Call(exchange, match.second))
            } catch (f: ApiFailure) {
                Answer.failure(f)
            } catch (e: Exception) {
                Answer.failure(ApiFailure(500, "server.error", e.toString()))
            }
            exchange.responseHeaders.add("Content-Type", answer.type)
            exchange.sendResponseHeaders(answer.status, if (answer.bytes.isEmpty()) -1 else answer.bytes.size.toLong())
            exchange.responseBody.use { it.write(answer.bytes) }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
    }

    fun start(): ContentServer = apply { server.start() }
    fun stop() = server.stop(0)

    /** The installation whose registration token the call carries; else invalid.installation.token (401). */
    fun installation(call: Call): Installation {
        val token = call.header("Authorization")?.removePrefix("Bearer ")?.trim()
        return token?.let { installations[it] }
            ?: throw ApiFailure(401, "invalid.installation.token", "unknown registration token")
    }

    /** The installation and the sample version the call's version token was granted for. */
    private fun granted(call: Call): Pair<Installation, SampleDocument> {
        val installation = installation(call)
        val grant = call.header("Lookup-Version")?.let { versionTokens[it] }
        if (grant == null || grant.installationToken != installation.token) {
            throw ApiFailure(401, "invalid.version.token", "unknown version token")
        }
        return installation to SampleContent.version(grant.versionId)!!
    }

    private fun registerInstallation(call: Call): Answer {
        val request = call.receive<RegisterInstallationRequestBody>()
        if (request.ifv.isBlank() || request.bid.isBlank()) throw ApiFailure(400, "bad.request", "bid and ifv are required")
        // One installation per device and app: registering again gives it a new token and
        // drops the old one with its version tokens; the installation keeps its id and reader
        val previous = installations.values.firstOrNull { it.request.ifv == request.ifv && it.request.bid == request.bid }
        previous?.let { old ->
            installations.remove(old.token)
            versionTokens.entries.removeIf { it.value.installationToken == old.token }
        }
        val installation = Installation(
            previous?.id ?: nextId(), UUID.randomUUID().toString(), request, previous?.created ?: System.currentTimeMillis()
        )
        installation.reader = previous?.reader
        installations[installation.token] = installation
        return Answer.json(RegisterInstallationResult(installation.token))
    }

    /** Version tokens are granted for trial reading only: the reader owns nothing here. */
    private fun versionToken(call: Call): Answer {
        val installation = installation(call)
        val request = call.receive<VersionTokenRequestBody>()
        SampleContent.version(request.id) ?: throw notFound("version")
        if (!request.trial) throw Licences.refusal(request.paks.firstOrNull()?.login)
        val token = UUID.randomUUID().toString()
        versionTokens[token] = VersionGrant(installation.token, request.id)
        return Answer.json(VersionTokenResult(token))
    }

    private fun library(call: Call): Answer {
        val installation = installation(call)
        val request = call.receive<LibraryStructureRequestBody>()
        return Answer.json(
            LibraryStructureResult(
                paks = request.paks.map { PakLibraryDTO(it.login, verified = false, hasReadRights = false) },
                verifiedReader = installation.reader != null,
                categories = listOf(CategoryLibraryDTO(SampleContent.CATEGORY_ID, SampleContent.CATEGORY_NAME, 1)),
                documents = SampleContent.documents.mapIndexed { i, doc ->
                    DocumentLibraryDTO(
                        doc.id, 1, i + 1, listOf(SampleContent.CATEGORY_ID), hasProduct = false, notificationTime = null,
                        versions = doc.versions.map { VersionLibraryDTO(it.id, 1, own = false, hasProduct = false, concurrentOnly = false) }
                    )
                }
            )
        )
    }

    private fun documentMetadata(doc: SampleDocument) = DocumentMetadataDTO(
        id = doc.id, title = doc.title, titleShort = doc.version.titleShort, publisherName = PUBLISHER,
        description = doc.description, type = DocumentType.BOOK, language = "de", archive = false, singleCover = true
    )

    private fun versionMetadata(doc: SampleDocument) = VersionMetadataDTO(
        id = doc.version.id, title = doc.version.title, titleShort = doc.version.titleShort,
        description = doc.description, edition = doc.version.edition, editionShort = doc.version.edition,
        trial = true, svgVersion = 0, toSale = doc.version.id in onSale, toSaleSvg = false, pod = false,
        numberOfPages = doc.version.pages.size.toLong(),
        pdfSize = doc.version.pages.sumOf { it.pdf.size }.toLong(),
        trialPdfSize = doc.version.pages.sumOf { it.pdf.size }.toLong(),
        // the handbook is offered in print (print shop: Services)
        printShop = doc.id == 1L, publisherName = PUBLISHER, language = "de", type = DocumentType.BOOK
    )

    companion object {
        const val DEFAULT_PORT = 8089
        const val PUBLISHER = "Stand-in"

        fun notFound(what: String) = ApiFailure(404, "$what.not.found", "no such $what")
    }
}
