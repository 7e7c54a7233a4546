/*
 * Mirrors a media3 player into Compose state and shows its video. rememberVideoState attaches a
 * listener that writes the player's state, playing flag, last error and video ratio into a
 * MediaState, so any composable that reads them recomposes when they change. VideoPlayer reads
 * that state to size the surface, keep the screen on and pick an overlay. VideoControls and
 * TimeBar poll the player's times and seek it.
 */
package app.video.scaling

import android.view.SurfaceView
import android.view.TextureView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/** What the player shows: its playback state, error, video ratio, and whether the controls are up. */
class MediaState(val player: Player?) {
    private var shown by mutableStateOf(false)
    /**
     * Seeded from the player, so a player that is already running shows its state at once; with no
     * player it starts as STATE_IDLE.
     */
    var playbackState by mutableIntStateOf(player?.playbackState ?: Player.STATE_IDLE)
        internal set
    var isPlaying by mutableStateOf(player?.isPlaying ?: false)
        internal set
    var error by mutableStateOf<PlaybackException?>(null)
        internal set
    /**
     * Width over height with the pixel aspect applied; it stays 0 until the player reports a size.
     */
    var videoRatio by mutableFloatStateOf(0f)
        internal set

    fun isVisible() = shown
    fun setVisible(value: Boolean) { shown = value }
    fun isBuffering() = playbackState == Player.STATE_BUFFERING
}

/** A [MediaState] following [player]'s events. */
@Composable
fun rememberVideoState(player: Player?): MediaState {
    val state = remember(player) { MediaState(player) }
    // When the player changes or this leaves the composition, onDispose takes the listener off the
    // old player before a new one is attached.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) { state.playbackState = playbackState }
            override fun onIsPlayingChanged(isPlaying: Boolean) { state.isPlaying = isPlaying }
            override fun onPlayerError(error: PlaybackException) { state.error = error }
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // A zero height keeps the last ratio instead of dividing by zero. A 1440x1080
                // frame with a pixel ratio of 1.333 gives about 1.78.
                if (videoSize.height > 0) state.videoRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
            }
        }
        player?.addListener(listener)
        onDispose { player?.removeListener(listener) }
    }
    return state
}

/**
 * The video of [state]'s player on a [surfaceType] surface, sized by [scalingMode]; a tap shows or
 * hides [viewerContent]. While buffering [loadingPlaceholder] shows, after a playback error
 * [errorContent].
 */
@Composable
fun VideoPlayer(
    state: MediaState,
    surfaceType: VideoSurfaceType,
    scalingMode: ScalingMode,
    autoPlay: Boolean,
    keepScreenAwake: ScreenKeepAwakeMode,
    loadingPlaceholder: @Composable () -> Unit,
    errorContent: @Composable () -> Unit,
    viewerContent: @Composable (MediaState) -> Unit,
    modifier: Modifier = Modifier,
) {
    val player = state.player
    // Runs again whenever player or autoPlay changes, so playWhenReady follows the current flag.
    LaunchedEffect(player, autoPlay) { player?.playWhenReady = autoPlay }
    Box(
        modifier = modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null) { state.setVisible(!state.isVisible()) },
        contentAlignment = Alignment.Center,
    ) {
        if (player != null && surfaceType != VideoSurfaceType.None) {
            // Until a ratio is known, the surface just fills the box.
            val sized = if (state.videoRatio > 0f) Modifier.resizeModifier(state.videoRatio, scalingMode) else Modifier.fillMaxSize()
            // update runs again when the state it reads changes, so keepScreenOn follows isPlaying
            // without recreating the view.
            AndroidView(
                factory = { context -> if (surfaceType == VideoSurfaceType.TextureView) TextureView(context) else SurfaceView(context) },
                update = { view ->
                    if (view is SurfaceView) player.setVideoSurfaceView(view) else player.setVideoTextureView(view as TextureView)
                    view.keepScreenOn = keepScreenAwake == ScreenKeepAwakeMode.Always ||
                        (keepScreenAwake == ScreenKeepAwakeMode.WhenPlaying && state.isPlaying)
                },
                modifier = sized,
            )
        }
        when {
            // An error outranks buffering; both paint over the video because later Box children
            // are drawn on top.
            state.error != null -> errorContent()
            state.isBuffering() -> loadingPlaceholder()
        }
        // Always composed, on top of the rest; it checks the state itself to decide whether the
        // controls show.
        viewerContent(state)
    }
}

/** Play/pause and position of [mediaState]'s player for the controls. */
class VideoControls(private val mediaState: MediaState) {
    /**
     * Player times in milliseconds, refreshed only by updatePosition, so a moving bar needs
     * repeated calls.
     */
    private var position by mutableLongStateOf(0L)
    private var duration by mutableLongStateOf(0L)
    private var buffered by mutableLongStateOf(0L)

    fun isPlaying() = mediaState.isPlaying
    fun togglePlay() { mediaState.player?.let { if (it.isPlaying) it.pause() else it.play() } }
    fun updatePosition() {
        val player = mediaState.player ?: return
        position = player.currentPosition
        // The player reports an unknown duration as a negative value; it becomes 0 here, which
        // puts TimeBar at its start.
        duration = player.duration.coerceAtLeast(0L)
        buffered = player.bufferedPosition
    }
    fun duration() = duration
    fun position() = position
    fun buffered() = buffered
    fun seekTo(positionMs: Long) { mediaState.player?.seekTo(positionMs) }
}

@Composable
fun rememberVideoPlayer(mediaState: MediaState): VideoControls = remember(mediaState) { VideoControls(mediaState) }

/**
 * The position within [duration] as a bar to drag; [onScrubStop] gets the position chosen. The
 * buffered part is not drawn.
 */
@Composable
fun TimeBar(
    duration: Long,
    position: Long,
    buffered: Long,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    scrubberCenterAsAnchor: Boolean = false,
    onScrubStart: () -> Unit = {},
    onScrubStop: (Long) -> Unit = {},
) {
    // Holds the thumb value during a drag and is null otherwise, so playback updates don't move
    // the thumb mid-drag.
    var scrub by remember { mutableStateOf<Float?>(null) }
    // A position of 30000 with a duration of 120000 gives 0.25 on the 0..1 slider; a duration of 0
    // gives 0.
    val fraction = if (duration > 0) position.toFloat() / duration else 0f
    // onScrubStart fires once per drag, on the first change while scrub is still null. On release,
    // 0.5 of 120000 passes 60000 to onScrubStop, and clearing scrub lets the bar follow position
    // again.
    Slider(
        value = scrub ?: fraction,
        onValueChange = { if (scrub == null) onScrubStart(); scrub = it },
        onValueChangeFinished = { scrub?.let { onScrubStop((it * duration).toLong()) }; scrub = null },
        modifier = modifier.padding(contentPadding),
    )
}
