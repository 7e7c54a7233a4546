/*
 * Function object that passes the COLORS tab to its selection callback.
 */
package app.reader.gesture

private class SelectColorsTabAction(private val onTabSelected: (SettingsTab) -> Unit) :
    () -> Unit {
    override fun invoke() =
        onTabSelected(SettingsTab.COLORS)
}
