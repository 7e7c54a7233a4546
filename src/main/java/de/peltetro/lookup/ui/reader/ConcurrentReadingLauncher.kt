package de.peltetro.lookup.ui.reader

import app.reader2.ConcurrentReadingController

/**
 * Verweis auf [ConcurrentReadingController.launchConcurrentReadingRequest]
 * als Funktion ohne Parameter.
 */
class ConcurrentReadingLauncher(private val receiver: ConcurrentReadingController) : () -> Unit {

    /**
     * Leitet den Aufruf an [launchRequest] weiter.
     */
    override fun invoke() {
        // Lets the controller's request be passed around as a parameterless function without
        // exposing the controller itself.
        launchRequest()
    }

    /**
     * Startet die Anfrage für paralleles Lesen am zugewiesenen Controller.
     */
    fun launchRequest() {
        // Each call starts a new request, and nothing here blocks repeats.
        receiver.launchConcurrentReadingRequest()
    }
}
