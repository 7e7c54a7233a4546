/*
 * Shows the annotation list body: a lazy column of annotation cards when the filtered list has
 * entries, or a centred message when it is empty. The caller owns which annotation is revealed:
 * each card receives its own uuid, the current revealed id and the change callback. When
 * filteredItems is null, the box stays blank.
 */
package annotations.widget

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavController
import app.annotations.ui.AnnotationsState2
import app.reader.annotations.AnnotationsViewModel
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import modifier.cardBackground
import common.cardShadow

/**
 * Opting in is needed for animateItemPlacement on each list item.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListAppearance(
    navController: NavController,
    viewModel: AnnotationsViewModel,
    annotationsState: AnnotationsState2,
    revealedAnnotationId: String? = null,
    onRevealedAnnotationChanged: (String?) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Null and empty are handled differently: only an empty list shows a message.
        if (!annotationsState.filteredItems.isNullOrEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.space_small)
                )
            ) {
                // Keying by uuid keeps each card's state tied to its annotation when the filter
                // changes. LazyColumn throws if two items share a uuid.
                items(
                    count = annotationsState.filteredItems!!.size,
                    key = { index -> annotationsState.filteredItems!![index].uuid }
                ) { index ->
                    val item = annotationsState.filteredItems!![index]

                    // The shadow is applied before the background, and animateItemPlacement
                    // animates moves between keyed positions. The card gets both its own uuid and
                    // the revealed id so that it can be compared against the current reveal.
                    AnnotationListItem(
                        Modifier
                            .cardShadow()
                            .cardBackground()
                            .animateItemPlacement(),
                        navController = navController,
                        viewModel = viewModel,
                        annotation = item,
                        annotationRevealedId = item.uuid,
                        currentRevealedId = revealedAnnotationId,
                        onRevealedAnnotationChanged = onRevealedAnnotationChanged,
                    )
                }
            }
        } else if (annotationsState.filteredItems?.isEmpty() == true) {
            // Example: with a filter active and 5 annotations in total but none matching, the
            // filtered message shows. With 0 annotations in total, the general message shows even
            // while a filter is active.
            if (annotationsState.isFilterActive && annotationsState.totalItemsCount > 0) {
                Text(
                    text = stringResource(R.string.annotations_filtered_empty_message),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(dimensionResource(R.dimen.space_x4)),
                    fontSize = fontDimensionResource(R.dimen.text_label_small),
                    textAlign = TextAlign.Center
                )
            } else {
                // Also shown when no filter is active and the list is empty.
                Text(
                    text = stringResource(R.string.annotations_empty_message),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(dimensionResource(R.dimen.space_x4)),
                    fontSize = fontDimensionResource(R.dimen.text_label_small)
                )
            }
        }
    }
}
