/*
 * Chosen per player and passed to VideoPlayer, which sizes its surface with it.
 */
package app.video.scaling

/**
 * How the video fills its box: keep the ratio inside it, fix one side, stretch, or crop (Zoom).
 */
enum class ScalingMode {
    Fit,
    FixedWidth,
    FixedHeight,
    Fill,
    Zoom,
}
