/*
 * Declares the operations on documents and their annotations: listing, opening, saving, archiving
 * and deleting AnnotationFolder documents, and creating, observing and deleting the annotations,
 * page entries, placed metadata and attachments tied to a document id and page index. Reads come
 * back as Flows keyed by document id, page index or uuid, while writes are suspend functions, some
 * wrapped in Result and some returning the created object directly. Attachments are added by
 * annotation uuid and return the concrete Annotation2 subtype they create. Import state is exposed
 * through the importInProgress flow and registered DocumentCompletionListener callbacks.
 */
package app.annotations.domain

import android.net.Uri
import app.annotation.Annotation2
import app.annotation.Annotation2.AudioAnnotation
import app.annotation.Annotation2.GaDrawingAnnotation
import app.annotation.Annotation2.GaTextAnnotation
import app.annotation.Annotation2.ImageAnnotation
import app.annotation.Annotation2.LinkAnnotation
import app.annotation.Annotation2.TextAnnotation
import app.annotation.Annotation2.TitleAnnotation
import app.annotation.AnnotationFolder
import app.annotation.AnnotationPlace2
import app.annotation.AnnotationWithAttachments
import app.annotation.Box
import app.annotation.GaPath
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import kotlinx.coroutines.flow.Flow
import kotlin.Pair
import result2.Result

interface DocumentStore {
    val currentDocumentUuid: Flow<String>
    val currentDocumentTitle: Flow<String?>

    /**
     * The Result wraps a nullable String, so a successful fetch can still yield null content.
     */
    suspend fun fetchDocumentContent(doc: AnnotationFolder): Result<String?>

    fun observeAnnotations(documentId: Long): Flow<List<AnnotationWithAttachments>>

    fun observeVersionBookmarks(documentId: Long): Flow<List<AnnotationWithAttachments>>

    /**
     * Same element type as observeAnnotations, narrowed to one page index as well as the document.
     */
    fun observePageBookmarks(
        documentId: Long,
        pageIndex: Int
    ): Flow<List<AnnotationWithAttachments>>

    fun observePageAnnotations(documentId: Long, pageIndex: Int): Flow<List<Annotation2>>

    fun observePageMetas(documentId: Long, pageIndex: Int): Flow<List<PlacedAnnotation>>

    suspend fun deletePageGraphicAttachments(documentId: Long, pageIndex: Int)

    suspend fun deletePlacedAnnotation(placedAnnotation: PlacedAnnotation)

    suspend fun updateDisplayOptions(options: AnnotationPlace2)

    suspend fun saveDocumentMeta(meta: PlacedAnnotation)

    /**
     * Returns the created entry with no Result wrapper, so a failure can only come out as a thrown
     * exception.
     */
    suspend fun createPage(
        documentId: Long,
        pageIndex: Int,
        position: String,
        text: String
    ): AnnotationWithAttachments

    suspend fun updatePageText(pageId: Long, text: String, language: String): Result<Unit>

    suspend fun saveAnnotation(annotation: Annotation2)

    suspend fun closeDocument(doc: AnnotationFolder)

    suspend fun updateDocument(doc: AnnotationFolder)

    /**
     * Like fetchDocumentContent, a successful Result may carry a null String.
     */
    suspend fun searchText(doc: AnnotationFolder, query: String): Result<String?>

    fun observeDocuments(): Flow<List<AnnotationFolder>>

    suspend fun archiveDocument(doc: AnnotationFolder): Result<Unit>

    suspend fun deleteDocument(doc: AnnotationFolder): Result<Unit>

    /**
     * Listeners can be added here, but the interface declares no way to remove one.
     */
    fun registerCompletionListener(listener: DocumentCompletionListener)

    interface DocumentCompletionListener {
        suspend fun onImportFinished()
    }

    suspend fun saveDocument(doc: AnnotationFolder): Result<Unit>

    suspend fun openDocument(path: String): Result<Unit>

    suspend fun refreshDocuments(): Result<Unit>

    /**
     * Unlike the other add…Attachment methods, which return the new attachment directly, this one
     * also takes a title and wraps its result in a Result.
     */
    suspend fun addPdfAttachment(
        annotationUuid: String,
        title: String,
        uri: Uri
    ): Result<TitleAnnotation>

    /**
     * A text box on the page: its box, font size and colour, border thickness and colour,
     * background colour and text.
     */
    suspend fun createAnnotation(
        documentId: Long,
        pageIndex: Int,
        box: Box,
        fontSize: Int,
        fontColor: Int,
        borderThickness: Int,
        borderColor: Int,
        backgroundColor: Int,
        text: String
    ): GaTextAnnotation

    /**
     * Stroke width, opacity and colour are Ints while the two scales and the translation are
     * Floats; the path itself carries the stroke geometry.
     */
    suspend fun createInkAnnotation(
        documentId: Long,
        pageIndex: Int,
        strokeWidth: Int,
        strokeOpacity: Int,
        colorRGB: Int,
        scaleX: Float,
        scaleY: Float,
        translateX: Float,
        translateY: Float,
        path: GaPath
    ): GaDrawingAnnotation

    suspend fun deleteDocumentFile(path: String)

    suspend fun deleteAnnotation(annotation: Annotation2)

    /**
     * Looked up by both the numeric id and the path; the flow's element is nullable, so collectors
     * must handle null.
     */
    fun observeDocumentMeta(id: Long, path: String): Flow<PlacedAnnotation?>

    fun observeDocumentById(uuid: String): Flow<AnnotationFolder?>

    suspend fun addTextAttachment(annotationUuid: String, text: String): TextAnnotation

    suspend fun addAudioAttachment(annotationUuid: String, uri: Uri): AudioAnnotation

    /**
     * Takes the page placement as four Ints plus a ReaderState category and a page uuid, and
     * returns the PlacedAnnotation without a Result wrapper.
     */
    suspend fun buildDocumentMeta(
        documentId: Long,
        pageOffset: Int,
        page: Int,
        position: Int,
        maxPages: Int,
        category: ReaderState,
        pageUuid: String
    ): PlacedAnnotation

    suspend fun attachTags(
        meta: PlacedAnnotation,
        tags: List<String>
    )

    val importInProgress: Flow<Boolean>

    /**
     * Both halves of the pair are nullable, so either label can be absent inside a successful
     * Result.
     */
    suspend fun getDocumentLabels(uuid: String): Result<Pair<String?, String?>>

    suspend fun addImageAttachment(annotationUuid: String, uri: Uri): ImageAnnotation

    suspend fun addWeblinkAttachment(annotationUuid: String, uri: Uri): LinkAnnotation

    fun observeAnnotationsOf(documentUuid: String): Flow<List<Annotation2>>

    /**
     * The query is nullable, so collectors must handle the case where there is no query.
     */
    fun observeSearchQuery(): Flow<String?>
}
