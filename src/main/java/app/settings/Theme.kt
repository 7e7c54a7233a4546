/*
 * Three theme values, SYSTEM, LIGHT and DARK, with no attached data.
 */
package app.settings

enum class Theme {

    SYSTEM,

    LIGHT,

    DARK,
}
