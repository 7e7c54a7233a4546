/*
 * Keeps the bar's action as composable lambdas stored in object fields, so every call reuses the
 * same lambda instances. The action holds a remembered expanded flag and passes it, with
 * infoButtonLambda as the dropdown content, to InfoButtonWithDropDownPopup.
 */
package account.widget2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import ui.common.InfoButtonWithDropDownPopup
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.silkcodeapps.kohlhammer.feuerwehr.R

internal object AccountAppBarSingletons {

    /**
     * infoButtonLambda is declared later but is read only when this lambda runs, after the object
     * has finished initializing.
     */
    val accountSwitchContent: @Composable () -> Unit = {

        val isDropDownExpanded = remember { mutableStateOf(false) }

        InfoButtonWithDropDownPopup(
            showDropDown = isDropDownExpanded,
            dropDownContent = infoButtonLambda,
        )
    }


    private val infoButtonLambda: @Composable (ColumnScope.() -> Unit) = {

        Text(
            text = stringResource(R.string.account_info),

            fontSize = fontDimensionResource(R.dimen.text_dropdown_info),
        )
    }
}
