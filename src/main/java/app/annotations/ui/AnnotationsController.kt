/*
 * Turns the annotations of the view model's current version into a filtered, sorted screen state,
 * and runs delete, export and share actions for them. The state flow combines three sources:
 * stored annotations, user filter settings and the view model's folders. Any new value from any of
 * them rebuilds the whole state. Actions run in the view model's scope and report back through its
 * shared progressState, eventState and modeState.
 */
package app.annotations.ui

import androidx.lifecycle.viewModelScope
import app.annotation.Annotation2
import app.annotation.PlacedAnnotation
import app.annotation.ReaderState
import app.reader.annotations.AnnotationsViewModel
import app.reader.annotations.FolderAction
import app.reader.annotations.ViewEffect
import app.settings.AnnotationTypeFilter as AnnotationType
import app.settings.AnnotationAttachmentTypeFilter as AttachmentType
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.containsAny
import de.peltetro.lookup.ui.util.getAppLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.util.shareAnnotations
import result2.then
import java.util.Locale

class AnnotationsController(val viewModel: AnnotationsViewModel) {

    /**
     * For each filter, an empty set means no restriction, and a non-empty set keeps an annotation
     * matching any selected value. With folder filter {A}, an annotation in folders [A, B] is
     * kept. Results are sorted by start page, then word start, then update time. totalItemsCount
     * counts all annotations before filtering.
     */
    val state: StateFlow<AnnotationsState2> = combine(
        viewModel.annotationsRepository.observeAnnotations(viewModel.version.id),
        viewModel.userPreferencesRepository.observeSettings(),
        viewModel.annotations,
    ) { annotations, filters, labels ->
        AnnotationsState2(
            isFilterActive = filters.isFiltering,
            filteredItems = annotations
                .asSequence()
                .filter { filters.folderUuids.isEmpty() || it.annotation.folderNames.containsAny(filters.folderUuids) }
                .filter { filters.attachmentTypes.isEmpty() || filters.attachmentTypes.any { type -> it.attachments.matches(type) } }
                .filter { filters.annotationTypes.isEmpty() || filters.annotationTypes.any { type -> it.annotation.type matches type } }
                .map { it.annotation }
                .sortedWith(
                    compareBy(
                        { it.place.pageFromIndex },
                        { it.place.wordStartIndex },
                        { it.updateTimestamp },
                    ),
                )
                .toList(),
            filteredFolders = labels.filter { filters.folderUuids.isEmpty() || it.uuid in filters.folderUuids },
            totalItemsCount = annotations.size,
        )
    }.stateIn(
        scope = viewModel.viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = AnnotationsState2(),
    )

    /**
     * Checks an annotation's attachment list. ONLY_MARKS passes only when there are no
     * attachments, the other listed types need at least one attachment of their kind, and any
     * other value matches nothing.
     */
    private fun List<Annotation2>.matches(type: AttachmentType): Boolean =
        when (type) {
            AttachmentType.NOTES -> any { it is Annotation2.TextAnnotation }
            AttachmentType.PICTURES -> any { it is Annotation2.ImageAnnotation }
            AttachmentType.SOUNDS -> any { it is Annotation2.AudioAnnotation }
            AttachmentType.WEBLINKS -> any { it is Annotation2.LinkAnnotation }
            AttachmentType.PDF -> any { it is Annotation2.TitleAnnotation }
            AttachmentType.ONLY_MARKS -> isEmpty()
            else -> false
        }

    /**
     * Colour filters match ReaderState.Content subtypes by type, while UNDERLINE and STRIKETHROUGH
     * compare with Idle and Empty by equality; unlisted values never match.
     */
    private infix fun ReaderState.matches(type: AnnotationType): Boolean =
        when (type) {
            AnnotationType.YELLOW -> this is ReaderState.Content.Stale
            AnnotationType.PINK -> this is ReaderState.Content.Cached
            AnnotationType.GREEN -> this is ReaderState.Content.Partial
            AnnotationType.BLUE -> this is ReaderState.Content.Full
            AnnotationType.UNDERLINE -> this == ReaderState.Idle
            AnnotationType.STRIKETHROUGH -> this == ReaderState.Empty
            else -> false
        }

    fun deleteAnnotation(annotation: PlacedAnnotation) {
        // The delete runs on the IO dispatcher and is not awaited, so this returns before the
        // repository has finished.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.annotationsRepository.deletePlacedAnnotation(annotation)
        }
    }

    fun launchAnnotationsExport() {
        val mode = viewModel.modeState.value
        // Outside export mode the call does nothing; the text is read and trimmed before
        // launching, so later mode changes do not alter what is sent.
        if (mode !is FolderAction.Export) return
        val annotationText = mode.text.trim().toString()

        viewModel.viewModelScope.launch {
            viewModel.progressState.value = true

            // When an import is in progress, refreshDocuments runs first, and its result is
            // chained with then into the page text update; otherwise the update starts from a
            // plain success.
            val uploadAnnotation = when (val importInProgress =
                viewModel.annotationsRepository.importInProgress.first()) {
                false -> result2.Result.Success(Unit)
                true -> viewModel.annotationsRepository.refreshDocuments()
            }.then {
                viewModel.annotationsRepository.updatePageText(
                    pageId = viewModel.version.id,
                    text = annotationText,
                    language = LookUpApplication.instance.getAppLanguage().languageCode.uppercase(Locale.getDefault())
                )
            }
            // The combined outcome is published once, as ExportSuccess or as Error carrying the
            // failure.
            when (uploadAnnotation) {
                is result2.Result.Success -> viewModel.eventState.value = ViewEffect.ExportSuccess
                is result2.Result.Error -> viewModel.eventState.value = ViewEffect.Error(uploadAnnotation.error)
            }

            // The export mode and progress flag are reset after either outcome.
            viewModel.cancelInteractionMode()
            viewModel.progressState.value = false
        }
    }

    fun shareAnnotation(annotation: PlacedAnnotation) {
        viewModel.viewModelScope.launch {
            // Reads the current attachments once with first. pageTo is pageToIndex plus one, so an
            // index of 4 is passed as 5, while pageFrom uses the display index as is.
            shareAnnotations(
                attachmentsList = viewModel.annotationsRepository.observeAnnotationsOf(annotation.uuid).first(),
                context = viewModel.getApplication(),
                documentTitle = viewModel.document.title,
                longTitle = viewModel.version.title,
                pageFrom = annotation.place.pageFromDisplayIndex,
                pageTo = annotation.place.pageToIndex + 1,
                annotationText = annotation.place.annotatedText,
            )
        }
    }
}
