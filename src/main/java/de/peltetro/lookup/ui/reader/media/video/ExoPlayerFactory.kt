/*
 * Builds a Media3 ExoPlayer from a context that reads media through progressive sources backed by
 * a default data source, and sets it to start playback as soon as it is ready.
 */
package de.peltetro.lookup.ui.reader.media.video

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource

internal object ExoPlayerFactory : (Context) -> Player {
    override fun invoke(context: Context): Player {
        return ExoPlayer
            .Builder(context)
            .apply {
                // Progressive sources play single media files, not adaptive streams such as DASH
                // or HLS.
                val factory = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context))

                setMediaSourceFactory(factory)
            }
            .build()
            .also { exoPlayer ->
                exoPlayer.playWhenReady = true
            }
    }
}
