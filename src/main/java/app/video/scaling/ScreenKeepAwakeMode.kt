/*
 * Enumerates the keep-awake choices Never, WhenPlaying and Always.
 */
package app.video.scaling

enum class ScreenKeepAwakeMode {
    Never,
    WhenPlaying,
    Always,
}
