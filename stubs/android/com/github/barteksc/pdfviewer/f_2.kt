package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.util.AttributeSet
import android.util.SizeF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.reader.gesture.AndroidPdfiumEngine
import fit.PageFitPolicy

/** A page size in PDF points: a() is the height, b() the width. */
class PagePoints(private val width: Int, private val height: Int) {
    fun a() = height
    fun b() = width
}

/**
 * Stand-in for the page viewer (a one-page PDF view with zoom, scroll, tap and long-press
 * callbacks and a custom drawer). It can't rasterise PDF here: it reads the page's MediaBox for
 * its size, paints a white page and hands the canvas to the custom drawer.
 */
class f_2(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var zoom = 1f
        private set
    private var xOffset = 0f
    private var yOffset = 0f
    private var points = PagePoints(595, 842)
    private var drawer: c_2? = null
    private var scrollEnabled = true
    private var zoomEnabled = true
    var pageFitPolicy: PageFitPolicy? = null
        private set
    private var config: Configurator? = null
    private var longPressing = false

    fun f0(antialiasing: Boolean) = Unit

    fun t(bytes: ByteArray) = Configurator(bytes)

    fun getCurrentXOffset() = xOffset
    fun getCurrentYOffset() = yOffset
    fun v(page: Int) = points

    /** The page's size in pixels at zoom 1, fitted to the view's width. */
    fun w(page: Int): SizeF {
        val scale = if (width > 0) width / points.b().toFloat() else 1f
        return SizeF(points.b() * scale, points.a() * scale)
    }

    /**
     * The page index is ignored and every page gets the one size read at load; the library's
     * getPageSize gives each page its own size.
     */
    fun getPageSize(page: Int) = w(page)
    fun setScrollEnabled(enabled: Boolean) { scrollEnabled = enabled }
    fun setZoomEnabled(enabled: Boolean) { zoomEnabled = enabled }
    fun q(enabled: Boolean) { zoomEnabled = enabled }
    fun setCustomDrawer(drawer: c_2) { this.drawer = drawer }
    fun E() = zoom != 1f
    fun h0(zoom: Float, pivot: PointF) { this.zoom = zoom; config?.zoom?.invoke(zoom) }
    fun S(x: Float, y: Float) { xOffset = x; yOffset = y }
    fun Q() = invalidate()
    fun i0(zoom: Float) { this.zoom = zoom }

    /** Once laid out, the view reports the page's pixel size at its width, as on each resize. */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        config?.resized()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        drawer?.a(canvas)
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapUp(e: MotionEvent) = config?.tap?.invoke(e) ?: false
        override fun onLongPress(e: MotionEvent) {
            longPressing = true
            config?.longPress?.invoke(e)
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (longPressing) {
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> config?.longPressMoved?.invoke(event)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    longPressing = false
                    config?.longPressFinished?.invoke(event)
                }
            }
            return true
        }
        return gestures.onTouchEvent(event)
    }

    inner class Configurator(private val bytes: ByteArray) {
        var zoom: ((Float) -> Unit)? = null
        var tap: ((MotionEvent) -> Boolean)? = null
        var longPress: ((MotionEvent) -> Unit)? = null
        var longPressMoved: ((MotionEvent) -> Unit)? = null
        var longPressFinished: ((MotionEvent) -> Unit)? = null
        private var policy = PageFitPolicy.WIDTH
        private var scroll: ((Float, Float) -> Unit)? = null
        private var scrolling: ((Boolean) -> Unit)? = null
        private var pixelSize: ((Float, Float) -> Unit)? = null
        private var loaded: ((Int) -> Unit)? = null

        fun l(policy: PageFitPolicy) = apply { this.policy = policy }
        fun k(callback: ((Float) -> Unit)?) = apply { zoom = callback }
        fun h(callback: (Float, Float) -> Unit) = apply { scroll = callback }
        fun i(callback: ((Boolean) -> Unit)?) = apply { scrolling = callback }
        fun g(callback: ((Float, Float) -> Unit)?) = apply { pixelSize = callback }
        fun j(callback: (MotionEvent) -> Boolean) = apply { tap = callback }
        fun c(callback: (MotionEvent) -> Unit) = apply { longPress = callback }
        fun e(callback: (MotionEvent) -> Unit) = apply { longPressMoved = callback }
        fun d(callback: (MotionEvent) -> Unit) = apply { longPressFinished = callback }
        fun a(engine: AndroidPdfiumEngine) = this
        fun f(callback: (Int) -> Unit) = apply { loaded = callback }

        fun resized() = w(0).let { pixelSize?.invoke(it.width, it.height) }

        /** Loads the page: its size from the MediaBox, then the load callback for page 0. */
        fun b() {
            val box = Regex("""/MediaBox\s*\[\s*([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)""")
                .find(bytes.decodeToString())?.groupValues?.drop(1)?.map { it.toFloat() }
            // When no MediaBox appears in the raw bytes, for example inside a compressed object
            // stream, the default 595 by 842 stays; the library reads each page's size through
            // Pdfium.
            if (box != null) points = PagePoints((box[2] - box[0]).toInt(), (box[3] - box[1]).toInt())
            pageFitPolicy = policy
            config = this
            loaded?.invoke(0)
            scroll?.invoke(0f, 0f)
            invalidate()
        }
    }
}
