/*
 * Forwards each Int unchanged to the annotation controller's setBrushColor, so it can be handed
 * out as an (Int) -> Unit callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.AnnotationController

internal class BrushColorSetter(
    private val receiver: AnnotationController,
) : (Int) -> Unit {

    private fun applyBrushColor(value: Int) = receiver.setBrushColor(value)

    override fun invoke(value: Int) = applyBrushColor(value)

}
