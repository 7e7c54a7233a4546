/*
 * Holds two lazy-list item lambdas, each created once and reused by every caller: a loading row
 * with a centred spinner, and a blank gap.
 */
package app.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.util.spaces

object InstallationsLimitPopupSingletons {

    val limitExceededLambda1: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(spaces(2))
        ) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
    /**
     * Adds a fixed vertical gap of spaces(3).
     */
    val limitExceededLambda2: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(spaces(3))) }
}
