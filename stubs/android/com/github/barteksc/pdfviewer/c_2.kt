package com.github.barteksc.pdfviewer

import android.graphics.Canvas

/** Paints over the page once it is drawn (the page viewer's custom drawer). */
fun interface c_2 {
    fun a(canvas: Canvas)
}
