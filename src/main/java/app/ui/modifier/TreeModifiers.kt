package app.ui.modifier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import de.peltetro.lookup.ui.util.spaces

/** Indents a row of a tree by [width] spacing units. */
fun Modifier.treeIndent(width: Float): Modifier = composed { padding(start = spaces(width)) }

/** A tree row's surface behind the element. */
fun Modifier.treeItem(): Modifier = composed { background(MaterialTheme.colors.surface) }
