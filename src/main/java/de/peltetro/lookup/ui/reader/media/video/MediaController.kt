/*
 * Draws a dimmed overlay on a video with a centre play/pause button and a time bar, and crossfades
 * it in and out as mediaState's visibility changes. While the overlay is shown, it hides itself
 * after three idle seconds. It polls the player's position every 200 ms. Scrubbing or buffering
 * holds the hide timer off. Each tap on the button restarts the timer through the tryAgain
 * counter.
 */
package de.peltetro.lookup.ui.reader.media.video

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.systemGestureExclusion
import androidx.compose.material.icons.Icons
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import app.video.scaling.MediaState
import app.video.scaling.TimeBar
import app.video.scaling.rememberVideoPlayer
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

@Composable
fun MediaController(modifier: Modifier = Modifier, mediaState: MediaState) {
    Crossfade(targetState = mediaState.isVisible(), modifier = modifier) { visible ->
        if (visible) {
            val videoPlayer = rememberVideoPlayer(mediaState)
            // True only between onScrubStart and onScrubStop, so the overlay stays up while the
            // user drags the time bar.
            var toggledControls: Boolean by remember { mutableStateOf(false) }
            // Bumped on every button tap; because it is a key of the effect below, each change
            // cancels the running countdown and starts a fresh one.
            var tryAgain by remember { mutableStateOf(0) }
            // Hiding is allowed only when neither buffering nor scrubbing, so a stalled video
            // keeps its controls on screen.
            val showControls = !mediaState.isBuffering() && !toggledControls
            // A change of either key cancels the running coroutine, so setVisible(false) is
            // reached only after three uninterrupted seconds. For example, a tap two seconds after
            // showing restarts the wait, and the overlay hides five seconds after it first
            // appeared.
            LaunchedEffect(showControls, tryAgain) {
                if (showControls) {
                    delay(3.seconds)
                    mediaState.setVisible(false)
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color(red = 0, green = 0, blue = 0, alpha = 152)),
            ) {
                Image(
                    painter =
                        if (videoPlayer.isPlaying()) {
                            painterResource(R.drawable.ic_pause)
                        } else {
                            rememberVectorPainter(Icons.Filled.PlayArrow)
                        },
                    contentDescription = null,
                    modifier = Modifier
                        .size(52.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {
                            // Incrementing before togglePlay restarts the hide timer, so the
                            // overlay stays three seconds after each tap.
                            tryAgain++
                            videoPlayer.togglePlay()
                        }
                        .align(Alignment.Center),
                    colorFilter = ColorFilter.tint(Color.White),
                )
                // Refresh the playback position periodically while the controls are shown
                LaunchedEffect(Unit) {
                    // The loop has no exit of its own; it ends when Compose cancels the effect as
                    // this branch leaves composition, for example once the overlay hides.
                    while (true) {
                        delay(.2.seconds)
                        videoPlayer.updatePosition()
                    }
                }
                // systemGestureExclusion keeps swipes along the bar from being taken as system
                // edge gestures. Scrubbing itself does not seek; the single seekTo happens at
                // onScrubStop with the released position.
                TimeBar(
                    videoPlayer.duration(),
                    videoPlayer.position(),
                    videoPlayer.buffered(),
                    Modifier
                        .systemGestureExclusion()
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                        .height(28.dp)
                        .align(Alignment.BottomCenter),
                    contentPadding = PaddingValues(12.dp),
                    scrubberCenterAsAnchor = true,
                    onScrubStart = {
                        toggledControls = true
                    },
                    onScrubStop = {
                        toggledControls = false
                        videoPlayer.seekTo(it)
                    },
                )
            }
        }
    }
}
