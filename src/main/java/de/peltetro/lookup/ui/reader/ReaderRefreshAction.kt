package de.peltetro.lookup.ui.reader

/**
 * Aktion ohne Parameter, die die Aktualisierung über den Eingabe-Controller
 * des Leser-ViewModels auslöst.
 */
class ReaderRefreshAction(private val viewModel: ReaderViewModel) : () -> Unit {

    /**
     * Leitet den Aufruf an [refresh] weiter.
     */
    override fun invoke() {
        // Calling refresh directly and invoking the action as a function do the same thing.
        refresh()
    }

    /**
     * Ruft die Aktualisierung am Eingabe-Controller des ViewModels auf.
     */
    fun refresh() {
        // The controller is fetched from the view model on every call and not cached, so the
        // current one is always used.
        viewModel.inputController().refresh()
    }
}
