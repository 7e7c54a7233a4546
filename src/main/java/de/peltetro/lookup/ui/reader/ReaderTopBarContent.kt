/*
 * Builds the reader's top bar, passing the enabled flag to i_2.b and showing the document title
 * and an optional back action. AnimatedVisibilityContent decides on each composition whether the
 * back action exists. Only in EditMode.IdleMode with the search results hidden does TopAppBar get
 * a remembered wrapper around onBack; otherwise it gets null. The wrapper is rebuilt only when
 * onBack itself changes.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambda
import ui.common.TopAppBar
import n.i_2
import n.q_2
import o.q0_2
import app.reader2.EditMode
import app.reader2.SearchResultsState

internal class ReaderTopBarContent(
    private val model: ReaderViewModel,
    private val onBack: () -> Unit,
    private val documentState: DocumentState.Loaded,
    private val searchState: State<SearchResultsState>,
    private val enabled: q0_2<Boolean>
) : Function2<Composer, Int, Unit> {

    public override operator fun invoke(obj: Composer, p1: Int) {
        content(obj, p1)
    }

    private fun content(composer: Composer, p1: Int) {
        if ((p1 and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The bar body is wrapped by composableLambda and handed to i_2.b, with enabled as the
            // first argument.
            i_2.b(
                enabled, null, q_2.r(null, null, false, null, 15, null), q_2.C(null, null, false, null, 15, null), null,
                composableLambda(composer, -768258337, true, AnimatedVisibilityContent(model, onBack, documentState, searchState)),
                composer, q0_2.d or 0x30d80, 18
            )
        }
    }

    class AnimatedVisibilityContent(
        private val model: ReaderViewModel,
        private val onBack: () -> Unit,
        private val documentState: DocumentState.Loaded,
        private val searchState: State<SearchResultsState>
    ) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {

        public override operator fun invoke(obj: AnimatedVisibilityScope, p1: Composer, p2: Int) {
            content(obj, p1, p2)
        }

        private fun content(anim: AnimatedVisibilityScope, composer: Composer, p2: Int) {
            // This outer group spans both branches, so the inner group that exists only when
            // visible is true always sits inside it.
            composer.startReplaceableGroup(1901139892)
            val title: EditMode = model.editState.mode
            // isEditing is true only in EditMode.IdleMode.
            val isEditing: Boolean = if (title == EditMode.IdleMode) {
                true
            } else {
                false
            }
            // visible also needs the search results from getTooltipState to be hidden, so IdleMode
            // with results showing gives false and no handler.
            val visible: Boolean = if (isEditing && !(getTooltipState(searchState).isVisible)) {
                true
            } else {
                false
            }
            val handler: (() -> Unit)? = if (visible) {
                val action = onBack
                // Reuse the back handler while onBack stays the same
                composer.startReplaceableGroup(1157296644)
                val changed: Boolean = composer.changed(action)
                var cached: Any? = composer.rememberedValue()
                if (changed || cached === Composer.Empty) {
                    cached = InvokeLambdaAction(action)
                    composer.updateRememberedValue(cached)
                }
                composer.endReplaceableGroup()
                cached as () -> Unit
            } else {
                null
            }
            composer.endReplaceableGroup()
            // TopAppBar receives the document title and the handler, which is null outside idle
            // mode or while results are showing.
            TopAppBar(null, documentState.document.title, null, null, null, handler, null, composer, 0, 93)
        }

        /**
         * Forwards each call to the wrapped onBack.
         */
        class InvokeLambdaAction(private val action: () -> Unit) : Function0<Unit> {

            public override operator fun invoke() {
                run()
            }

            private fun run() {
                action()
            }
        }
    }
}
