/*
 * Shows a form for creating a category: a description, a title field and a create button, with a
 * back arrow that navigates up. Title edits go to model.setCategoryTitle, and the keyboard's Done
 * action or the button calls model.createCategory. The screen then reacts to model.state.event.
 * Saved navigates back, and Error opens a dialog whose dismissal calls model.clearStatus.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import ui.common.AppButton
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import search2.AppTextField
import app.dialog.AppErrorDialog
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * @param modifier Modifier for external use.
 * @param navController NavController for the screen navigation
 * @param model ViewModel, which is used for the screen
 */
@Composable
fun CreateCategoryScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: CreateCategoryViewModel = hiltViewModel(),
) {

    // Focus manager used to clear the text fields focus.
    val focusManager = LocalFocusManager.current
    // The event is read again on each recomposition. This one value drives both the navigation
    // effect and the error dialog at the end of the function.
    val result = model.state.event

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.user_categories_title),
                onNavigationClick = { navController.navigateUp() },
            )
        },
        content = {


            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {


                // Create category segment

                Spacer(modifier = Modifier.height(spaces(4)))

                val labelFontSize = fontDimensionResource(R.dimen.text_label_normal)

                // The line height is a fixed ratio of the font size, so a 15sp label gets a 20sp
                // line height.
                Text(
                    text = stringResource(R.string.user_categories_new_description),
                    fontSize =
                    labelFontSize,
                    lineHeight =
                    labelFontSize * 1.3333334f,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(horizontal = spaces(11), vertical = 0.dp)
                )

                Spacer(modifier = Modifier.height(spaces(3)))

                // Text field for the title of the new category
                AppTextField(
                    modifier =
                    Modifier.padding(horizontal = dimensionResource(R.dimen.space_x4), vertical = 0.dp),
                    text = model.state.categoryTitle,
                    onTextChanged = model::setCategoryTitle,
                    placeholder = stringResource(R.string.user_categories_hint),
                    onDone = {
                        if (model.hasTitle()) {
                            // Done on the keyboard creates the category only when a title is
                            // present. With an empty title the action does nothing.
                            model.createCategory()
                        }
                    }
                )

                // Weight 1f lets this spacer take all leftover column height, which pushes the
                // button down toward the bottom of the screen.
                Spacer(modifier = Modifier.weight(1f))

                // The button is enabled only while a title exists and no creation is running.
                // Focus is cleared before the call so the keyboard closes.
                AppButton(
                    text = stringResource(R.string.common_create),
                    enabled = model.hasTitle() && !model.state.inProgress,
                    onClick = {
                        focusManager.clearFocus()
                        model.createCategory()
                    },
                )

                Spacer(modifier = Modifier.height(spaces(8)))

            }
        }
    )

    // The effect is keyed on the event, so it restarts only when the event changes. Each change to
    // Saved therefore causes one navigateUp.
    LaunchedEffect(result) {
        if (result == CreateCategoryResult.Saved) navController.navigateUp()
    }

    if (result is CreateCategoryResult.Error) {
        // The dialog stays composed for as long as the event remains an Error. Dismissing it hands
        // control to model.clearStatus.
        AppErrorDialog(
            message = result.error.readableError(),
            onDismiss = { model.clearStatus() },
        )
    }
}
