/*
 * Wraps content in a row that an end-to-start swipe slides aside to show hiddenContent, with
 * revealWidth passed on as the reveal width. A reveal state, rebuilt whenever key changes, drives
 * BaseSwipeToReveal. Each state change is reported to onRevealed as open or closed, and an open
 * row settles back once keepRevealed is false.
 */
package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SwipeToReveal(
    modifier: Modifier = Modifier,
    key: Any? = null,
    enabled: Boolean = true,
    keepRevealed: Boolean,
    onRevealed: (Boolean) -> Unit,
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = MaterialTheme.colorScheme.surface,
    revealColor: Color = MaterialTheme.colorScheme.secondary,
    hiddenContent: @Composable () -> Unit,
    revealWidth: Dp,
    content: @Composable () -> Unit,
) {
    // Keying on key drops the remembered state when key changes, so content bound to a new key
    // starts fresh instead of inheriting the old position.
    key(key) {
        // Reports whether the hidden content is revealed and always accepts the new state
        val state = rememberRevealState(
            confirmStateChange = remember(onRevealed) {
                { value: SwipeDismissState ->
                    onRevealed(value != SwipeDismissState.Default)
                    true
                }
            },
        )
        // Moves back to the default position once the content no longer has to stay revealed
        LaunchedEffect(keepRevealed) {
            // Runs on first composition and whenever keepRevealed changes; while keepRevealed is
            // true an open row stays open.
            if (state.currentValue != SwipeDismissState.Default && !keepRevealed) {
                settleReveal(state)
            }
        }

        Surface(modifier = modifier) {
            BaseSwipeToReveal(
                modifier = Modifier.fillMaxWidth(),
                swipeState = state,
                swipeEnabled = enabled,
                shape = RoundedCornerShape(0.dp),
                swipeDirections = setOf(SlideDirection.EndToStart),
                contentColor = contentColor,
                endColor = revealColor,
                // The row at the end edge, uncovered by the end-to-start swipe
                swipeStartAction = { hiddenContent() },
                revealWidth = revealWidth,
            ) {
                Box(
                    modifier = Modifier.background(
                        color = backgroundColor,
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    content()
                }
            }
        }
    }
}
