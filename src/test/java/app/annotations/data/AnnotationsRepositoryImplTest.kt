/*
 * Builds `AnnotationsRepositoryImpl` installations over separate in-memory Room databases that
 * share one in-memory `AnnotationApi`, so what one installation syncs another can pull. Each
 * installation is seeded with a personal folder, document 1, version 11 (plus 10 on request), and
 * page 5 linked to version 11. Downloads and accounts are reflection proxies that answer by method
 * name. Hooks hand the test the download callback and account listener that the repository
 * registers. The server decodes each sync body and applies new, modified and deleted items to its
 * maps. It answers with a rising version and uuid lists, which its batch-fetch methods resolve
 * from the same maps.
 */
package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import annotation.AnnotationAttachmentDto
import annotation.AnnotationDto
import annotation.AnnotationFolderDto
import annotation.AnnotationFolderVersionDto
import annotation.AnnotationPlaceDTO
import annotation.UpdateInfoDTO
import annotation.request.AnnotationSyncRequestBody
import api.auth.AnnotationApi
import app.annotation.AnnotationFolder
import app.annotation.Box
import app.annotation.LoadState
import app.annotation.PageInfo
import app.annotation.PageText
import app.annotation.PageWord
import app.annotation.ReaderState
import app.annotation.SyncState
import app.annotations.domain.AccountRepository
import app.annotations.domain.DownloadRepository
import app.entity.DocumentEntity
import app.entity.DocumentKind
import app.entity.PageEntity
import app.entity.PageToVersionEntity
import app.entity.VersionEntity
import app.annotation.ExtendedLoadingStatus
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import de.peltetro.lookup.data.source.local.AppDatabase
import java.lang.reflect.Proxy
import java.util.Date
import json.JsonSerializer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.result.AnnotationSyncResult
import remote.result.AnnotationVersionsResult
import result2.Result

/**
 * Two installations of the reader, each with its own database, share one annotation server
 * written here: what one creates and syncs, the other brings back with its own sync.
 */
