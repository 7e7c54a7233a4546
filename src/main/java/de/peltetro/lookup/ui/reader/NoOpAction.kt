package de.peltetro.lookup.ui.reader

/**
 * No-op implementation of Function0 that performs no action.
 *
 * @suppress
 */
internal object NoOpAction : () -> Unit {
    /**
     * Performs no action.
     */
    override fun invoke() { /* Do nothing */ }
}
