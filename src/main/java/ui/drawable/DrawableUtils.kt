/*
 * Helpers used by DrawablePainter: conversion of a drawable's intrinsic size and a lazily created
 * main-thread Handler.
 */
package ui.drawable

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Size
import kotlin.LazyThreadSafetyMode

/** Get the intrinsic size of this [Drawable]. */
fun Drawable.intrinsicSizeOf() = run {
    // Android reports -1 for a dimension without an intrinsic size, and such drawables yield
    // Size.Unspecified.
    if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
        Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
    } else {
        Size.Unspecified
    }
}

fun getMainHandler() =
    mainHandlerLazy.value

/**
 * NONE skips synchronization, so the first access is expected to come from a single thread.
 */
private val mainHandlerLazy = lazy(LazyThreadSafetyMode.NONE) {
    Handler(Looper.getMainLooper())
}
