/*
 * Forwards each Int unchanged to the annotation controller's setBrushOpacity, so it can be handed
 * out as an (Int) -> Unit callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.AnnotationController

internal class BrushOpacitySetter(
    private val receiver: AnnotationController,
) : (Int) -> Unit {

    private fun applyBrushOpacity(value: Int) = receiver.setBrushOpacity(value)

    override fun invoke(value: Int) = applyBrushOpacity(value)

}
