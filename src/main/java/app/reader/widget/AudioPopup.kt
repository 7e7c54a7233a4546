/*
 * Shows a modal dialog with a title bar and close icon, a progress slider, a page counter and one
 * action button. The caller owns all state: the slider reports new positions through
 * onProgressChange and moves only once the caller passes the updated progress back. The counter is
 * derived from progress and pageCount on each recomposition.
 */
package app.reader.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.window.Dialog
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.formatDuration
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlin.math.floor
import ui.common.AppButton
import ui.common.getSliderColors
import ui.common.ScreenScaffold
import ui.common.ActionButton
import ui.common.dialogBackground
import ui.common.TopAppBar

@Composable
fun AudioPopup(
    title: String,
    onCloseClick: () -> Unit,
    progress: Float,
    onProgressChange: (Float) -> Unit = {},
    pageCount: Int,
    buttonTitle: String,
    onButtonClick: () -> Unit
) {
    // The dismiss handler is empty, so back presses and taps outside leave the dialog open; it
    // closes only when the caller reacts to onCloseClick from the cross button.
    Dialog(
        onDismissRequest = { }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .dialogBackground()
        ) {

            ScreenScaffold(
                topBar = {
                    TopAppBar(
                        title = title,
                        actions = listOf({
                            ActionButton(
                                R.drawable.ic_cross,
                                onClick = { onCloseClick() })
                        }),
                        backgroundColor = Color.DarkGray
                    )
                }
            ) {
                // Slider uses its default 0..1 range, so progress is a fraction that flooring
                // turns into a page index: progress 0.5 with pageCount 7 gives 3.5, floored to 3,
                // and progress 1.0 gives pageCount itself.
                val currentPage = floor(progress * pageCount).toInt()
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = dimensionResource(R.dimen.space_x2),
                            end = dimensionResource(R.dimen.space_x2),
                            bottom = dimensionResource(R.dimen.space_x2)
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // With the default no-op onProgressChange, drags are dropped and the thumb
                    // stays at progress.
                    Slider(
                        value = progress,
                        onValueChange = onProgressChange,
                        modifier = Modifier.fillMaxWidth(),
                        colors = getSliderColors()
                    )
                    // Both numbers pass through formatDuration; the negative y offset draws the
                    // label space_x2 higher without changing the space it takes in the column.
                    Text(
                        text = "${formatDuration(currentPage)}/${formatDuration(pageCount)}",
                        modifier = Modifier.offset(y = -dimensionResource(R.dimen.space_x2)),
                        fontSize = fontDimensionResource(R.dimen.text_label_normal)
                    )
                    AppButton(
                        text = buttonTitle,
                        onClick = { onButtonClick() }
                    )
                }
            }


        }
    }
}
