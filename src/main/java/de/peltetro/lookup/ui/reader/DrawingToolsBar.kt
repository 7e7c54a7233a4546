/*
 * Composes the annotation toolbar from the reader model's annotation mode. It shows a
 * mode-specific row of property buttons, an optional row of values for the property named by the
 * mode's popupState, and a fixed row of tools. Buttons hand over action objects built from the
 * model and page. Picking a value calls a setter on the annotation controller, the page's drawing
 * selection controller or the page's searchController, then the mode's close action. Undo and redo
 * feed states from the model's undo/redo controller into the page's shape controller.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.reader.page.PdfViewModel
import app.reader2.EditMode
import app.reader2.StrokeProperty
import app.reader2.StyleTarget
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * These literals exceed Int's range, so Kotlin types them as Long. toInt keeps the low 32 bits,
 * which gives the packed ARGB Int that Color(Int) takes. For example, 0xFF000000 becomes
 * -16777216.
 */
private val colours = listOf(0xFF000000, 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835).map { it.toInt() }
/**
 * Opacity, thickness and font size choices are fixed lists, and the picked number goes to its
 * setter unchanged.
 */
private val opacities = listOf(25, 50, 100)
private val thicknesses = listOf(2, 5, 10)
private val fontSizes = listOf(12, 18, 30)

/**
 * The drawing tools' bar, shown over the foot of the pages while annotating is on: the tools (brush, text
 * box, lasso, eraser), undo and redo of the brush's lines, deleting all drawings of the current
 * [page], and the chosen tool's settings (the brush's colour, opacity and thickness; the text
 * box's font size, font colour, border and background, or discarding it; the selected drawing's colour, opacity and
 * thickness), each property's values shown while the mode's popupState names it.
 */
