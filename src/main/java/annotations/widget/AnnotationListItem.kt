/*
 * Connects an AnnotationItem to an AnnotationsViewModel and a NavController, turning each row
 * callback into a navigation, dialog or navigator call. It also maps the row's reveal flag to a
 * single revealed id that it reports to the parent, which passes it back as currentRevealedId.
 */
package annotations.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import app.annotation.PlacedAnnotation
import app.reader.annotations.AnnotationsViewModel
import de.peltetro.lookup.MainTab
import reader.util.findPositionInGroup

@Composable
fun AnnotationListItem(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: AnnotationsViewModel,
    annotation: PlacedAnnotation,
    annotationRevealedId: String,
    currentRevealedId: String? = null,
    onRevealedAnnotationChanged: (String?) -> Unit,
) {
    // Revealing reports this row's id. Hiding clears the id only if this row is the one revealed.
    // For example, with current "a", row "b" reporting false makes no call, so it cannot clear
    // "a".
    val onRevealed = remember(onRevealedAnnotationChanged, annotationRevealedId, currentRevealedId) {
        { isRevealed: Boolean ->
            when {
                isRevealed -> onRevealedAnnotationChanged(annotationRevealedId)
                annotationRevealedId == currentRevealedId -> onRevealedAnnotationChanged(null)
            }
        }
    }
    AnnotationItem(
        modifier = modifier,
        annotation = annotation,
        annotationRevealedId = annotationRevealedId,
        currentRevealedId = currentRevealedId,
        onAttachmentsClick = {
            navController.navigate(
                MainTab.Companion.readerAnnotation(
                    viewModel.document.id,
                    viewModel.version.id,
                    annotation.uuid,
                )
            )
        },
        onFoldersClick = {
            viewModel.dialogHandler.selectAnnotation(annotation)
        },
        onShareClick = {
            viewModel.navigator.shareAnnotation(annotation)
        },
        onDeleteClick = {
            viewModel.navigator.deleteAnnotation(annotation)
        },
        onClick = {
            val selectedAnnotationPage = if (viewModel.group != null) {
                // Without a group the page stays -1. A negative result skips navigation entirely,
                // and the tap does nothing.
                viewModel.version.findPositionInGroup(
                    annotation.place.pageFromIndex,
                    viewModel.group.pagesInfo
                )
            } else {
                -1
            }
            if (selectedAnnotationPage >= 0) {
                viewModel.navigateToPage(selectedAnnotationPage)
                // Stores the page on the previous entry before popping, because after popBackStack
                // that entry is no longer the previous one. With no previous entry the store is
                // skipped, but the pop still runs.
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "currentPage",
                    selectedAnnotationPage
                )
                navController.popBackStack()
            }
        },
        onRevealed = onRevealed,
    )
}
