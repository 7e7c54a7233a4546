/*
 * Supplies ready-made composable lambdas for a gallery option and a camera option, each split into
 * an icon slot and a text slot. Icons draw a drawable resource at the shared common icon size, and
 * labels show a string resource at the normal label font size.
 */
package app.reader.widget

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Each val is created once, on first access to the object, so every caller receives the same
 * lambda instance.
 */
internal object AddImageModalBottomSheetSingletons {
    val galleryIcon: @Composable (() -> Unit) =
        @Composable {
            // A null content description makes accessibility services skip the icon.
            Icon(
                painterResource(R.drawable.ic_image),
                null,
                Modifier.size(dimensionResource(R.dimen.common_icon_size))
            )
        }

    val galleryText: @Composable (() -> Unit) =
        @Composable {
            Text(
                stringResource(R.string.annotations_attachments_pictures_gallery),
                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )
        }

    val cameraIcon: @Composable (() -> Unit) =
        @Composable {
            Icon(
                painterResource(R.drawable.ic_reader_camera),
                null,
                Modifier.size(dimensionResource(R.dimen.common_icon_size))
            )
        }

    val cameraText: @Composable (() -> Unit) =
        @Composable {
            Text(
                stringResource(R.string.annotations_attachments_pictures_camera),
                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )
        }
}
