/*
 * Calls onReadingStopped on the concurrent reading controller once each time this no-argument
 * callback is invoked.
 */
package de.peltetro.lookup.ui.reader

import app.reader2.ConcurrentReadingController

internal class OnReadingStoppedAction(
    private val receiver: ConcurrentReadingController,
) : () -> Unit {

    private fun runOnReadingStopped() =receiver.onReadingStopped()

    override fun invoke() = runOnReadingStopped()

}
