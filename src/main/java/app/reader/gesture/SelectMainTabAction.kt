/*
 * Function object that passes the MAIN tab to its selection callback.
 */
package app.reader.gesture

private class SelectMainTabAction(private val onTabSelected: (SettingsTab) -> Unit) : () -> Unit {
    override fun invoke() =
        onTabSelected(SettingsTab.MAIN)
}
