/*
 * Enumerates the video surface choices None, SurfaceView and TextureView.
 */
package app.video.scaling

enum class VideoSurfaceType {
    None,
    SurfaceView,
    TextureView,
}
