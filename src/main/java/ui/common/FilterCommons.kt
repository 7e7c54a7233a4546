/*
 * Adds rows to a lazy list for collapsible filter and sort panels, and maps each filter or sort
 * enum value to its string resource. Each row helper adds exactly one item with the caller's key
 * and a content type shared by rows of the same kind, then draws a half-transparent divider under
 * it. The resource mappers supply the titleRes that radio rows and headers take. A section header
 * only flips the caller's MutableState; showing or hiding the rows below it is left to whoever
 * reads that state.
 */
package ui.common

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import app.settings.AnnotationTypeFilter
import app.settings.AnnotationAttachmentTypeFilter
import app.settings.LibrarySort
import app.settings.ListFilter
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The title comes as a composable lambda, so it is resolved inside the item's composition and may
 * use stringResource or other composition locals.
 */
fun LazyListScope.checkBoxSubItem(
    key: String,
    titleResolver: @Composable () -> CharSequence,
    selected: Boolean,
    onCheckChanged: (Boolean) -> Unit
) {
    // Compose needs keys to be unique across the whole list, so reusing a key from another helper
    // call makes the list fail at runtime.
    item(key = key, contentType = "check-box") {
        // An indentLevel of 1 sets the checkbox in from a section header.
        ListItemCheckbox(
            title = titleResolver(),
            checked = selected,
            indentLevel = 1,
            onCheckChanged = onCheckChanged
        )
        Divider(
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f)
        )
    }
}

/**
 * Every when here is an exhaustive expression, so adding an enum constant stops compilation until
 * it is given a resource.
 */
fun AnnotationAttachmentTypeFilter.attachmentFilterTitleRes() = when (this) {
    AnnotationAttachmentTypeFilter.NOTES -> R.string.annotations_filters_attachments_notes
    AnnotationAttachmentTypeFilter.PICTURES -> R.string.annotations_filters_attachments_pictures
    AnnotationAttachmentTypeFilter.SOUNDS -> R.string.annotations_filters_attachments_sounds
    AnnotationAttachmentTypeFilter.WEBLINKS -> R.string.annotations_filters_attachments_weblinks
    AnnotationAttachmentTypeFilter.PDF -> R.string.annotations_filters_attachments_pdf
    AnnotationAttachmentTypeFilter.ONLY_MARKS -> R.string.annotations_filters_attachments_none
}

fun AnnotationTypeFilter.annotationColorTitleRes() = when (this) {
    AnnotationTypeFilter.YELLOW -> R.string.annotations_filters_type_yellow
    AnnotationTypeFilter.PINK -> R.string.annotations_filters_type_pink
    AnnotationTypeFilter.GREEN -> R.string.annotations_filters_type_green
    AnnotationTypeFilter.BLUE -> R.string.annotations_filters_type_blue
    AnnotationTypeFilter.UNDERLINE -> R.string.annotations_filters_type_underline
    AnnotationTypeFilter.STRIKETHROUGH -> R.string.annotations_filters_type_strikethrough
}

fun ListFilter.libraryFilterTitleRes() = when (this) {
    ListFilter.ALL -> R.string.library_filter_section_filteration_option_all
    ListFilter.DOWNLOADED -> R.string.library_filter_section_filteration_option_downloaded
    ListFilter.AVAILABLE -> R.string.library_filter_section_filteration_option_available
    ListFilter.FAVORITES -> R.string.library_filter_section_filteration_option_favorites
}

fun LibrarySort.librarySortTitleRes() = when (this) {
    LibrarySort.DEFAULT -> R.string.library_filter_section_sort_option_default
    LibrarySort.TILE_ASC -> R.string.library_filter_section_sort_option_title_asc
    LibrarySort.TITLE_DESC -> R.string.library_filter_section_sort_option_title_desc
}

/**
 * The enabled parameter is passed straight to the radio button, so a disabled option is still
 * drawn.
 */
fun LazyListScope.radioBoxSubItem(
    key: String,
    titleRes: Int,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    item(key = key, contentType = "radio-box") {
        ListItemRadioButton(
            text = stringResource(titleRes),
            selected = selected,
            enabled = enabled,
            indentLevel = 1,
            onClick = onClick
        )
        Divider(
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f)
        )
    }
}

/**
 * Wraps the fixed label in a lambda so both overloads share one body; a null label gives a header
 * with no subtitle.
 */
fun LazyListScope.sectionHeaderCollapsingItem(
    key: String,
    titleRes: Int,
    selectionLabel: String? = null,
    expandedState: MutableState<Boolean>,
) = sectionHeaderCollapsingItem(key, titleRes, { selectionLabel }, expandedState)

fun LazyListScope.sectionHeaderCollapsingItem(
    key: String,
    titleRes: Int,
    selectionLabelResolver: @Composable () -> CharSequence?,
    expandedState: MutableState<Boolean>,
) {
    // The resolver runs on each recomposition of this item, so a label built from state stays
    // current.
    item(key = key, contentType = "header-section-collapsing") {
        val label = stringResource(titleRes)
        val sectionLabel = selectionLabelResolver()
        // Reading through the delegate subscribes this item to expandedState, so a toggle
        // elsewhere recomposes this header too.
        val isExpanded by expandedState
        // Each click inverts the shared state, for example false to true, so a header can both
        // open and close its section.
        ListItemCollapsing(
            title = label,
            expanded = isExpanded,
            onClick = { expandedState.value = !expandedState.value },
            subtitle = sectionLabel
        )
        Divider(
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f)
        )
    }
}
