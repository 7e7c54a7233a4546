/*
 * Tests SearchRepositoryImpl in both scopes. A LIBRARY search goes to the server's search route
 * and its hits are joined with stored versions. A DOCUMENT search runs on a Lucene index that the
 * test writes, packs with versionIndex and saves as version 5's index file. The second test builds
 * its own repository with a real DocumentFilesRepositoryImpl in place of the download proxy; the
 * first uses answering proxies for documents and downloads.
 */
package app.annotations.data

import app.annotations.domain.DocumentsRepository
import app.annotations.domain.DownloadRepository
import annotations.converters.StoragePaths
import app.settings.SearchMode
import java.nio.file.Files
import json.JsonSerializer
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.FieldType
import org.apache.lucene.document.StoredField
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.store.SimpleFSDirectory
import org.apache.lucene.util.Version
import app.settings.SearchScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import result2.Result

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryImplTest {
    private val server = LibraryServer()
    private val repository = SearchRepositoryImpl(
        RuntimeEnvironment.getApplication(), answering<DocumentsRepository>(), answering<DownloadRepository>(),
        server.db, server.searchApi
    )

    @Test
    fun librarySearchAsksTheServerAndKeepsTheQueryInHistory() = runBlocking {
        server.storeVersion()
        // The offset key is spelled lenght and comes back as length 5. The second entry names
        // version 77, which is not stored, and it does not appear among the results.
        server.routes["mobile/api/v1/search"] = """{"entries":[
            {"bestFragment":"die Frist","pageNumber":4,"resultsCount":2,"score":0.5,"versionId":5,"offsets":[{"position":4,"lenght":5}]},
            {"bestFragment":"elsewhere","versionId":77}]}""".toByteArray()

        val found = repository.search("Frist", SearchMode.SMART, SearchScope.LIBRARY, null, null) as Result.Success

        val item = found.value.single()
        assertEquals(listOf(4 to 5), item.offsets.map { it.position to it.length })
        // The hit is joined with stored version 5 of document 3 and takes its short edition 26.
        assertEquals(Triple(3L, 5L, "26"), Triple(item.documentId, item.versionId, item.shortEditionName))
        // The found items also become the current state, and the query Frist goes into history.
        assertEquals(found.value, repository.observeState().first()?.items)
        assertEquals(listOf("Frist"), repository.observeItems().first().map { it.query })
    }

    @Test
    fun documentSearchRunsOnTheDownloadedIndex() = runBlocking {
        server.storeVersion()
        val context = RuntimeEnvironment.getApplication()
        val index = Files.createTempDirectory("index").toFile()
        // TEXT is indexed, tokenized and stored with term vectors, positions and offsets; PATH is
        // only stored.
        val textType = FieldType().apply {
            setIndexed(true); setTokenized(true); setStored(true)
            setStoreTermVectors(true); setStoreTermVectorPositions(true); setStoreTermVectorOffsets(true)
        }
        // use closes the writer, which writes the segment files before they are read below.
        IndexWriter(SimpleFSDirectory(index), IndexWriterConfig(Version.LUCENE_40, StandardAnalyzer(Version.LUCENE_40))).use { writer ->
            listOf("Die Feuerwehr rückt aus.", "Der Rettungsdienst kommt.").forEachIndexed { i, text ->
                writer.addDocument(Document().apply {
                    add(Field("TEXT", text, textType))
                    // Document 0 gets PATH "1", so the Feuerwehr hit comes back as page 1.
                    add(StoredField("PATH", (i + 1).toString()))
                })
            }
        }
        // Every file of the index directory becomes an index/<name> entry keyed for version 5 and
        // is written at the index path of version 5 of document 3.
        StoragePaths.getVersionIndexFile(context, 3, 5)
            .writeBytes(server.versionIndex(5, index.listFiles()!!.associate { it.name to it.readBytes() }))
        val repository = SearchRepositoryImpl(
            context, answering<DocumentsRepository>(),
            DocumentFilesRepositoryImpl(context, server.versionApi, server.db, JsonSerializer(), server.tokens, this),
            server.db, server.searchApi
        )

        val found = repository.search("Feuerwehr", SearchMode.SMART, SearchScope.DOCUMENT, 3, 5) as Result.Success
        assertEquals(listOf(1), found.value.map { it.pageNumber })
        // A word found in neither text gives an empty Success rather than an error.
        val none = repository.search("Zeppelin", SearchMode.SMART, SearchScope.DOCUMENT, 3, 5) as Result.Success
        assertEquals(emptyList<Any>(), none.value)
    }
}
