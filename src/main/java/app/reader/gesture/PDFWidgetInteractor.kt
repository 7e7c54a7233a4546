/*
 * Bundles the optional callbacks the PDF widget forwards for zoom, scroll, page size, tap and
 * long-press events, plus a reset-zoom request and its acknowledgement.
 */
package app.reader.gesture

import android.graphics.Paint
import android.graphics.Path
import com.github.barteksc.pdfviewer.c_2
import com.github.barteksc.pdfviewer.f_2

/**
 * Only resetZoom and onResetZoom lack defaults; a null callback is simply not forwarded, and a
 * missing onTap reports the tap as unhandled.
 */
data class PDFWidgetInteractor(
    val onZoomChanged: ((Float) -> Unit)? = null,
    val onScroll: ((Float, Float) -> Unit)? = null,
    val onPagePointSize: ((Float, Float) -> Unit)? = null,
    val onPagePixelSize: ((Float, Float) -> Unit)? = null,
    val onTap: ((x: Float, y: Float) -> Boolean)? = null,
    val onLongPress: ((Float, Float) -> Unit)? = null,
    val onLongPressMoved: ((Float, Float) -> Unit)? = null,
    val onLongPressFinished: ((Float, Float) -> Unit)? = null,

    val onScrollable: ((Boolean) -> Unit)? = null,
    val onScrollInProgress: ((Boolean) -> Unit)? = null,

    val resetZoom: Boolean,
    val onResetZoom: () -> Unit,

    val customDrawerBuilder: (
        (f_2, Paint, Path) -> c_2
    )? = null
)
