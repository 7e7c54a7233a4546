package de.peltetro.lookup.ui.reader.media.video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.navigation.NavController
import app.dialog.AppErrorDialog
import app.ui.immersive.ImmersiveMode
import app.video.scaling.ScalingMode
import app.video.scaling.ScreenKeepAwakeMode
import app.video.scaling.VideoPlayer
import app.video.scaling.VideoSurfaceType
import app.video.scaling.rememberVideoState
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Opted in because media3 marks parts of the player API used here as unstable.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun VideoViewer(modifier: Modifier = Modifier, navController: NavController, url: String) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        val playerState = rememberManagedExoPlayer()
        VideoPlayer(
            state = rememberVideoState(playerState.value),
            surfaceType = VideoSurfaceType.SurfaceView,
            scalingMode = ScalingMode.FixedWidth,
            autoPlay = true,
            keepScreenAwake = ScreenKeepAwakeMode.Always,
            loadingPlaceholder = VideoViewerSingletons.loadingPlaceholder,
            errorContent = {
                AppErrorDialog(
                    message = stringResource(R.string.error_common),
                    onDismiss = { navController.popBackStack() },
                )
            },
            viewerContent = VideoViewerSingletons.viewerContent,
        )

        // Keyed on url and player, so a new url or a recreated player stops the old playback
        // through onDispose and then loads the item. If the player is still null nothing is
        // loaded or prepared.
        DisposableEffect(url, playerState.value) {
            val player = playerState.value
            if (player != null) {
                // The url doubles as the media id, so two items with the same url share an id.
                player.setMediaItem(MediaItem.Builder().setUri(url).setMediaId(url).build())
                player.prepare()
            }
            onDispose {
                // Stops the player that was prepared here unless its holder already released it
                // (ON_STOP); releasing it is left to the holder.
                if (playerState.value === player) player?.stop()
            }
        }
    }
    // Called outside the black Box, so it runs for the whole viewer and not only for the video
    // area.
    ImmersiveMode()
}
