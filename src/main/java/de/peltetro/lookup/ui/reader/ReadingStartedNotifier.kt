package de.peltetro.lookup.ui.reader

import app.reader2.ConcurrentReadingController

/**
 * Verweis auf [ConcurrentReadingController.onReadingStarted]
 * als Funktion ohne Parameter.
 */
class ReadingStartedNotifier(private val receiver: ConcurrentReadingController) : () -> Unit {

    /**
     * Leitet den Aufruf an [notifyStarted] weiter.
     */
    override fun invoke() {
        // Invoking the action as a function and calling notifyStarted do the same thing.
        notifyStarted()
    }

    /**
     * Meldet dem Controller, dass das Lesen begonnen hat.
     */
    fun notifyStarted() {
        // Sends the notification on every call, so repeated calls notify the controller
        // repeatedly.
        receiver.onReadingStarted()
    }
}
