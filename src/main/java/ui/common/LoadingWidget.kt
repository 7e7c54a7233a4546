/*
 * Shows an indeterminate circular progress spinner centred horizontally across the available
 * width, sized from a dimension resource unless a size is passed.
 */
package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.res.dimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

@Composable
fun LoadingWidget(
    modifier: Modifier = Modifier,
    size: Dp = dimensionResource(R.dimen.common_circular_progress_indicator_size)
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The spinner keeps its own fixed size; any caller modifier applies to the full-width box
        // around it instead.
        CircularProgressIndicator(
            modifier = Modifier.size(size)
        )
    }
}
