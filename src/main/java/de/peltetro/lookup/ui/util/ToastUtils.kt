/*
 * Shows a message as a short-duration toast.
 */
package de.peltetro.lookup.ui.util

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
