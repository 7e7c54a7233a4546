package de.peltetro.lookup.ui.reader

import androidx.navigation.NavOptionsBuilder

/**
 * NavigateToLibraryAction configures a navigation to pop the back stack up to the "library" route.
 */
internal object NavigateToLibraryAction : (NavOptionsBuilder) -> Unit {
    /** Pops the back stack up to the library entry. */
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // Pops entries above the "library" route so it becomes the visible destination again.
        navOptionsBuilder.popUpTo("library")
        {
            // Passes false, so the "library" entry itself stays on the back stack.
            inclusive = false
        }
    }


}