@RunWith(RobolectricTestRunner::class)
class AnnotationsRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One server per test, shared by every installation that test builds.
     */
    private val server = FakeAnnotationServer()
    /**
     * Every database opened by `installation()`, all closed after each test.
     */
    private val databases = mutableListOf<AppDatabase>()

    @After
    fun close() = databases.forEach { it.close() }

    @Test
    fun syncCarriesFoldersAnnotationsAndNotesToAnotherInstallation() = runBlocking {
        val first = installation()
        // `deleteDocumentFile` adds a folder with this title, which the next line finds among the
        // documents.
        first.deleteDocumentFile("Work")
        val folder = first.observeDocuments().first().single { it.title == "Work" }
        // After `closeDocument(folder)`, the annotation built next belongs to that folder, as the
        // second installation's `folderNames` check shows.
        first.closeDocument(folder)
        // An annotation on version 11 whose word range 1..2 is what the second installation
        // rebuilds as "two three".
        val placed = first.buildDocumentMeta(11, 0, 0, 1, 2, ReaderState.Idle, "")
        first.addTextAttachment(placed.uuid, "remember this")
        // A three-byte recording in the cache directory, so its upload can be compared byte for
        // byte on the server.
        val recording = java.io.File(context.cacheDir, "rec.mp3").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val audio = first.addAudioAttachment(placed.uuid, android.net.Uri.fromFile(recording))

        // One sync uploads the folder, annotation, place, note and recording, after which the
        // server holds only this annotation.
        assertEquals(Result.Success(Unit), first.refreshDocuments())
        assertEquals(listOf(placed.uuid), server.annotations.keys.toList())
        assertEquals("Work", server.folders[folder.uuid]?.name)

        // A second installation with its own freshly seeded database syncs against the same
        // server.
        val second = installation()
        assertEquals(Result.Success(Unit), second.refreshDocuments())
        val brought = second.observeAnnotations(11).first().single()
        assertEquals(placed.uuid, brought.annotation.uuid)
        assertEquals(listOf(folder.uuid), brought.annotation.folderNames)
        assertEquals(SyncState.UpToDate, brought.annotation.syncState)
        // The place's text is rebuilt from the page's words 1..2.
        assertEquals("two three", brought.annotation.place.annotatedText)
        assertEquals("remember this", brought.attachments.filterIsInstance<app.annotation.Annotation2.TextAnnotation>().single().text)
        // The recording travelled as a file part and was downloaded again.
        assertEquals(audio.uuid, brought.attachments.filterIsInstance<app.annotation.Annotation2.AudioAnnotation>().single().uuid)
        // The bytes arrived through the multipart part that the attachment's index pointed to.
        assertEquals(listOf<Byte>(1, 2, 3), server.files[audio.uuid]?.toList())

        // A deletion on the second one reaches the server and, with the next sync, the first.
        second.deletePlacedAnnotation(brought.annotation)
        // After the deletion sync, the server's orphan sweep also drops the annotation's place and
        // note.
        assertEquals(Result.Success(Unit), second.refreshDocuments())
        assertTrue(server.annotations.isEmpty())
        // After its next sync, the first installation no longer lists the deleted annotation.
        first.refreshDocuments()
        assertTrue(first.observeAnnotations(11).first().isEmpty())
    }

    @Test
    fun sharingAFolderSyncsItFirstAndStoresTheShareName() = runBlocking {
        val store = installation()
        store.deleteDocumentFile("Team")
        val folder = store.observeDocuments().first().single { it.title == "Team" }

        // The server answers with the requested share name plus "-1", so "team" becomes the stored
        // share name "team-1".
        assertEquals(Result.Success("https://share.example/team-1"), store.searchText(folder, "team"))
        val shared = store.observeDocumentById(folder.uuid).first()!!
        assertTrue(shared.isShared)
        assertEquals("team-1", shared.shareName)
        // The folder is on the server, and only a sync adds an own folder there, so the sharing
        // synced it first.
        assertTrue(folder.uuid in server.folders)

        // `deleteDocument` on the shared folder unshares it but keeps the folder locally.
        assertEquals(Result.Success(Unit), store.deleteDocument(shared))
        assertEquals(false, store.observeDocumentById(folder.uuid).first()!!.isShared)
    }

    @Test
    fun foldersAreRenamedFilledDeletedAndSubscribedTo() = runBlocking {
        val store = installation()
        store.deleteDocumentFile("Old")
        val folder = store.observeDocuments().first().single { it.title == "Old" }
        // `updateDocument` with a changed title renames the folder locally.
        store.updateDocument(folder.copy(title = "New"))
        assertEquals("New", store.observeDocumentById(folder.uuid).first()!!.title)

        // An annotation moved into the folder goes when the folder is deleted.
        val placed = store.buildDocumentMeta(11, 0, 0, 0, 0, ReaderState.Idle, "")
        // `attachTags` moves the annotation into the folder, as `folderNames` then shows.
        store.attachTags(placed, listOf(folder.uuid))
        assertEquals(listOf(folder.uuid), store.observeAnnotations(11).first().single().annotation.folderNames)
        // `archiveDocument` deletes the folder and, with it, the annotation filed there.
        assertEquals(Result.Success(Unit), store.archiveDocument(folder))
        assertEquals(null, store.observeDocumentById(folder.uuid).first())
        assertTrue(store.observeAnnotations(11).first().isEmpty())

        // Another reader's folder: look it up by share name, subscribe, sync it in, leave it.
        assertEquals(Result.Success("team-1" to "Group"), store.getDocumentLabels("team-1"))
        // Subscribing makes the server add "theirs" as a shared folder that is not master. The
        // next sync brings it in as not owned.
        assertEquals(Result.Success(Unit), store.openDocument("theirs"))
        store.refreshDocuments()
        val theirs = store.observeDocumentById("theirs").first()!!
        assertEquals(false, theirs.isOwned)
        // `saveDocument` on a folder that is not owned leaves it: the server's `unsubscribe`
        // removes it there, and it is also gone locally.
        assertEquals(Result.Success(Unit), store.saveDocument(theirs))
        assertEquals(null, store.observeDocumentById("theirs").first())
        assertTrue("theirs" !in server.folders)
    }

    @Test
    fun aDownloadedVersionGetsItsAnnotationsTransferredAndFetched() = runBlocking {
        // Set when the repository registers its progress listener with the download proxy.
        var callback: DownloadRepository.DownloadCallback? = null
        // `olderVersion` also stores version 10, so a loaded older version exists as the
        // transfer's source.
        val store = installation(olderVersion = true) { callback = it }
        // Annotation a1 and its place are put straight into the server's maps, as if another
        // device had synced them. The place is on version 11 with words 0..0.
        server.annotations["a1"] = annotation.AnnotationDto("a1", annotation.entity.MarkColor.BLUE, annotation.entity.AnnotationKind.MARKED, Date(1000), listOf("personal"))
        server.places["p1"] = AnnotationPlaceDTO("p1", "a1", 11, 0, 0, 0, 0, Date(1000))

        // Reports id 11 as downloaded. This triggers the transfer from version 10 and the fetch of
        // version 11's annotations from the server.
        callback!!.onPageDownloaded(11)

        // Version 10 is the newest loaded version before 11, so it is the transfer's source.
        assertEquals(listOf(10L to listOf(11L)), server.transfers)
        val fetched = store.observeAnnotations(11).first().single().annotation
        // `Content.Full`, with the text "one" rebuilt from word 0 of the page text the download
        // proxy returns.
        assertEquals(ReaderState.Content.Full, fetched.type)
        assertEquals("one", fetched.place.annotatedText)

        // A failed download of 11 removes version 11's annotations locally.
        callback!!.onPageFailed(11)
        assertTrue(store.observeAnnotations(11).first().isEmpty())
    }

    @Test
    fun logoutWipesTheAnnotationsAndExportRemembersTheAddress() = runBlocking {
        var listener: AccountRepository.AccountListener? = null
        val store = installation(onAccountListener = { listener = it })
        store.deleteDocumentFile("Work")
        // An annotation on version 11 gives the export and the logout something to act on.
        store.buildDocumentMeta(11, 0, 0, 0, 0, ReaderState.Loading, "")

        // The server records the export under the address with a `VersionToken(11)` tag, and the
        // address is kept as the search query.
        assertEquals(Result.Success(Unit), store.updatePageText(11, "me@example.org", "de"))
        assertEquals(auth2.RequestTag.VersionToken(11), server.exports.single().second)
        assertEquals("me@example.org", store.observeSearchQuery().first())

        // Logout leaves only the personal folder and empties version 11's bookmarks.
        listener!!.onLogout()
        assertEquals(listOf("personal"), store.observeDocuments().first().map { it.uuid })
        assertTrue(store.observeVersionBookmarks(11).first().isEmpty())
    }

    private fun installation(
        olderVersion: Boolean = false,
        onAccountListener: (AccountRepository.AccountListener) -> Unit = {},
        onDownloadCallback: (DownloadRepository.DownloadCallback) -> Unit = {},
    ): AnnotationsRepositoryImpl {
        // `allowMainThreadQueries` because the tests call the DAOs from `runBlocking` on the test
        // thread.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        databases += db
        runBlocking {
            // The personal folder is seeded first, since logout keeps it while removing the rest.
            db.annotationsDao().addPersonalFolder()
            db.documentsDao().insertDocuments(arrayOf(document()))
            db.versionsDao().insertVersions(if (olderVersion) arrayOf(version(), version(10)) else arrayOf(version()))
            val info = PageInfo(Box(0f, 0f, 10f, 20f), 5, "1")
            // Page 5 is stored as `LOADED` and linked to version 11 at index 0 with its page info.
            db.pagesDao().insertPagesAndRelations(
                listOf(PageEntity(5, 1, LoadState.LOADED)), listOf(PageToVersionEntity(5, 11, 0, info))
            )
        }
        // Both DataStores live in memory and start from default preferences and a default sync
        // state.
        return AnnotationsRepositoryImpl(
            db, MemoryStore(UserPreferences()), MemoryStore(AnnotationsSyncState()), server,
            stub(DownloadRepository::class.java) { name, args ->
                if (name == "addProgressListener") onDownloadCallback(args[0] as DownloadRepository.DownloadCallback)
                // `loadPageData` always returns the words one, two and three. Word indexes 0..2
                // map to them, so a range of 1..2 reads "two three".
                if (name == "loadPageData") PageText(ByteArray(0), listOf("one", "two", "three").map { PageWord(it, emptyList()) }) else null
            },
            stub(AccountRepository::class.java) { name, args ->
                if (name == "addListener") onAccountListener(args[0] as AccountRepository.AccountListener)
                // Sync is reported enabled, and every other account call gets null.
                if (name == "observeSyncEnabled") flowOf(true) else null
            },
            context, JsonSerializer()
        )
    }

    private fun <T> stub(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args ?: emptyArray()) })

    /**
     * A `DataStore` backed by a `MutableStateFlow`. `updateData` applies the transform to the
     * current value and publishes the result as the new value.
     */
    private class MemoryStore<T>(initial: T) : DataStore<T> {
        private val state = MutableStateFlow(initial)
        override val data = state
        override suspend fun updateData(transform: suspend (t: T) -> T): T = transform(state.value).also { state.value = it }
    }

    /** The server side of the annotation calls the store makes, kept in maps. */
    private class FakeAnnotationServer : AnnotationApi {
        /**
         * Linked maps keep insertion order, so `keys` and the answer lists follow the order items
         * were created in.
         */
        val folders = linkedMapOf<String, AnnotationFolderDto>()
        val annotations = linkedMapOf<String, AnnotationDto>()
        val places = linkedMapOf<String, AnnotationPlaceDTO>()
        val attachments = linkedMapOf<String, AnnotationAttachmentDto>()
        val files = mutableMapOf<String, ByteArray>()
        /**
         * For each transfer call, the base version paired with its target versions.
         */
        val transfers = mutableListOf<Pair<Long, List<Long>>>()
        /**
         * For each export call, the address paired with the request tag it was sent with.
         */
        val exports = mutableListOf<Pair<String, auth2.RequestTag>>()
        /**
         * Incremented by every `state()` answer, so each answer carries a new number.
         */
        private var version = 0
        private val json = JsonSerializer().json

        override suspend fun sync(body: RequestBody, attachments: List<MultipartBody.Part>, requestTag: auth2.RequestTag): Result<AnnotationSyncResult> {
            // Writes the request body into a buffer and decodes it as a sync request.
            val request = json.decodeFromString(AnnotationSyncRequestBody.serializer(), Buffer().also { body.writeTo(it) }.readUtf8())
            (request.newAnnotationFolders + request.modifiedAnnotationFolders).forEach {
                // Each new or modified folder is stored as master and unshared. Its version is one
                // above the stored one, or 1 for a folder that is new.
                folders[it.uuid] = AnnotationFolderDto(it.uuid, it.name, master = true, version = (folders[it.uuid]?.version ?: 0) + 1, shared = false, shareName = null)
            }
            (request.newAnnotations + request.modifiedAnnotations).forEach {
                annotations[it.uuid] = AnnotationDto(it.uuid, it.color, it.type, it.time, it.groups)
            }
            request.newAnnotationPlaces.forEach {
                places[it.uuid] = AnnotationPlaceDTO(it.uuid, it.annotationUuid, it.versionId, it.startPage, it.endPage, it.startWord, it.endWord, it.time)
            }
            request.newAnnotationAttachments.forEach {
                this.attachments[it.uuid] = AnnotationAttachmentDto(it.uuid, it.annotationUuid, it.type, it.note ?: "", it.time)
                // An `attachmentIndex` below 0 means the attachment has no file. Otherwise it
                // selects the multipart part whose bytes are kept under the attachment's uuid.
                if (it.attachmentIndex >= 0) files[it.uuid] = Buffer().also { b -> attachments[it.attachmentIndex].body.writeTo(b) }.readByteArray()
            }
            // Deletions run after additions. Places and attachments whose annotation is gone are
            // then dropped as well.
            folders.keys.removeAll(request.deletedAnnotationFoldersUuids.toSet())
            annotations.keys.removeAll(request.deletedAnnotationsUuids.toSet())
            places.values.removeAll { it.uuid in request.deletedPlacesUuids || it.annotationUuid !in annotations }
            this.attachments.values.removeAll { it.uuid in request.deletedAnnotationAttachments || it.annotationUuid !in annotations }
            return Result.Success(state())
        }

        /**
         * Each answer holds the new version, every folder's uuid and version, and time-and-uuid
         * entries for annotations, places and attachments.
         */
        private fun state() = AnnotationSyncResult(
            ++version,
            folders.values.map { AnnotationFolderVersionDto(it.uuid, it.version) },
            annotations.values.map { UpdateInfoDTO(it.time, it.uuid) },
            places.values.map { UpdateInfoDTO(it.time, it.uuid) },
            attachments.values.map { UpdateInfoDTO(it.time, it.uuid) },
        )

        /**
         * `uuids` is comma separated and unknown ones are skipped, so "a1,x" returns only a1's
         * item.
         */
        private fun <T> pick(map: Map<String, T>, uuids: String) = Result.Success(uuids.split(",").mapNotNull { map[it] })

        override suspend fun getBatchAnnotations(uuids: String, requestTag: auth2.RequestTag) = pick(annotations, uuids)
        override suspend fun getBatchAnnotationsPlaces(uaUuid: String, requestTag: auth2.RequestTag) = pick(places, uaUuid)
        override suspend fun fetchAttachments(uuids: String, requestTag: auth2.RequestTag) = pick(attachments, uuids)
        override suspend fun fetchFolders(uuids: String, requestTag: auth2.RequestTag) = pick(folders, uuids)

        override suspend fun shareFolder(folderUuid: String, request: request.AnnotationFolderShareRequestBody, requestTag: auth2.RequestTag) =
            Result.Success(remote.result.AnnotationFolderShareResult("https://share.example/${request.shareName}-1", "${request.shareName}-1"))
        override suspend fun unsubscribeFolder(folderUuid: String, requestTag: auth2.RequestTag): Result<ResponseBody> =
            Result.Success("".toResponseBody())

        /**
         * Ignores the body and answers with the current state.
         */
        override suspend fun postAnnotations(body: RequestBody, supportedPlacedAnnotationTypes: List<String>, requestTag: auth2.RequestTag) = Result.Success(state())
        override suspend fun fetchFolderVersions(requestTag: auth2.RequestTag): Result<AnnotationVersionsResult> = TODO()
        override suspend fun downloadAttachment(uuid: String, requestTag: auth2.RequestTag): Result<ResponseBody> =
            Result.Success(files.getValue(uuid).toResponseBody())
        override suspend fun shareContentRaw(folderUuid: String, requestTag: auth2.RequestTag): Result<remote.result.AnnotationFolderShareResult> = TODO()
        override suspend fun getFolderSubscriptionData(name: String, requestTag: auth2.RequestTag) =
            Result.Success(remote.result.AnnotationFolderSubscriptionInfoResult("Group", name))
        override suspend fun subscribeForAnnotationsFolder(folderUuid: String, requestTag: auth2.RequestTag): Result<ResponseBody> =
            Result.Success("".toResponseBody()).also {
                // The subscribed folder is stored as not master, shared and named "team-1", so a
                // later sync lists it.
                folders[folderUuid] = AnnotationFolderDto(folderUuid, "Group", master = false, version = 1, shared = true, shareName = "team-1")
            }
        override suspend fun unsubscribe(folderUuid: String, requestTag: auth2.RequestTag): Result<ResponseBody> =
            Result.Success("".toResponseBody()).also { folders.remove(folderUuid) }
        override suspend fun transferAnnotations(body: annotation.request.AnnotationTransferRequestBody, requestTag: auth2.RequestTag): Result<ResponseBody> =
            Result.Success("".toResponseBody()).also { transfers += body.baseVersion to body.targetVersions }
        override suspend fun exportAnnotations(body: annotation.request.AnnotationsExportRequestBody, tag: auth2.RequestTag): Result<ResponseBody> =
            Result.Success("".toResponseBody()).also { exports += body.email to tag }
    }

    /**
     * Document 1, which the seeded versions reference through `documentId`.
     */
    private fun document() = DocumentEntity(
        id = 1, revision = 1, orderliness = 1, hasProduct = false, notificationTime = null,
        title = "Doc", titleShort = "D", publisherName = "P", description = null, authors = null,
        isbn = null, type = DocumentKind.BOOK, language = "de", series = null, subtitle = null,
        extension = null, archive = false, archiveName = null, shopUrl = null, singleCover = true,
        coverLoadingStatus = LoadState.NONE
    )

    /**
     * Version rows for document 1. The id defaults to 11, the version the tests place annotations
     * on, and the row is marked `Loaded`.
     */
    private fun version(id: Long = 11) = VersionEntity(
        versionId = id, documentId = 1, revision = 1, own = true, hasProduct = false,
        concurrentOnly = false, title = "V", titleShort = "V", subtitle = null, description = null,
        extension = null, edition = null, editionShort = "1", authors = null, isbn = null, shopUrl = null,
        trial = false, toSale = false, pod = false, numberOfPages = 10, pdfSize = null, trialPdfSize = null,
        printShop = false, publisherName = "P", language = "de", series = null, type = DocumentKind.BOOK,
        isFavorite = false, coverLoadingStatus = LoadState.NONE, loadingStatus = ExtendedLoadingStatus.Loaded,
        lastPage = 0
    )
}
