/*
 * Marks concurrent reading as active and logs it on each touch-down, and returns false for every
 * event.
 */
package de.peltetro.lookup.ui.reader

import android.util.Log
import android.view.MotionEvent

internal class TouchDownListener(private val model: ReaderViewModel) : Function1<MotionEvent, Boolean> {

    public override operator fun invoke(event: MotionEvent): Boolean {
        // Action 0 is MotionEvent.ACTION_DOWN; moves, releases and other actions are ignored.
        if (event.getAction() == 0) {
            Log.d("ReaderScreen", "ACTION_DOWN")
            model.concurrentReadingController.markActive()
        }
        return false
    }
}
