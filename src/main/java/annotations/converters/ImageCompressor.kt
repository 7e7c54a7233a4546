package annotations.converters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 ** COMPRESS IMAGE FROM URI AND WRITE IT TO DEST FILE **/
fun compressImage(context: Context, imageUri: Uri, destFile: File) {
    val maxSizeBytes = 5 * 1024 * 1024 // 5MB
    val maxWidth = 3072
    val maxHeight = 3072

    // When the URI cannot be opened, nothing is written, but the orientation copy is still tried
    // on destFile as it stands.
    val inputStream = context.contentResolver.openInputStream(imageUri) ?: run {
        copyOrientation(context, imageUri, destFile)
        return
    }

    inputStream.use {
        // The decoded pixels ignore the EXIF rotation, so the orientation tag is copied onto the
        // output at the end instead.
        // Data that does not decode as an image writes no file.
        val originalBitmap = BitmapFactory.decodeStream(it) ?: return

        // Save as JPG first
        val quality = 90
        FileOutputStream(destFile).use { outputStream ->
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        }

        // The size is measured on the quality 90 JPEG, not the source file.
        val fileSize = destFile.length()

        // Resize only if the file is too large and the image exceeds the max size
        if (fileSize > maxSizeBytes && (originalBitmap.width > maxWidth || originalBitmap.height > maxHeight)) {
            // This keeps the aspect ratio. For example, 6000x4000 gives min(0.512, 0.768) = 0.512,
            // so the result is 3072x2048.
            val ratio = minOf(maxWidth.toFloat() / originalBitmap.width, maxHeight.toFloat() / originalBitmap.height)

            val matrix = Matrix()
            matrix.postScale(ratio, ratio)

            val resizedBitmap = Bitmap.createBitmap(
                originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, false
            )

            // This overwrites the first JPEG written above.
            FileOutputStream(destFile).use { fos ->
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            }

            resizedBitmap.recycle()
        }

        // Clean up
        originalBitmap.recycle()
    }

    // Orientation
    copyOrientation(context, imageUri, destFile)
}

// Copy EXIF orientation from original to compressed
private fun copyOrientation(context: Context, uri: Uri, targetFile: File) {
    val orientation = context.contentResolver.openInputStream(uri)?.use { inputStream ->
        val exifSrc = ExifInterface(inputStream)
        exifSrc.getAttribute(ExifInterface.TAG_ORIENTATION)
    }
    if (orientation != null) {
        try {
            // This must run after the last compress, because compress writes no EXIF data.
            val exifDst = ExifInterface(targetFile)
            exifDst.setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
            exifDst.saveAttributes()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
