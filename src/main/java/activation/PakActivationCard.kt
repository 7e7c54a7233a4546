/*
 * Lays out the actions of one stored code as a row: a filled activate button that appears only
 * when reactivation is needed, and an outlined button whose label switches between deactivate and
 * delete. The card keeps no state of its own, and a true state holds back both callbacks.
 */
package activation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.AppButton
import ui.common.AppOutlineButton

/**
 * The actions of a stored code: (re)activate when the code needs it, and deactivate, or delete
 * when the code is unavailable. Both wait while an action of the code is running ([state]).
 */
@Composable
fun PakActivationCard(
    state: Boolean,
    requiresReactivation: Boolean,
    onActivate: () -> Unit,
    unavailable: Boolean,
    onDeactivate: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = spaces(3), vertical = spaces(2)),
        horizontalArrangement = Arrangement.spacedBy(spaces(2)),
    ) {
        if (requiresReactivation) {
            AppButton(text = stringResource(R.string.activation_button_activate), enabled = !state, onClick = onActivate)
        }
        // The outlined button is never disabled. A click while state is true is dropped inside the
        // lambda, and both labels call the same onDeactivate.
        AppOutlineButton(
            text = stringResource(if (unavailable) R.string.common_delete else R.string.activation_button_deactivate),
            onClick = { if (!state) onDeactivate() },
        )
    }
}
