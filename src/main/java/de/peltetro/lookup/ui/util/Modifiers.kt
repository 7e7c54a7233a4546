/*
 * Compose modifiers that give tablets a form width capped by a resource dimension and that tint
 * selected icons. Each uses composed so it can read resources and theme values during composition.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.dimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

fun Modifier.formWidth() = composed {
    // On a non-tablet the modifier chain is returned unchanged.
    if (isTablet()) width(dimensionResource(R.dimen.form_max_width)) else this
}

/**
 * The BoxScope is needed for align, which centres the capped form at the top of its Box on
 * tablets; phones get full width with no padding.
 */
fun Modifier.formView(scope: BoxScope) = composed {
    if (isTablet()) {
        with(scope) {
            width(dimensionResource(R.dimen.form_max_width))
                .padding(vertical = spaces(5))
                .align(Alignment.TopCenter)
        }
    } else {
        fillMaxWidth()
    }
}

fun Modifier.selectedIconBackground() = composed {
    // The primary colour is faded more in light theme (alpha 0.1) than in dark theme (0.25).
    val color = MaterialTheme.colors.primary.copy(alpha = if (isSystemInDarkTheme()) 0.25f else 0.1f)

    background(
        color = color,
        shape = RoundedCornerShape(dimensionResource(R.dimen.box_corner_radius)),
    )
}
