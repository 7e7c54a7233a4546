/*
 * Forwards each Int unchanged to the annotation controller's setBrushThickness, so it can be
 * handed out as an (Int) -> Unit callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.AnnotationController

internal class BrushThicknessSetter(
    private val receiver: AnnotationController,
) : (Int) -> Unit {

    private fun applyBrushThickness(value: Int) = receiver.setBrushThickness(value)

    override fun invoke(value: Int) = applyBrushThickness(value)

}
