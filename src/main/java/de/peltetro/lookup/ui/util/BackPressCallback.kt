/*
 * A back-press callback that is enabled from the moment it is created and passes each back press
 * to the given lambda.
 */
package de.peltetro.lookup.ui.util

import androidx.activity.OnBackPressedCallback

class BackPressCallback(private val currentOnBackPressed: () -> Unit) :
    OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        currentOnBackPressed()
    }
}
