/*
 * Lists the two edition values, NONE and WEKA, as a plain enum.
 */
package app.annotations.data

enum class Edition {
    NONE,
    WEKA
}
