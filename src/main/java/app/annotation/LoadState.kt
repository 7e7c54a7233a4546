/*
 * Three states of a load: NONE, then IN_PROGRESS, then LOADED.
 */
package app.annotation

enum class LoadState {
  NONE,
  IN_PROGRESS,
  LOADED
}
