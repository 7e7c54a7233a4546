package reader.draw

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.SizeF
import app.annotation.Annotation2
import app.annotation.Box
import app.annotation.GaMatrix
import app.annotation.GaPath
import app.annotation.PageWord
import app.annotation.PathSegment
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.dpToPxFloat
import de.silkcodeapps.kohlhammer.feuerwehr.R
import kotlin.math.max
import kotlin.math.min

/** Split word into slices that are as long as possible but still are a rectangle. */
fun splitIntoSegments(origins: List<PageWord>): List<Box> =
    origins.fold(mutableListOf<Box>() to (null as Box?)) { (result, last), word ->
        word.boxList.fold(result to last) { (result, last), next ->
            if (last != null) {
                // Boxes merge only on exactly equal minY and dy. The merged box runs from
                // last.minX to next.maxX, so (0,10,5,2) then (5,10,4,2) gives (0,10,9,2). Since
                // last is carried between words, runs also merge across word boundaries.
                if (last.minY == next.minY && last.dy == next.dy) {
                    val newLast = Box(last.minX, last.minY, next.maxX - last.minX, last.dy)
                    result to newLast
                } else {
                    // A pending run is flushed only when a box breaks it; the final run is added
                    // after both folds. Empty input gives an empty list.
                    result += last
                    val newLast = Box(next.minX, next.minY, next.dx, next.dy)
                    result to newLast
                }
            } else {
                val newLast = Box(next.minX, next.minY, next.dx, next.dy)
                result to newLast
            }
        }
    }.run { first.apply { second?.let { last -> add(last) } } }

fun Annotation2.GaDrawingAnnotation.splitIntoSubpaths(): List<GaPath> {
    var currentSubpath: MutableList<PathSegment> = mutableListOf()

    // Operations before the first MoveTo form their own subpath. An empty operation list gives an
    // empty list.
    return path.operationsList.fold(mutableListOf<GaPath>()) { result, operation ->
        // The MoveTo operation signals that a new subpath is starting.
        if (operation is PathSegment.MoveTo && currentSubpath.isNotEmpty()) {
            result.add(GaPath(currentSubpath))
            currentSubpath = mutableListOf()
        }
        currentSubpath.add(operation)
        result
    }.also {
        if (currentSubpath.isNotEmpty()) {
            it.add(GaPath(currentSubpath))
        }
    }
}

/**
 * Builds the path from the gadrawingannotation already calculating the provided gamatrix.
 */
fun buildPath(
    drawing: Annotation2.GaDrawingAnnotation,
    path: Path,
    transformX: (Float) -> Float = drawing.gaMatrix::transformX,
    transformY: (Float) -> Float = drawing.gaMatrix::transformY,
) {
    // Previous contents are dropped, so a caller can reuse one Path.
    path.reset()
    drawing.path.operationsList.forEach { operation ->
        when (operation) {
            is PathSegment.MoveTo ->
                path.moveTo(transformX(operation.x), transformY(operation.y))
            is PathSegment.LineTo ->
                path.lineTo(transformX(operation.x), transformY(operation.y))
            is PathSegment.QuadTo ->
                path.quadTo(
                    transformX(operation.x1),
                    transformY(operation.y1),
                    transformX(operation.x2),
                    transformY(operation.y2),
                )
        }
    }
}

/**
 * Calculates the bounds of a drawing. The result is affected by the gamatrix.
 */
fun boundsOf(drawing: Annotation2.GaDrawingAnnotation): RectF = Path().run {
    RectF().also {
        buildPath(drawing, this)
        computeBounds(it, true)
    }
}

/**
 * Builds the converted path of a gadrawingannotation.
 */
fun buildConvertedPath(
    drawing: Annotation2.GaDrawingAnnotation,
    converter: PageAnchor,
    path: Path,
) = buildPath(
    drawing,
    path,
    transformX = { converter.pdfToScreenX(drawing.gaMatrix.transformX(it)) },
    transformY = { converter.pdfToScreenY(drawing.gaMatrix.transformY(it)) },
)

/**
 * Helper for the functions using the selectionbuttonradius and avoid duplication. There is no
 * inset between the bounds and the button.
 */
fun selectionButtonExtent(drawing: Annotation2.GaDrawingAnnotation, converter: PageAnchor): Float =
    LookUpApplication.instance.resources.getDimensionPixelSize(
        R.dimen.ga_selection_button_radius,
    ).times(2f) + converter.toPdfLength(drawing.thickness / 2f)

/**
 * Calculates the bounds of a gadrawingannotation. The bounds are automatically enlarged to have
 * enough space for the selection button.
 */
internal fun convertedBounds(
    drawing: Annotation2.GaDrawingAnnotation,
    converter: PageAnchor,
    inset: Float = selectionButtonExtent(drawing, converter),
): RectF = Path().run {
    RectF().also {
        buildConvertedPath(drawing, converter, this)
        computeBounds(it, true)
        // A negative inset grows each side: a 10 x 10 box with inset 4 becomes 18 x 18.
        it.inset(-inset, -inset)
    }
}

/**
 * Helper for the functions using the selectionbuttonradius and avoid duplication. There is no
 * inset between the bounds and the button.
 */
