/*
 * Renders text as a black-and-white QR code bitmap of the requested size. ZXing produces the bit
 * matrix, which is copied into a row-major pixel array and then into an ARGB_8888 bitmap.
 */
package de.peltetro.lookup.ui.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeGenerator {

    fun encode(text: String, width: Int, height: Int): Bitmap {

        val bitMatrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        val (bitWidth, bitHeight) = width to height

        val pixels = IntArray(bitWidth * bitHeight)
        for (y in 0 until bitHeight) {
            // Row-major indexing: with width 4, the pixel at x 1, y 2 lands at index 2·4+1 = 9.
            val offset = y * bitWidth
            for (x in 0 until bitWidth) {
                pixels[offset + x] = when {
                    bitMatrix[x, y] -> Color.BLACK
                    else -> Color.WHITE
                }
            }
        }

        val bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888)
        // A stride equal to the width means the rows in the array have no padding between them.
        bitmap.setPixels(pixels, 0, bitWidth, 0, 0, bitWidth, bitHeight)

        return bitmap
    }
}
