/*
 * Bundles a delete action's confirmation message resource, callback, enabled state and optional
 * count.
 */
package app.reader.widget

data class DeleteButtonConfig(val dialogMessageResId: Int, val onDeleteConfirmed: () -> Unit, val isEnabled: Boolean, val count: Int? = null)
