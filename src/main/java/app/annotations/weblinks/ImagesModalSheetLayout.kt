package app.annotations.weblinks

import android.net.Uri
import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.layout.v_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.util.BackPressHandler
import de.silkcodeapps.kohlhammer.feuerwehr.R
import s1.f_2
import i7.a_2
import x.a0_2
import x.k_2
import x.y_2
import e0.e1_2
import e0.l1_2
import e0.m1_2
import a1.q1_2
import kotlinx.coroutines.launch
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.ActionButton

@Composable
fun ImagesModalSheetLayout(
    images: List<Uri>,
    selectedIndex: Int? = null,
    sheetState: m1_2,
    content: @Composable () -> Unit,
) {
    // Sheet hiding suspends, so clicks and back presses launch it in this composition-bound scope.
    val scope = rememberCoroutineScope()

    l1_2.c(
        sheetState = sheetState,
        scrimColor = q1_2.b.d(),
        sheetBackgroundColor = e1_2.a.a().c(),
        sheetContent = {
            if (sheetState.n()) {
                // Back is intercepted only while sheetState.n() holds, so system back hides the
                // sheet instead of leaving the screen; when it is false, back falls through to the
                // host.
                BackPressHandler(action = { scope.launch { sheetState.k() } })
            }

            ScreenScaffold(
                modifier = v_2.f(Modifier),
                topBar = {
                    TopAppBar(
                        title = "",
                        navIcon = listOf {
                            // The close action hides the sheet the same way the back handler does.
                            ActionButton(
                                icon = R.drawable.ic_cross,
                                onClick = { scope.launch { sheetState.k() } }
                            )
                        }
                    )
                }
            ) {
                // The page count is read lazily from images, so a shorter or longer list takes
                // effect without recreating the pager state.
                val pagerState = a0_2.g { images.size }

                // Keyed on both selectedIndex and images, so the effect reruns and jumps again
                // when either changes; a null index leaves the pager on its current page.
                LaunchedEffect(selectedIndex, images) {
                    if (selectedIndex != null) {
                        y_2.Y(pagerState, selectedIndex)
                    }
                }

                k_2.a(
                    state = pagerState,
                    modifier = v_2.f(Modifier),
                    pageSpacing = f_2.b(R.dimen.space_x2),
                ) { page ->
                    h6.k_2.a(
                        model = images[page],
                        contentScale = n1.f_2.a.e(),
                        contentDescription = null,
                        modifier = v_2.f(Modifier)
                    )
                }

                // pager indicator
                a_2.b(
                    pagerState = pagerState,
                    pagerCount = images.size,
                    modifier = q_2.m(
                        b(Modifier, v0.b_2.a.b()),
                        bottom = f_2.b(R.dimen.space_x4)
                    )
                )
            }
        },
        content = content
    )
}
