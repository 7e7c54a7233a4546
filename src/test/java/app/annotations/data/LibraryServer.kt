/*
 * Builds the app's real REST client over an intercepting fake server and an in-memory Room
 * database. It also produces server payloads in the packed forms the app downloads: a gzipped
 * data.json, a zipped search index and tar.gz page archives, each run through the app's stream
 * transforms. Tests fill routes before calling a repository; the interceptor records every path in
 * requested and answers from routes. The answering function at the end stands in for a whole
 * interface with fixed return values.
 */
package app.annotations.data

import androidx.room.Room
import annotations.converters.StreamDecryptor
import annotations.converters.StreamWrapper
import annotations.converters.text
import app.di.ApiProvider
import app.di.GraphProvider
import app.entity.DocumentEntity
import app.entity.VersionEntity
import app.listener.ApiErrorDispatcher
import app.remote.dto.DocumentLibraryDTO
import app.remote.dto.DocumentMetadataDTO
import app.remote.dto.DocumentType
import app.remote.dto.VersionLibraryDTO
import app.remote.dto.VersionMetadataDTO
import auth2.FakeTokens
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import json.JsonSerializer
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.robolectric.RuntimeEnvironment
import remote.RemoteSource

/**
 * The app's REST client with a last interceptor answering for the server: [routes] maps a path
 * (after the base URL, without the query) to the body bytes; other paths answer 404. Content is
 * keyed the way the app reads it, with the registration token "reg-1".
 */
class LibraryServer {
    val token = "reg-1"
    val tokens = FakeTokens(token)
    val routes = mutableMapOf<String, ByteArray>()
    /**
     * Paths in call order, repeats included.
     */
    val requested = mutableListOf<String>()
    /**
     * Main-thread queries are allowed so tests can read DAOs from runBlocking.
     */
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    /**
     * The fake-server interceptor is added to the client signed with tokens' manager, so requests
     * pass the app's signing before they are answered.
     */
    private val graph = GraphProvider(RuntimeEnvironment.getApplication()).let { module ->
        val signed = module.remoteSource(tokens.manager()).okHttpClient
        val server = Interceptor { chain ->
            val request = chain.request()
            // The leading slash is removed so route keys read like "mobile/api/v1/pages";
            // encodedPath carries no query, so query parameters never change which route answers.
            val path = request.url.encodedPath.removePrefix("/")
            requested += path
            val body = routes[path]
            // Every response is labelled application/json whatever bytes it holds; a missing route
            // gives 404 with an empty body.
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(if (body == null) 404 else 200).message("status")
                .body((body ?: ByteArray(0)).toResponseBody("application/json".toMediaType()))
                .build()
        }
        module.graphWithRemote(RemoteSource(signed.newBuilder().addInterceptor(server).build()), JsonSerializer(), ApiErrorDispatcher())
    }
    /**
     * All three APIs come from the same graph and so go through the same client and interceptor.
     */
    val versionApi = ApiProvider().versionApi(graph)
    val libraryApi = ApiProvider().libraryApi(graph)
    val searchApi = ApiProvider().searchApi(graph)

    /** Stores document 3 with its version 5 as a sync would. */
    suspend fun storeVersion() {
        // Ids 3 and 5 are the ones every route and StoragePaths call in the tests refer to.
        val version = VersionLibraryDTO(id = 5, revision = 1, own = true, hasProduct = false, concurrentOnly = false)
        val document = DocumentLibraryDTO(3, 1, 0, emptyList(), false, null, listOf(version))
        db.documentsDao().insertDocuments(arrayOf(DocumentEntity.fromDto(document, DocumentMetadataDTO(
            id = 3, title = "Doc", titleShort = "D", publisherName = "P", type = DocumentType.BOOK,
            language = "de", archive = false, singleCover = false
        ))))
        db.versionsDao().insertVersions(arrayOf(VersionEntity.create(3, version, VersionMetadataDTO(
            id = 5, title = "Doc 2026", titleShort = "D", editionShort = "26", trial = false, svgVersion = 0,
            toSale = false, toSaleSvg = false, pod = false, numberOfPages = 1, printShop = false,
            publisherName = "P", language = "de", type = DocumentType.BOOK
        ))))
    }

    /**
     * Closing the GZIPOutputStream through use writes the gzip trailer before toByteArray reads
     * the buffer.
     */
    private fun gzip(bytes: ByteArray) = ByteArrayOutputStream().also { out ->
        GZIPOutputStream(out).use { it.write(bytes) }
    }.toByteArray()

    /** A version's data.json as served: gzipped, keyed with the default key. */
    fun versionData(json: String) = StreamWrapper.wrap(ByteArrayInputStream(gzip(json.toByteArray())), 1, text, 0L).readBytes()

    /** A version's search index as served: a zip holding index/<name> per entry, keyed for the version. */
    fun versionIndex(versionId: Long, files: Map<String, ByteArray>): ByteArray {
        // use closes the zip, which writes its central directory before the bytes are taken.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                files.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry("index/$name")); zip.write(bytes); zip.closeEntry() }
            }
        }.toByteArray()
        // The transform gets the registration token and the version id, whereas versionData passes
        // text and 0L.
        return StreamDecryptor.decrypt(ByteArrayInputStream(zip), 1, token, versionId).readBytes()
    }

    /** A page file as served: tar.gz of its PDF and words, keyed for the page. */
    fun page(pageId: Long, pdf: ByteArray, words: String): ByteArray {
        val tar = ByteArrayOutputStream()
        TarArchiveOutputStream(tar).use { out ->
            for ((name, bytes) in listOf("$pageId.pdf" to pdf, "$pageId-words.json" to words.toByteArray())) {
                // A tar entry's size must be set before its bytes are written.
                out.putArchiveEntry(TarArchiveEntry(name).apply { size = bytes.size.toLong() })
                out.write(bytes)
                out.closeArchiveEntry()
            }
        }
        // The tar is gzipped first and then transformed with the page id, so the pageId passed
        // here must be the id of the route it is served under.
        return StreamDecryptor.decrypt(ByteArrayInputStream(gzip(tar.toByteArray())), 1, token, pageId).readBytes()
    }
}

/** An implementation of interface T answering each named member (getter "getX" for val x) with its value. */
inline fun <reified T> answering(vararg answers: Pair<String, Any?>): T {
    // A member absent from answers returns Unit, and so does one named with a null value, because
    // of the elvis. equals always answers false and hashCode uses identity, so neither ever
    // reaches byName.
    val byName = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, _ ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> false
            "toString" -> "answering ${T::class.java.simpleName}"
            else -> byName[method.name] ?: Unit
        }
    } as T
}
