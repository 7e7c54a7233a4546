/*
 * Checks three shared composables. TopAppBar keeps a long title from starting inside the space of
 * its action list. SameItemsWidthRow gives every item the widest item's width with no gap between
 * them. DeleteDropdown shows its item only while expanded, calls delete before dismiss and then
 * disappears.
 */
package ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutRulesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun topAppBarKeepsTheTitleClearOfTheWidestButtonList() {
        rule.setContent {
            // The one action list is 150dp wide.
            TopAppBar(
                title = "A title far too long to fit between the buttons of the bar",
                actions = listOf({ Box(Modifier.size(width = 150.dp, height = 20.dp)) }),
            )
        }
        val left = rule.onNodeWithText("A title", substring = true).getBoundsInRoot().left
        // The title must start no earlier than 150dp, the width of the action list, even though it
        // is too long to fit.
        assertTrue("title starts at $left", left >= 150.dp)
    }

    @Test
    fun sameItemsWidthRowGivesEveryItemTheWidestWidthWithoutSeparator() {
        rule.setContent {
            // The widths are 10, 30 and 20dp, so each item becomes 30dp and the row 3 × 30 = 90dp,
            // with nothing left over for a separator.
            SameItemsWidthRow(
                modifier = Modifier.testTag("row"),
                items = listOf(
                    { Box(Modifier.width(10.dp)) },
                    { Box(Modifier.width(30.dp).testTag("widest")) },
                    { Box(Modifier.width(20.dp).testTag("last")) },
                ),
            )
        }
        rule.onNodeWithTag("row").assertWidthIsEqualTo(90.dp)
        // The last item grows from 20dp to the widest 30dp.
        rule.onNodeWithTag("last").assertWidthIsEqualTo(30.dp)
    }

    @Test
    fun deleteDropdownShowsOnlyWhileExpandedAndDeletesBeforeDismissing() {
        val calls = mutableListOf<String>()
        val expanded = mutableStateOf(false)
        rule.setContent {
            DeleteDropdown(
                expanded = expanded.value,
                onDismiss = { calls += "dismiss"; expanded.value = false },
                onDeleteClick = { calls += "delete" },
            )
        }
        // While collapsed, the menu item is not in the tree at all.
        rule.onNodeWithText("Delete").assertDoesNotExist()
        expanded.value = true
        rule.onNodeWithText("Delete").performClick()
        // The item is gone after the click because onDismiss cleared expanded.
        rule.onNodeWithText("Delete").assertDoesNotExist()
        assertEquals(listOf("delete", "dismiss"), calls)
    }
}
