/*
 * Stacks a top bar above a clipped box that holds the screen content and, by default, a divider.
 */
package ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

@Composable
fun ScreenScaffold(modifier: Modifier = Modifier,
                   topBar: @Composable () -> Unit,
                   showDivider: Boolean = true,
                   content: @Composable BoxScope.() -> Unit){
    Column(modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        topBar()
        // Clipping keeps the content from drawing outside the box, such as over the top bar.
        Box(
            modifier = Modifier.clipToBounds(),
            contentAlignment = Alignment.TopStart) {
            content()
            // The divider is drawn after the content at the box's top start, so it lies over the
            // content's top edge.
            if (showDivider) Divider()
        }
    }
}
