package app.reader.widget

import androidx.compose.runtime.Composable
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import e0.q2_2
import e0.y0_2

/**
 * Each entry is built once and shared, so every sheet reuses the same composable lambdas instead
 * of allocating new ones per recomposition.
 */
internal object AddImageModalBottomSheetSingletons {
    val galleryIcon: @Composable (() -> Unit) =
        @Composable {
            // The icon passes null as its description, so screen readers rely on the paired text
            // label.
            y0_2.b(
                g0.b_2.a(f0.a_2.a.a()),
                null,
                androidx.compose.foundation.layout.v_2.o(androidx.compose.ui.e_2.Companion, s1.f_2.b(R.dimen.common_icon_size))
            )
        }

    val galleryText: @Composable (() -> Unit) =
        @Composable {
            q2_2.b(
                s1.h_2.a(R.string.annotations_attachments_pictures_gallery),
                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )
        }

    /**
     * Sized with the same dimension as the gallery icon so both options line up.
     */
    val cameraIcon: @Composable (() -> Unit) =
        @Composable {
            y0_2.b(
                g0.a_2.a(f0.a_2.a.a()),
                null,
                androidx.compose.foundation.layout.v_2.o(androidx.compose.ui.e_2.Companion, s1.f_2.b(R.dimen.common_icon_size))
            )
        }

    val cameraText: @Composable (() -> Unit) =
        @Composable {
            q2_2.b(
                s1.h_2.a(R.string.annotations_attachments_pictures_camera),
                fontSize = fontDimensionResource(R.dimen.text_label_normal)
            )
        }
}
