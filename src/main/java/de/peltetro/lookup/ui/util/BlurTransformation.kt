/*
 * Blurs a bitmap as a Coil image transformation. It first draws the input at reduced size into a
 * new ARGB_8888 bitmap, blurs that bitmap in place with the RenderScript intrinsic blur, and
 * returns the smaller bitmap. Radius and sampling are checked once, at construction, and also form
 * the cache key.
 */
package de.peltetro.lookup.ui.util

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import coil.size.Size
import coil.transform.Transformation

@TargetApi(30)
class BlurTransformation(
    private val context: Context,
    private val radius: Float = 10f,
    private val sampling: Float = 1f
) : Transformation {

    /**
     * Bad values throw IllegalArgumentException here, before any bitmap work is done; the radius
     * must lie between 0 and 25 inclusive.
     */
    init {
        require(radius in 0f..25f) { "radius must be in [0, 25]." }
        require(sampling > 0f) { "sampling must be > 0." }
    }

    /**
     * Because radius and sampling are part of the key, results made with different settings are
     * cached separately.
     */
    override val cacheKey: String =
        BlurTransformation::class.java.name + "-" + radius + "-" + sampling

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        var rs: RenderScript? = null
        var inputAllocation: Allocation? = null
        var output: Allocation? = null
        var script: ScriptIntrinsicBlur? = null

        try {
            // Preprocess the image to reduce the size to blur.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            // Sampling divides each side and the result is truncated: a 401x300 input with
            // sampling 2 gives a 200x150 bitmap, and that is also the size returned.
            val outputBitmap = Bitmap.createBitmap(
                (input.width / sampling).toInt(),
                (input.height / sampling).toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = android.graphics.Canvas(outputBitmap)
            // Scaling the canvas by the same factor makes the whole input fit into the smaller
            // bitmap.
            canvas.scale(1 / sampling, 1 / sampling)
            canvas.drawBitmap(input, 0f, 0f, paint)

            // Perform the Renderscript blur.
            rs = RenderScript.create(context)
            inputAllocation = Allocation.createFromBitmap(
                rs,
                outputBitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )
            output = Allocation.createTyped(rs, inputAllocation.type)
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(radius)
            script.setInput(inputAllocation)
            script.forEach(output)
            output.copyTo(outputBitmap)

            return outputBitmap
        } finally {
            // This runs on both success and failure, so the RenderScript objects are released
            // either way.
            rs?.destroy()
            inputAllocation?.destroy()
            output?.destroy()
            script?.destroy()
        }
    }
}
