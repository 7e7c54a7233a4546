/*
 * Serves the content server's routes for full-text search, statistics, the print shop, user
 * providers, legal documents, news, client state and the media library, with the Annotations
 * routes added after them. Most actions first resolve the caller's installation through
 * server.installation. The printshop page, config.json and legal pages skip that step. Statistics
 * are Base64-decoded, unwrapped with StreamWrapper keyed by the installation's ifv, parsed as a
 * JSON array and kept in memory per installation id. Client state is kept per owner string, and a
 * GET returns it only when it was stored after the timestamp the caller sends. Search reads a
 * query wrapped in angle brackets as one literal text and splits any other query on whitespace. It
 * counts case-insensitive matches in each page's text, then orders results by version and page for
 * BY_PAGE and by match count otherwise.
 */
package stubs.server

import annotation.request.MediaLibrarySearchRequestBody
import annotations.converters.StreamWrapper
import app.remote.dto.ClientStateRequestDTO
import app.remote.dto.ClientStateResponseDTO
import app.remote.dto.LandingPageResponseDTO
import app.remote.dto.LegalDocumentsConfigDTO
import app.remote.dto.MediaLibraryItemDTO
import app.remote.dto.MediaLibrarySearchResultDTO
import app.remote.dto.NewsDTO
import app.remote.dto.OffsetDTO
import app.remote.dto.PriceResponseDTO
import app.remote.dto.SearchEntryDTO
import app.remote.dto.SearchRequestDTO
import app.remote.dto.SearchResponseDTO
import app.remote.dto.SortResult
import app.remote.dto.StatisticsDTO
import app.remote.dto.TimestampResponseDTO
import app.remote.dto.UserInformationRequestDTO
import dto.UserProviderResponseDTO
import dto.UserProvidersResponseDTO
import java.awt.Color
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.JsonArray
import remote.result.MediaFileIdResponse
import remote.result.MediaFileResponse
import remote.result.MediaFolderTeaserResponse
import remote.result.TreeExistsResponse
import remote.result.TreeResponse

/** A file of the media library. */
class MediaFile(val id: Long, val internalId: String, val title: String, val lines: List<String>) {
    val pdf: ByteArray by lazy { PdfWriter.onePage(lines) }
}

/** A news item: its entry in the feed and the page its zip holds. */
class NewsItem(val id: Long, val modification: Long, val title: String, val description: String, val versionId: Long?)

/**
 * The other services of the content server: full-text search, statistics, print shop, user
 * providers, legal documents, news, client state, the media library and annotations.
 */
class Services(private val server: ContentServer) {
    private val searchSessions = AtomicLong()
    /** Statistics records received, decoded, per installation id. */
    val statistics = ConcurrentHashMap<Long, CopyOnWriteArrayList<JsonArray>>()
    /** Client state per owner (reader, else installation): the state and when it was stored. */
    private val clientStates = ConcurrentHashMap<String, Pair<String, Long>>()
    val annotations = Annotations(server)

    private val mediaFolderId = 1L
    private val mediaFiles = listOf(
        MediaFile(501, "merkblatt-loeschmittel", "Merkblatt Löschmittel", listOf("Merkblatt", "Wasser, Schaum, Pulver und CO2.")),
        MediaFile(502, "checkliste-atemschutz", "Checkliste Atemschutz", listOf("Checkliste", "Druck prüfen, Maske dicht, Funk an.")),
    )
    private val mediaModifiedAt = System.currentTimeMillis()

    private val news = listOf(
        NewsItem(301, System.currentTimeMillis() - 86_400_000, "Neue Beispielinhalte", "Zwei Beispielbücher sind verfügbar.", 11),
        NewsItem(302, System.currentTimeMillis(), "Atemschutz kompakt", "Das Heft zum Atemschutz ist da.", 21),
        NewsItem(303, System.currentTimeMillis() - 3_600_000, "Willkommen in der Bibliothek", "Die Beispielbibliothek steht allen Lesern offen.", null),
    )

    /** The reader bound to the installation, else the installation itself, owns client state and annotations. */
    fun owner(installation: Installation) = installation.reader?.let { "reader:$it" } ?: "installation:${installation.id}"

