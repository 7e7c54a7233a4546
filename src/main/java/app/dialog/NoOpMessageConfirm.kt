package app.dialog

// Stable no-op confirm callback, hoisted to a top-level object.
internal object NoOpMessageConfirm : () -> Unit {
    /**
     * A singleton keeps the remember key in AppMessageDialog unchanged when callers rely on the
     * default.
     */
    override fun invoke() = Unit
}
