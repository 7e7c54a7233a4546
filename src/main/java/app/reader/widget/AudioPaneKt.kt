/*
 * Draws a rounded audio strip whose note icon toggles a locally remembered flag. When the flag is
 * set, play/pause, stop and cross icons appear before the note and pass taps to the caller's
 * callbacks. Playback state comes in through the playing parameter, so the caller owns playback
 * while this pane only tracks whether the controls are expanded.
 */
package app.reader.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * The expanded flag starts false on first composition, and no callback resets it, so only taps on
 * the note icon change it.
 */
@Composable
internal fun AudioPane(
    modifier: Modifier = Modifier,
    playing: Boolean,
    onPlayPauseClick: () -> Unit,
    onStopClick: () -> Unit,
    onCrossClick: () -> Unit
) {
    // Whether the playback controls are shown next to the note icon
    val isPlaying: MutableState<Boolean> = remember { mutableStateOf(false) }
    // Tints the background with the primary color at 50% opacity in dark theme and 10% otherwise.
    Row(
        modifier = modifier.background(
            color = MaterialTheme.colorScheme.primary.copy(alpha = if (isSystemInDarkTheme()) 0.5f else 0.1f),
            shape = RoundedCornerShape(7)
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isPlaying.value) {
            Spacer(modifier = Modifier.width(spaces(4)))
            // Shows pause while playing is true and play otherwise; the tap only calls
            // onPlayPauseClick, so the icon flips once the caller passes a new playing value.
            Icon(
                painter = painterResource(if (playing) R.drawable.ic_audio_pause else R.drawable.ic_audio_play),
                contentDescription = null,
                modifier = Modifier.clickable { onPlayPauseClick.invoke() }.padding(spaces(2))
            )
            Icon(
                painter = painterResource(R.drawable.ic_audio_stop),
                contentDescription = null,
                modifier = Modifier.clickable { onStopClick.invoke() }.padding(spaces(2))
            )
            Icon(
                painter = painterResource(R.drawable.ic_cross),
                contentDescription = null,
                modifier = Modifier.clickable { onCrossClick.invoke() }.padding(spaces(2))
            )
        }
        // Expanded, the note gets a solid primary background and an Unspecified tint so the
        // drawable keeps its own colors; collapsed, it is tinted primary on transparent. Clip
        // precedes clickable so the ripple stays inside the rounded shape.
        Icon(
            painter = painterResource(R.drawable.ic_audio_note),
            contentDescription = null,
            modifier = Modifier
                .background(
                    shape = RoundedCornerShape(7),
                    color = if (isPlaying.value) MaterialTheme.colorScheme.primary else Color.Transparent
                )
                .clip(RoundedCornerShape(7))
                .clickable {
                    // Flipping the flag recomposes the Row, adding or removing the three control
                    // icons, and calls no callback.
                    isPlaying.value = !isPlaying.value
                }
                .padding(vertical = spaces(2), horizontal = spaces(1.4f)),
            tint = if (isPlaying.value) Color.Unspecified else MaterialTheme.colorScheme.primary
        )
    }
}
