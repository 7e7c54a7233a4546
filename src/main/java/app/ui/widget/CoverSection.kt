/*
 * Draws a fixed-height cover area that shows the image at coverUrl twice. The first copy is
 * stretched, blurred and faded to fill the area as a backdrop. The second copy is fitted at its
 * own aspect ratio in a centred box three quarters the size of the area. The two copies load
 * through separate Coil painters for the same URL. Only the front painter has an error drawable,
 * and its state decides whether the frame is drawn and whether the overlay appears. Optional
 * labels sit in the top-left and bottom-left corners, and the area becomes clickable only when
 * onClick is given.
 */
package app.ui.widget

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import de.peltetro.lookup.ui.util.BlurTransformation
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.ThemedRoundedTextLabelWidget

@Composable
fun CoverSection(
    modifier: Modifier = Modifier,
    coverUrl: String?,
    showTrialLabel: Boolean = false,
    label: String? = null,
    overlay: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    // The caller's modifier comes first, then the full width and a fixed 300 dp height that does
    // not depend on the image's size.
    var boxModifier = modifier
        .fillMaxWidth()
        .height(300.dp)
    // Without onClick the box gets no clickable modifier, so it has no ripple and no click
    // semantics.
    if (onClick != null) {
        boxModifier = boxModifier.clickable { onClick() }
    }
    Box(
        modifier = boxModifier
    ) {
        // A 20 dp blur and 25 % alpha keep the backdrop faint behind the sharp front cover.
        val backgroundModifier = Modifier
            .fillMaxSize()
            .blur(20.dp)
            .alpha(0.25f)
        val context = LocalContext.current
        var imageRequest = ImageRequest.Builder(context).data(coverUrl)
        // Modifier.blur only takes effect from Android 12 on, so older versions blur the image itself
        if (Build.VERSION.SDK_INT <= 30) {
            imageRequest = imageRequest.transformations(BlurTransformation(context, 20f))
        }
        val imagePainter = rememberAsyncImagePainter(imageRequest.build())

        Image(
            painter = imagePainter,
            contentDescription = null,
            modifier = backgroundModifier,
            contentScale = ContentScale.Crop
        )

        // Only this front request sets the no_teaser drawable on error, so a failed load shows the
        // fallback here while the backdrop stays empty.
        val coverPainter = rememberAsyncImagePainter(
            ImageRequest.Builder(context)
                .data(coverUrl)
                .error(R.drawable.no_teaser)
                .build()
        )
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize(0.75f),
            contentAlignment = Alignment.Center
        ) {
            // intrinsicSize stays Unspecified until the image size is known, and a zero height is
            // skipped to avoid dividing by it. A 600 by 900 image gives a ratio of 0.667, so the
            // fitted cover is two thirds as wide as it is tall.
            val intrinsicSize = coverPainter.intrinsicSize
            val coverModifier = if (intrinsicSize != Size.Unspecified && intrinsicSize.height > 0f) {
                modifier.aspectRatio(intrinsicSize.width / intrinsicSize.height)
            } else {
                modifier
            }
            // Only the fallback image gets a frame, not a loaded or loading cover
            val framedModifier = if (coverPainter.state !is AsyncImagePainter.State.Success &&
                coverPainter.state !is AsyncImagePainter.State.Loading
            ) {
                coverModifier.border(0.5.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f))
            } else {
                coverModifier
            }
            Image(
                painter = coverPainter,
                contentDescription = null,
                modifier = framedModifier,
                contentScale = ContentScale.Fit
            )
        }

        // The optional label goes top-left and the trial label bottom-left, both with the same
        // start inset, so both can show at once without overlapping.
        if (label != null) {
            ThemedRoundedTextLabelWidget(
                label,
                Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.space_x4),
                        top = dimensionResource(id = R.dimen.space_x3)
                    )
                    .align(Alignment.TopStart)
            )
        }
        if (showTrialLabel) {
            val trialModifier = Modifier
                .padding(
                    start = dimensionResource(id = R.dimen.space_x4),
                    bottom = dimensionResource(id = R.dimen.space_x3)
                )
                .align(Alignment.BottomStart)
            ThemedRoundedTextLabelWidget(stringResource(R.string.document_trial), trialModifier, true)
        }
        if (overlay != null) {
            // The overlay appears only after the front cover has loaded successfully, so it never
            // sits over the fallback or a loading cover.
            if (coverPainter.state is AsyncImagePainter.State.Success) {
                Box(modifier = Modifier.align(Alignment.Center)) {
                    overlay()
                }
            }
        }
    }
}
