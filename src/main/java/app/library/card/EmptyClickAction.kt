/*
 * Do-nothing handler LibraryCardActionButton gives IconButton when onClick is null.
 */
package app.library.card

internal object EmptyClickAction : () -> Unit {
  override fun invoke() {
        // no op
    }
  }
