/*
 * Three availability states: available, needing a reader, or disabled.
 */
package app.annotations.data

enum class Availability { AVAILABLE, READER_REQUIRED, DISABLED }
