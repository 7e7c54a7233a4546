/*
 * Ties a player's lifetime to a lifecycle: one holder is remembered per composition, and a
 * lifecycle observer asks it to create the player on start and release it on stop. Callers read
 * the current player through a nullable State.
 */
package de.peltetro.lookup.ui.reader.media.video

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.Player

@Composable
internal fun rememberManagedExoPlayer(): State<Player?> = rememberManagedPlayer(factory = ExoPlayerFactory)

@Composable
internal fun rememberManagedPlayer(
    lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle,
    factory: (Context) -> Player
): State<Player?> {
    // The application context outlives the activity, so the context handed to the factory is not
    // tied to one screen.
    val context = LocalContext.current.applicationContext
    val playerHolder = remember {
        PlayerHolder { factory(context) }
    }

    // Keyed on the lifecycle, so a new lifecycle removes the old observer before registering
    // again.
    DisposableEffect(lifecycle) {
        // The player only exists while the lifecycle is at least started.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> playerHolder.createPlayer()
                Lifecycle.Event.ON_STOP -> playerHolder.releasePlayer()
                else -> Unit
            }
        }

        // Adding an observer replays events up to the current state, so a screen already started
        // still gets ON_START.
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    return playerHolder.playerState
}