@Composable
fun DrawingToolsBar(modifier: Modifier, model: ReaderViewModel, page: PdfViewModel) {
    // The mode decides which property rows, if any, appear above the tool row; any other mode
    // shows only the tool row.
    val mode = model.annotationController.mode
    val history = model.undoRedoController
    // The page's searchController holds the text box styling, and the text mode's rows appear only
    // while its state has text.
    val text = page.searchController
    Column(modifier.fillMaxWidth().background(MaterialTheme.colors.surface)) {
        when (mode) {
            // The brush's property chosen shows its values; a value picked closes them
            is EditMode.BrushMode -> {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    // Each Tool gets an action object as its click handler, so these classes must
                    // be callable with no arguments.
                    Tool(R.string.drawing_tools_colour, true, SelectColorOption(model))
                    Tool(R.string.drawing_tools_opacity, true, SelectOpacityOption(model))
                    Tool(R.string.drawing_tools_thickness, true, SetThicknessStateAction(model))
                }
                // After a brush value is picked, the same action the brush tool uses runs,
                // returning the bar to the brush's default state.
                val close = SetDefaultStateAction(model)
                when (mode.popupState) {
                    StrokeProperty.Color -> Options(R.string.drawing_tools_colour, colours, true, BrushColorSetter(model.annotationController), close)
                    StrokeProperty.Opacity -> Options(R.string.drawing_tools_opacity, opacities, false, BrushOpacitySetter(model.annotationController), close)
                    StrokeProperty.Thickness -> Options(R.string.drawing_tools_thickness, thicknesses, false, BrushThicknessSetter(model.annotationController), close)
                    else -> Unit
                }
            }
            // The selected drawing's, likewise; a value picked is stored
            is EditMode.DrawingSelectionMode -> {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    Tool(R.string.drawing_tools_colour, true, ApplyColorChange(mode, model))
                    Tool(R.string.drawing_tools_opacity, true, ApplyOpacityChange(mode, model))
                    Tool(R.string.drawing_tools_thickness, true, ApplyThicknessChange(mode, model))
                }
                // A value picked for a selected drawing goes to the page's drawing selection
                // controller, then this action runs with the mode, model and page.
                val close = ResetHighlightAction(mode, model, page)
                when (mode.popupState) {
                    StrokeProperty.Color -> Options(R.string.drawing_tools_colour, colours, true, ColorSetter(page.drawingSelectionController), close)
                    StrokeProperty.Opacity -> Options(R.string.drawing_tools_opacity, opacities, false, OpacitySetter(page.drawingSelectionController), close)
                    StrokeProperty.Thickness -> Options(R.string.drawing_tools_thickness, thicknesses, false, ThicknessSetter(page.drawingSelectionController), close)
                    else -> Unit
                }
            }
            // The style of the text box being edited, likewise
            is EditMode.TextMode -> if (text.getState().text != null) {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    Tool(R.string.drawing_tools_font_size, true, FontSizeUpdateAction(mode, model))
                    Tool(R.string.drawing_tools_font_colour, true, FontColorUpdateAction(mode, model))
                    Tool(R.string.drawing_tools_border_thickness, true, BorderThicknessUpdateAction(mode, model))
                    Tool(R.string.drawing_tools_border_colour, true, BorderColorUpdateAction(mode, model))
                    Tool(R.string.drawing_tools_background_colour, true, BackgroundColorUpdateAction(mode, model))
                    Tool(R.string.common_delete, true, ResetStateAndCloseAction(model, page))
                }
                // Every text style pick ends with this action, whichever property was changed.
                val close = ClearFieldUpdateAction(mode, model)
                when (mode.popupState) {
                    StyleTarget.FontSize -> Options(R.string.drawing_tools_font_size, fontSizes, false, FontSizeSetter(text), close)
                    StyleTarget.FontColor -> Options(R.string.drawing_tools_font_colour, colours, true, FontColorSetter(text), close)
                    StyleTarget.BorderThickness -> Options(R.string.drawing_tools_border_thickness, thicknesses, false, BorderThicknessSetter(text), close)
                    StyleTarget.BorderColor -> Options(R.string.drawing_tools_border_colour, colours, true, BorderColorSetter(text), close)
                    StyleTarget.BackgroundColor -> Options(R.string.drawing_tools_background_colour, colours, true, BackgroundColorSetter(text), close)
                    StyleTarget.None -> Unit
                }
            }
            else -> Unit
        }
        // Always shown, below any property rows, in every mode.
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            Tool(R.string.drawing_tools_brush, true, SetDefaultStateAction(model))
            Tool(R.string.drawing_tools_text, true) {
                // The action object is invoked at once, so the pen state is reset before the
                // searchController's init runs for the text tool.
                ResetPenStateAction(model)()
                text.init()
            }
            Tool(R.string.drawing_tools_lasso, true, ToggleStateAction(model))
            Tool(R.string.drawing_tools_eraser, true, ToggleTextStateAction(model))
            // Undo and redo put the page's drawing back to the state they return
            Tool(R.string.drawing_tools_undo, history.undoEnabled) { history.undo()?.let(page.shapeController::updateState) }
            // Undo or redo yields null when there is nothing to apply, and the page is then left
            // as it is; the enabled flags also disable the buttons.
            Tool(R.string.drawing_tools_redo, history.redoEnabled) { history.redo()?.let(page.shapeController::updateState) }
            // Removes the annotations of the current page only; this bar asks for no confirmation
            // first.
            Tool(R.string.drawing_tools_delete_all, true, page::deleteAllAnnotations)
        }
    }
}

@Composable
private fun Tool(label: Int, enabled: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled) { Text(stringResource(label)) }
}

/** A row of values to pick: colours as swatches named "[label] n", other values as their number. */
@Composable
private fun Options(label: Int, values: List<Int>, swatches: Boolean, onPick: (Int) -> Unit, onPicked: () -> Unit) {
    val name = stringResource(label)
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(spaces(1)),
    ) {
        // The index counts from zero, so the first swatch is announced as "label 1". Swatches use
        // the index because a colour Int has no readable name, while number buttons use the value
        // itself.
        values.forEachIndexed { index, value ->
            val pick = { onPick(value); onPicked() }
            // Each pick applies the value first and then runs onPicked, so the close action runs
            // after the new value is set.
            if (swatches) {
                Box(
                    Modifier.size(32.dp).background(Color(value)).border(1.dp, Color.Gray)
                        .semantics { contentDescription = "$name ${index + 1}" }
                        .clickable(onClick = pick),
                )
            } else {
                // For example, opacity 50 shows "50" and is announced as its label followed by 50.
                TextButton(onClick = pick, Modifier.semantics { contentDescription = "$name $value" }) { Text("$value") }
            }
        }
    }
}
