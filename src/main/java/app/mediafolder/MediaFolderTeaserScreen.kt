/*
 * Renders the media folder teaser screen inside a scaffold whose top bar navigates up the back
 * stack. It reads a title and a teaser flag from the view model. When the flag is false, a
 * centered placeholder icon is shown. Otherwise the model's state selects one of three branches:
 * loading beats error, and error beats content, so a state with both isLoading and an error shows
 * only the spinner. Dismissing the error dialog calls clearLoading on the model.
 */
package app.mediafolder

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.reader.content.tabs.media.details.MediaFolderTeaserViewModel
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import ui.common.HtmlWidget
import ui.common.LoadingWidget
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import app.dialog.AppErrorDialog

/**
 * The model defaults to a Hilt instance scoped to the current navigation entry, so callers
 * normally supply only navController.
 */
@Composable
fun MediaFolderTeaserScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: MediaFolderTeaserViewModel = hiltViewModel(),
) {
    ScreenScaffold(
        modifier = modifier,
        topBar =  {
            TopAppBar(
                title = stringResource(R.string.media_library_teaser_title),
                onNavigationClick = { navController.navigateUp() },
            )
        },
    ){
        Column(modifier = Modifier.fillMaxSize()) {
            // The heading text comes from the model, while the app bar title comes from a string
            // resource.
            Text(
                text = model.title,
                modifier = Modifier.padding(
                    horizontal = spaces(2),
                    vertical = spaces(3)
                ),
                color = MaterialTheme.colors.onSurface,
                fontSize = fontDimensionResource(R.dimen.text_label_big),
                fontWeight = FontWeight.Bold,
            )
            Box(modifier = Modifier.fillMaxSize()) {
                if (!model.isTeaser) {
                    // The icon is decorative, so contentDescription is null, and Color.Unspecified
                    // keeps the drawable's own colors instead of tinting it.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_no_teaser),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = spaces(3))
                            .size(dimensionResource(R.dimen.empty_screen_placeholder_icon_size))
                            .align(Alignment.Center),
                        tint = Color.Unspecified,
                    )
                } else {
                    val state = model.getState()
                    when {
                        state.isLoading -> {
                            LoadingWidget(
                                modifier = Modifier
                                    .padding(vertical = spaces(10))
                            )
                        }
                        // The local val binds the already null-checked error so it can be passed
                        // to readableError.
                        state.error != null -> {
                            val error = state.error

                            // Whether this branch goes away after dismissal depends on the state
                            // that clearLoading leaves behind.
                            AppErrorDialog(
                                message = error.readableError(),
                                onDismiss = {
                                    model.clearLoading()
                                }
                            )
                        }
                        else -> {
                            // teaserData can still be null here: the default MediaFolderState(),
                            // with isLoading false and error null, lands in this branch with no
                            // HTML.
                            HtmlWidget(
                                html = state.teaserData,
                            )
                        }
                    }
                }
            }
        }
    }

}
