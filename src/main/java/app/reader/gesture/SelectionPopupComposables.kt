/*
 * Holds three composable lambdas as properties of a singleton object, each rendering a single Icon
 * from app resources with no content description. The back icon takes its size from a dimension
 * resource and its tint from a color resource. The underline and strike icons pass
 * Color.Unspecified, so their drawables keep their own colors and are not tinted.
 */
package app.reader.gesture

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

object SelectionPopupComposables {
    val backButtonLambda = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier.size(
                dimensionResource(R.dimen.reader_selection_popup_back_button_size)
            ),
            tint = colorResource(R.color.reader_selection_popup_on_background)
        )
    }

    val underlineIconLambda = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_annotation_underline),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }

    val strikeIconLambda = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_annotation_strike),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}
