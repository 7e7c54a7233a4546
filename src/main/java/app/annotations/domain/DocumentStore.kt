package app.annotations.domain

import android.net.Uri
import app.annotation.AnnotationWithAttachments
import app.annotation.Box
import app.annotation.Document2
import app.annotation.DocumentCategory
import app.annotation.DocumentMeta
import app.annotation.DocumentPreferences
import app.annotation.GaAnnotation2
import app.annotation.GaAnnotation2.GaAudioAnnotation
import app.annotation.GaAnnotation2.GaDrawingAnnotation
import app.annotation.GaAnnotation2.GaFileAnnotation
import app.annotation.GaAnnotation2.GaImageAnnotation
import app.annotation.GaAnnotation2.GaLinkAnnotation
import app.annotation.GaAnnotation2.GaNoteAnnotation
import app.annotation.GaAnnotation2.GaTextAnnotation
import app.annotation.GaPath
import kotlinx.coroutines.flow.Flow
import kotlin.Pair
import result2.Result

interface DocumentStore {
    val currentDocumentUuid: Flow<String>
    val currentDocumentTitle: Flow<String?>

    suspend fun fetchDocumentContent(doc: Document2): Result<String?>

    fun observeAnnotations(documentId: Long): Flow<List<AnnotationWithAttachments>>

    fun observeChapters(documentId: Long): Flow<List<AnnotationWithAttachments>>

    /**
     * Scoped to one page of one document; pageIndex is an Int here and in the other page-level
     * calls of this store.
     */
    fun observeDocumentMetas(
        documentId: Long,
        pageIndex: Int
    ): Flow<List<AnnotationWithAttachments>>

    fun observePageAnnotations(documentId: Long, pageIndex: Int): Flow<List<GaAnnotation2>>

    fun observePageMetas(documentId: Long, pageIndex: Int): Flow<List<DocumentMeta>>

    suspend fun setCurrentPage(documentId: Long, pageIndex: Int)

    suspend fun updateDocumentMeta(meta: DocumentMeta)

    suspend fun updateDisplayOptions(options: DocumentPreferences)

    suspend fun saveDocumentMeta(meta: DocumentMeta)

    /**
     * Returns the created page directly rather than a Result, so failures surface as exceptions,
     * not as an error value.
     */
    suspend fun createPage(
        documentId: Long,
        pageIndex: Int,
        position: String,
        text: String
    ): AnnotationWithAttachments

    /**
     * The language travels with the text, so updating the text also sets the language stored for
     * that page.
     */
    suspend fun updatePageText(pageId: Long, text: String, language: String): Result<Unit>

    suspend fun saveAnnotation(annotation: GaAnnotation2)

    suspend fun closeDocument(doc: Document2)

    suspend fun updateDocument(doc: Document2)

    suspend fun searchText(doc: Document2, query: String): Result<String?>

    fun observeDocuments(): Flow<List<Document2>>

    suspend fun archiveDocument(doc: Document2): Result<Unit>

    suspend fun deleteDocument(doc: Document2): Result<Unit>

    fun registerCompletionListener(listener: DocumentCompletionListener)

    /**
     * Registered listeners are notified through onImportFinished, which suspends, so notification
     * happens from a coroutine.
     */
    interface DocumentCompletionListener {
        suspend fun onImportFinished()
    }

    suspend fun saveDocument(doc: Document2)

    suspend fun openDocument(path: String): Result<Unit>

    suspend fun refreshDocuments(): Result<Unit>

    suspend fun createDocumentFromUri(
        title: String,
        docName: String,
        folderUri: Uri
    ): Result<GaFileAnnotation>

    /**
     * Start and end bound the text range inside the box; multiline, alignment and fontSize are
     * plain Int codes.
     */
    suspend fun createAnnotation(
        documentId: Long,
        pageIndex: Int,
        box: Box,
        start: Int,
        end: Int,
        multiline: Int,
        alignment: Int,
        fontSize: Int,
        text: String
    ): GaTextAnnotation

    /**
     * Colour, alpha and stroke width are Ints while the two scales, mode and journey are Floats;
     * the path itself carries the stroke geometry.
     */
    suspend fun createInkAnnotation(
        documentId: Long,
        pageIndex: Int,
        strokeWidth: Int,
        color: Int,
        alpha: Int,
        verticalScale: Float,
        horizontalScale: Float,
        mode: Float,
        journey: Float,
        curve: GaPath
    ): GaDrawingAnnotation

    suspend fun deleteDocumentFile(path: String)

    suspend fun deleteAnnotation(annotation: GaAnnotation2)

    fun observeDocumentMeta(id: Long, path: String): Flow<DocumentMeta?>

    fun observeDocumentById(uuid: String): Flow<Document2?>

    suspend fun exportDocument(path: String, title: String): GaNoteAnnotation

    suspend fun importAnnotationsFile(path: String, fileUri: Uri): GaAudioAnnotation

    /**
     * The page offset is passed separately from page and position, alongside maxPages as the page
     * count.
     */
    suspend fun buildDocumentMeta(
        documentId: Long,
        pageOffset: Int,
        page: Int,
        position: Int,
        maxPages: Int,
        category: DocumentCategory,
        pageUuid: String
    ): DocumentMeta

    suspend fun attachTags(
        meta: DocumentMeta,
        tags: List<String>
    )

    /**
     * Emits true while an import runs.
     */
    val importInProgress: Flow<Boolean>

    /**
     * Either label of the returned pair may be null independently.
     */
    suspend fun getDocumentLabels(uuid: String): Result<Pair<String?, String?>>

    suspend fun importDocument(path: String, fileUri: Uri): GaImageAnnotation

    suspend fun importPageImage(path: String, imageUri: Uri): GaLinkAnnotation

    fun observeAnnotationsOf(documentUuid: String): Flow<List<GaAnnotation2>>

    fun observeSearchQuery(): Flow<String?>
}
