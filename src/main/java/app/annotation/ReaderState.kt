/*
 * Lists reader screen states as singletons; the Content subgroup lets callers match every content
 * variant at once.
 */
package app.annotation

sealed class ReaderState {
    object Loading : ReaderState()
    object Failed : ReaderState()
    object Empty : ReaderState()

    sealed class Content : ReaderState() {
        object Full : Content()
        object Partial : Content()
        object Cached : Content()
        object Stale : Content()
    }

    object Idle : ReaderState()

    companion object {
        /**
         * Returns Content.Stale on each read, so the default state counts as Content.
         */
        val default: ReaderState get() = Content.Stale
    }
}
