/*
 * Hosts an f_2 view in Compose. The factory creates the view once and wires each interactor
 * callback through a builder chain that ends in b(). The update step reapplies the scroll, zoom
 * and drawer settings on every recomposition. The fit policy follows the orientation, and the
 * chain is rerun whenever that policy differs from the view's pageFitPolicy.
 */
package app.reader.gesture

import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidView
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2
import de.silkcodeapps.kohlhammer.feuerwehr.R
import fit.PageFitPolicy

@Composable
fun PDFWidget(
    modifier: Modifier = Modifier,
    @ColorRes backgroundColor: Int = R.color.theme_background,
    data: ByteArray,
    interactor: PDFWidgetInteractor,

    isScrollEnabled: Boolean = true,
    isZoomEnabled: Boolean = true,

    customDrawer: ((f_2, Paint, Path) -> c_2)? = null
) {

    val pdfWidthState = remember { mutableStateOf(0) }
    // Reading the configuration here makes an orientation change recompose, so update sees the new
    // fit policy.
    val configurationState = LocalConfiguration.current

    AndroidView(
        modifier = modifier
            .onSizeChanged { newSize -> pdfWidthState.value = newSize.width },
        factory = { context ->
            f_2(context, null).withBackground(backgroundColor).apply {
                // This runs only when the view is created; later data or interactor changes reach
                // the view only through configureView's reload on a policy change.
                loadAndConfigure(
                    data,
                    getFitPolicy(configurationState),
                    interactor
                )
            }
        },
        update = { view ->
            view.configureView(
                data,
                getFitPolicy(configurationState),
                isScrollEnabled,
                isZoomEnabled,
                interactor,
                customDrawerBuilder = customDrawer
            )
        }
    )
}

// Landscape fits pages to the view width, otherwise pages fit both dimensions
private fun getFitPolicy(configuration: Configuration) = when (configuration.orientation) {
    Configuration.ORIENTATION_LANDSCAPE -> PageFitPolicy.WIDTH
    else -> PageFitPolicy.BOTH
}

/**
 * Returns the same view so it can be chained inside the factory.
 */
fun f_2.withBackground(backgroundColor: Int): f_2 =
    apply { f0(true); setBackgroundResource(backgroundColor) }

fun f_2.loadAndConfigure(
    data: ByteArray,
    fitPolicy: PageFitPolicy,
    interactor: PDFWidgetInteractor
) {
    // Inside run the interactor's callbacks are in scope unqualified, while w, zoom and width
    // still resolve on the f_2 receiver.
    interactor.run {
        // An absent callback is passed as null rather than as a no-op wrapper.
        t(data)
            .l(fitPolicy)
            .k(onZoomChanged?.let { callback -> { zoomLevel -> callback(zoomLevel) } })
            .h { page, positionOffset ->
                onScroll?.invoke(page, positionOffset)

                // Scrollable when the zoomed first page is wider than the view
                val firstPageSize = w(0)
                // For example, a 400-wide first page at zoom 2 gives 800, which in a 600-wide view
                // reports scrollable; at zoom 1 it gives 400 and reports false.
                val actualWidth = (firstPageSize.width * zoom)
                onScrollable?.invoke(actualWidth > width)
            }
            .i(onScrollInProgress?.let { callback ->
                { isScrolling -> callback(isScrolling) }
            })
            .g(onPagePixelSize?.let { callback -> { width, height -> callback(width, height) } })

            .j { event -> onTap?.invoke(event.x, event.y) ?: false }
            .c { event -> onLongPress?.invoke(event.x, event.y) }
            .e { event -> onLongPressMoved?.invoke(event.x, event.y) }
            .d { event -> onLongPressFinished?.invoke(event.x, event.y) }

            .a(AndroidPdfiumEngine())
            .f { firstPage ->

                val pointSize = v(0)
                val pixelSize = w(0)

                onPagePointSize?.invoke(pointSize.b().toFloat(), pointSize.a().toFloat())
                onPagePixelSize?.invoke(pixelSize.width, pixelSize.height)
                i0(1f)
            }
            .b()
    }
}

fun f_2.configureView(
    data: ByteArray,
    requiredPageFitPolicy: PageFitPolicy,
    isScrollEnabled: Boolean,
    isZoomEnabled: Boolean,
    interactor: PDFWidgetInteractor,
    customDrawerBuilder: ((f_2, Paint, Path) -> c_2)?
) {
    // Reloading only on a policy change keeps ordinary recompositions from rebuilding the view
    // with its data.
    if (pageFitPolicy != requiredPageFitPolicy)
        loadAndConfigure(data, requiredPageFitPolicy, interactor)

    setScrollEnabled(isScrollEnabled)
    setZoomEnabled(isZoomEnabled)
    q(isZoomEnabled)

    // A fresh Paint and Path are built on each update; with no builder the current drawer is left
    // unchanged.
    customDrawerBuilder?.invoke(this, Paint(), Path())?.also {
        setCustomDrawer(it)
    }

    // When E() is false nothing is reset and onResetZoom is not called, so the request goes
    // unacknowledged.
    if (interactor.resetZoom && E()) {
        h0(1f, PointF(0f, 0f))
        S(0f, 0f)
        Q()
        interactor.onResetZoom.invoke()
    }

    invalidate()
}