internal fun selectionButtonDiameter(): Float =
    LookUpApplication.instance.resources.getDimensionPixelSize(
        R.dimen.ga_selection_button_radius,
    ).times(2f)

/**
 * Calculates the bounds of the gatextannotation. The selection is automatically enlarged to have
 * enough space for the selection button.
 */
internal fun textSelectionBounds(
    gaText: Annotation2.GaTextAnnotation,
    converter: PageAnchor,
    inset: Float = selectionButtonDiameter(),
): RectF = converter.toScreenRect(
    Box(
        gaText.box.minX - gaText.borderThickness,
        gaText.box.minY - gaText.borderThickness,
        gaText.box.dx + gaText.borderThickness * 2,
        gaText.box.dy + gaText.borderThickness * 2,
    ),
).apply {
    // Grows each side by inset, as in convertedBounds.
    this.inset(-inset, -inset)
}

/**
 * Calculates the GaMatrix that allows to fit a gadrawing to a page.
 */
fun computeFitTransform(
    drawing: Annotation2.GaDrawingAnnotation,
    pageSize: SizeF,
): GaMatrix {
    // Keeps a 7.5 margin on every side. A page 600 wide gives maxRight 592.5 and a usable width
    // xmax of 585.
    val maxRight = pageSize.width - 7.5f
    val maxTop = pageSize.height - 7.5f
    val xmax = maxRight - 7.5f
    val ymax = maxTop - 7.5f

    val boundingBox = boundsOf(drawing)
    // Calculate the proposed size
    val propWidth = boundingBox.right - boundingBox.left
    val propHeight = boundingBox.bottom - boundingBox.top

    val initX = drawing.gaMatrix.translateX
    val initY = drawing.gaMatrix.translateY
    val initScaleX = drawing.gaMatrix.scaleX
    val initScaleY = drawing.gaMatrix.scaleY
    val translateX1 =
        if (boundingBox.right > maxRight) initX + (maxRight - boundingBox.right) else initX
    val translateY1 =
        if (boundingBox.top > maxTop) initY + (maxTop - boundingBox.top) else initY
    // This is computed from initX, not translateX1, so when both edges overflow, the left shift
    // replaces the right one. The same holds for bottom over top.
    val translateX2 =
        if (boundingBox.left < 7.5f) initX + (7.5f - boundingBox.left) else translateX1
    val translateY2 =
        if (boundingBox.bottom < 7.5f) initY + (7.5f - boundingBox.bottom) else translateY1
    // Scale only shrinks, never enlarges. propWidth 1170 with xmax 585 halves scaleX. The
    // translations above come from the unscaled bounds.
    val scaleX = if (propWidth > xmax) initScaleX * (xmax / propWidth) else initScaleX
    val scaleY = if (propHeight > ymax) initScaleY * (ymax / propHeight) else initScaleY

    return GaMatrix(
        scaleX = scaleX,
        scaleY = scaleY,
        translateX = translateX2,
        translateY = translateY2,
    )
}

/**
 * Converts the x coordinate of the gadrawing to the x coordinate on the screen.
 */
fun Annotation2.GaDrawingAnnotation.convertX(posX: Float, converter: PageAnchor): Float {
    return converter.pdfToScreenX(gaMatrix.transformX(posX))
}

/**
 * Converts the y coordinate of the gadrawing to the y coordinate on the screen.
 */
fun Annotation2.GaDrawingAnnotation.convertY(posY: Float, converter: PageAnchor): Float {
    return converter.pdfToScreenY(gaMatrix.transformY(posY))
}

/**
 * Creates a region from a drawing path. A corresponding annotation is needed to calculate the hit box. The returned
 * region is in screen coordinates.
 */
public fun GaPath.toRegion(
    drawing: Annotation2.GaDrawingAnnotation,
    converter: PageAnchor,
    padding: Float = 8f.dpToPxFloat(),
): Region {
    val region = Region()
    // Half the stroke thickness plus the touch padding is added on each side of every segment.
    val hitBoxPadding = converter.toPdfLength(drawing.thickness.toFloat()) / 2.0f + padding

    // Each pair of consecutive operations adds one padded bounding rectangle, so a subpath with a
    // single operation gives an empty region.
    for (i in 1 until this.operationsList.size) {
        val before = this.operationsList[i - 1]
        val after = this.operationsList[i]
        val segmentBounds = RectF(
            min(
                drawing.convertX(before.x, converter),
                drawing.convertX(after.x, converter),
            ) - hitBoxPadding,

            min(
                drawing.convertY(before.y, converter),
                drawing.convertY(after.y, converter),
            ) - hitBoxPadding,

            max(
                drawing.convertX(before.x, converter),
                drawing.convertX(after.x, converter),
            ) + hitBoxPadding,

            max(
                drawing.convertY(before.y, converter),
                drawing.convertY(after.y, converter),
            ) + hitBoxPadding,
        )

        val rect = Rect()
        // roundOut grows to whole pixels, so rounding never shrinks the hit area.
        segmentBounds.roundOut(rect)
        // The union of per-segment rectangles is a coarse hit area, larger than the stroke itself.
        region.union(rect)
    }
    return region
}
