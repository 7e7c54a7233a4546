package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints

@Composable
fun SameItemsWidthRow(modifier: Modifier = Modifier,
                      items: List<@Composable () -> Unit>,
                      separator: @Composable () -> Unit = {}){
    // Nothing is laid out for an empty list, so the composable takes no space at all.
    if (!items.isEmpty()){
        Layout(
            content = {
                for (i in items.indices){
                    items[i]()
                    // Children alternate item, separator, item, so items sit at even indices and
                    // separators at odd ones. The box makes each separator exactly one child, also
                    // when it emits nothing (the default) or several nodes.
                    if (i < items.size - 1) Box { separator() }
                }
            },
            modifier = modifier,
            measurePolicy = { measurables, constraints ->
                //Only the actual items are measured for the common max item width and height.
                //The separator sits in the middle and a sufficient space remains there by definition.
                val filteredEven = measurables.filterIndexed{i, m -> i % 2 == 0}
                val maxItemWidth = filteredEven.maxOfOrNull{it.maxIntrinsicWidth(constraints.maxHeight)} ?: 0
                val maxHeight = filteredEven.maxOfOrNull{it.maxIntrinsicHeight(maxItemWidth)} ?: 0
                val maxSeparatorWidth = if (measurables.size > 1) measurables[1].maxIntrinsicWidth(maxHeight) else 0

                val placeables = measurables.mapIndexed{i, m ->
                    when{
                        // Every item is forced to the widest item's intrinsic width, and
                        // separators to the tallest item's height.
                        i % 2 == 0 -> m.measure(constraints = Constraints.fixedWidth(maxItemWidth))
                        else -> m.measure(constraints = Constraints.fixedHeight(maxHeight))
                    }
                }
                val calculatedWidth = items.size * maxItemWidth + (if (items.isNotEmpty()) (items.size - 1) * maxSeparatorWidth else 0)
                val calculatedHeight = maxHeight
                layout(width = calculatedWidth, height = calculatedHeight) {
                    // Children are placed left to right in emission order with no gaps, each
                    // advancing by its measured width.
                    var xPos = 0
                    placeables.forEach { placeable ->
                        placeable.placeRelative(
                            x = xPos,
                            y = 0
                        )
                        // With three items 40 wide and separators 8 wide, the row is 3*40 + 2*8 =
                        // 136 wide.
                        xPos += placeable.width
                    }
                }
            }
        )
    }
}
