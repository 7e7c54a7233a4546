package de.peltetro.lookup.ui.reader

/**
 * Aktion, die einen eingegebenen Text an das Leser-ViewModel weiterreicht.
 */
class ReaderSearchSubmitAction(private val viewModel: ReaderViewModel) : (String) -> Unit {

    /**
     * Nimmt den eingegebenen Text entgegen und reicht ihn an [submitInput] weiter.
     */
    override fun invoke(input: String) {
        // Passes the text through unchanged, including an empty string. submitInput stores it
        // before refreshing, so the refresh works on this input and not the previous one.
        submitInput(input)
    }

    /**
     * Setzt den Text im Eingabe-Controller des ViewModels und löst anschließend
     * die Aktualisierung aus.
     */
    fun submitInput(input: String) {
        // Übergibt den Eingabetext an den Controller
        viewModel.inputController().setInput(input)
        
        // Löst danach die Aktualisierung aus
        viewModel.inputController().refresh()
    }
}
