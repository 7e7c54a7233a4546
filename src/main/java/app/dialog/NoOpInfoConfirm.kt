package app.dialog

// Stable no-op confirm callback, hoisted to a top-level object.
internal object NoOpInfoConfirm : () -> Unit {
    /**
     * A singleton keeps one instance, so the default parameter stays equal between recompositions.
     */
    override fun invoke() = Unit
}