    val routes: List<Route> = listOf(
        Route("POST", "mobile/api/v1/search") { call -> search(call) },
        Route("POST", "mobile/api/v1/statistics") { call ->
            val installation = server.installation(call)
            val request = call.receive<StatisticsDTO>()
            // The app keys the records with its device id, sent as ifv when it registered
            val records = try {
                val keyed = Base64.getDecoder().decode(request.statistic)
                val plain = StreamWrapper.wrap(keyed.inputStream(), 2, installation.request.ifv, 0L).readBytes()
                Call.JSON.decodeFromString<JsonArray>(plain.decodeToString())
            } catch (e: Exception) {
                throw ApiFailure(400, "statistics.invalid", "the statistics can't be read: ${e.message}")
            }
            statistics.getOrPut(installation.id) { CopyOnWriteArrayList() } += records
            Answer.ok()
        },
        Route("GET", "mobile/api/v1/printshops/landingPage") { call ->
            server.installation(call)
            val document = printable(call)
            Answer.json(LandingPageResponseDTO("${server.root}printshop/${document.version.id}"))
        },
        Route("GET", "printshop/*") { call ->
            val document = SampleContent.version(call.param(0)) ?: throw ContentServer.notFound("version")
            Answer.html("<html><body><h1>${document.title}</h1><p>${price(document)} EUR</p></body></html>")
        },
        Route("GET", "mobile/api/v1/printshops/price") { call ->
            server.installation(call)
            Answer.json(PriceResponseDTO(price(printable(call)), "EUR", "inkl. MwSt."))
        },
        // Providers the app's sign-in knows; their identity providers aren't reachable here, so no token is verified
        Route("GET", "mobile/api/v1/userProviders") { call ->
            server.installation(call)
            call.query["oauthKey"] ?: throw ApiFailure(400, "bad.request", "oauthKey is missing")
            Answer.json(UserProvidersResponseDTO(listOf(
                UserProviderResponseDTO(1, "SOCNET", "google_plus", null, false), UserProviderResponseDTO(2, "SOCNET", "facebook", null, true),
            )))
        },
        Route("POST", "mobile/api/v1/userProviders/userInformation") { call ->
            server.installation(call)
            call.receive<UserInformationRequestDTO>()
            throw ApiFailure(403, "reader.login.failed", "the identity token can't be verified here")
        },
        Route("GET", "*/config.json") { call ->
            val bid = call.params[0]
            fun languages(kind: String) = listOf("de", "en").map { LegalDocumentsConfigDTO.LanguageDTO(it, "${server.root}legal/$bid/${kind}_$it.html") }
            Answer.json(LegalDocumentsConfigDTO("1", "de", languages("dse"), languages("impressum"), languages("agb")))
        },
        Route("GET", "legal/*/*") { call ->
            val name = call.params[1].removeSuffix(".html")
            val title = mapOf("dse" to "Datenschutz", "impressum" to "Impressum", "agb" to "Nutzungsbedingungen")[name.substringBefore('_')]
                ?: throw ContentServer.notFound("document")
            Answer.html("<html><body><h1>$title</h1><p>${call.params[0]} (${name.substringAfter('_')}): Stand-in-Server.</p></body></html>")
        },
        Route("GET", "mobile/api/v1/news") { call ->
            server.installation(call)
            val page = call.query["page"]?.toIntOrNull() ?: 0
            val size = call.query["itemsPerPage"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
            val items = news.sortedByDescending { it.modification }.drop(page * size).take(size)
            // A version's news name its category; the others are for every reader
            Answer.json(items.map { NewsDTO(it.id, it.modification, it.title, it.description, it.versionId, it.versionId?.let { "Beispiele" }) })
        },
        Route("GET", "mobile/api/v1/news/*") { call ->
            server.installation(call)
            val item = news.firstOrNull { it.id == call.param(0) } ?: throw ContentServer.notFound("news")
            Answer.bytes(zip("index.html" to "<html><body><h1>${item.title}</h1><p>${item.description}</p></body></html>".toByteArray()), "application/zip")
        },
        Route("GET", "mobile/api/v1/clientState") { call ->
            val installation = server.installation(call)
            val since = call.query["timestamp"]?.toLongOrNull() ?: 0
            val stored = clientStates[owner(installation)]
            Answer.json(if (stored != null && stored.second > since) ClientStateResponseDTO(stored.first, stored.second) else ClientStateResponseDTO())
        },
        Route("PUT", "mobile/api/v1/clientState") { call ->
            val installation = server.installation(call)
            val request = call.receive<ClientStateRequestDTO>()
            val now = System.currentTimeMillis()
            clientStates[owner(installation)] = request.state to now
            Answer.json(TimestampResponseDTO(now))
        },
        Route("GET", "mobile/api/v1/media/tree") { call ->
            server.installation(call)
            val files = mediaFiles.map { MediaLibraryItemDTO(it.title, id = it.id, isNew = false, readRights = "true") }
            Answer.json(TreeResponse(listOf(MediaLibraryItemDTO("Arbeitshilfen", nodeId = mediaFolderId, teaserExists = true, isNew = false, children = files)), mediaModifiedAt))
        },
        Route("GET", "mobile/api/v1/media/tree/exists") { call ->
            server.installation(call)
            Answer.json(TreeExistsResponse(mediaFiles.isNotEmpty()))
        },
        Route("GET", "mobile/api/v1/media/folders/*/teaser") { call ->
            server.installation(call)
            if (call.param(0) != mediaFolderId) throw ContentServer.notFound("folder")
            Answer.json(MediaFolderTeaserResponse("<p>Arbeitshilfen zu den Beispielbüchern (${mediaFiles.size} Dateien).</p>"))
        },
        Route("GET", "mobile/api/v1/media/files") { call ->
            server.installation(call)
            Answer.json(call.ids().mapNotNull { id -> mediaFiles.firstOrNull { it.id == id } }.map { it.toResponse(null) })
        },
        Route("GET", "mobile/api/v1/media/files/id") { call ->
            server.installation(call)
            val file = mediaFiles.firstOrNull { it.internalId == call.query["cacheKey"] } ?: throw ContentServer.notFound("file")
            Answer.json(MediaFileIdResponse(file.id))
        },
        Route("POST", "mobile/api/v1/media/search") { call ->
            server.installation(call)
            val query = call.receive<MediaLibrarySearchRequestBody>().query.trim()
            val hits = mediaFiles.filter { f -> query.isNotEmpty() && (f.title + " " + f.lines.joinToString(" ")).contains(query, ignoreCase = true) }
            Answer.json(hits.map { MediaLibrarySearchResultDTO(it.id, null) })
        },
        Route("GET", "mobile/api/v1/media/files/*") { call -> Answer.bytes(mediaFile(call).pdf, "application/pdf") },
        Route("GET", "mobile/api/v1/media/files/*/download") { call -> Answer.bytes(mediaFile(call).pdf, "application/pdf") },
        Route("GET", "mobile/api/v1/media/files/*/preview") { call ->
            mediaFile(call)
            Answer.bytes(SampleContent.png(Color.LIGHT_GRAY), "image/png")
        },
    ) + annotations.routes

    private fun mediaFile(call: Call): MediaFile {
        server.installation(call)
        return mediaFiles.firstOrNull { it.id == call.param(0) } ?: throw ContentServer.notFound("file")
    }

    private fun MediaFile.toResponse(snippet: String?) = MediaFileResponse(
        id = id, internalId = internalId, title = title, description = lines.last(), origin = ContentServer.PUBLISHER,
        type = "pdf", fileName = "$internalId.pdf", sizeKb = (pdf.size + 1023) / 1024, calculatedSizeKb = (pdf.size + 1023) / 1024,
        numberOfPages = 1, link = null, snippet = snippet
    )

    private fun printable(call: Call): SampleDocument =
        SampleContent.version(call.queryLong("versionId")) ?: throw ContentServer.notFound("version")

    /** A print costs 2 EUR plus 10 cents a page. */
    private fun price(document: SampleDocument): Float = 2f + 0.1f * document.version.pages.size

    /** Finds the query's words in the page texts of the versions asked for (all when none). */
    private fun search(call: Call): Answer {
        server.installation(call)
        val request = call.receive<SearchRequestDTO>()
        // Character mode sends "<text>": the text is found as written, within words too
        val exact = request.query.trim().takeIf { it.length > 1 && it.startsWith("<") && it.endsWith(">") }?.let { listOf(it.substring(1, it.length - 1)) }
        val words = (exact ?: request.query.split(Regex("\\s+"))).filter { it.isNotBlank() }
        val documents = SampleContent.documents.filter { request.versions.isNullOrEmpty() || it.version.id in request.versions!! }
        val entries = documents.flatMap { doc ->
            doc.version.pages.mapNotNull { page ->
                val offsets = words.flatMap { w ->
                    Regex(Regex.escape(w), RegexOption.IGNORE_CASE).findAll(page.text).map { OffsetDTO(it.range.first, w.length) }.toList()
                }.sortedBy { it.position }
                if (words.isEmpty() || offsets.isEmpty()) null
                else SearchEntryDTO(
                    bestFragment = page.lines.first { l -> words.any { l.contains(it, ignoreCase = true) } },
                    pageNumber = page.number, resultsCount = offsets.size, score = offsets.size.toFloat(),
                    versionId = doc.version.id, offsets = offsets, versionTitle = doc.version.title, titles = listOf(doc.title)
                )
            }
        }.let { list -> if (request.sortResult == SortResult.BY_PAGE) list.sortedWith(compareBy({ it.versionId }, { it.pageNumber })) else list.sortedByDescending { it.score } }
        return Answer.json(SearchResponseDTO(entries, searchSessions.incrementAndGet(), entries.sumOf { it.resultsCount ?: 0 }))
    }

    private fun zip(vararg files: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> files.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() } }
    }.toByteArray()
}
