/*
 * Lists the platforms an installation can run on.
 */
package app.annotation

enum class Platform {
    IOS, ANDROID, DESKTOP
}
