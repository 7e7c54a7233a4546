/*
 * Immutable value with one flag, inProgress; equality and copy come from data class.
 */
package app.annotations.domain

data class SyncState(val inProgress: Boolean)
