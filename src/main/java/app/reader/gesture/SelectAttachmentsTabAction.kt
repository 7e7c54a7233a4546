/*
 * Function object that passes the ATTACHMENTS tab to its selection callback.
 */
package app.reader.gesture

private class SelectAttachmentsTabAction(private val onTabSelected: (SettingsTab) -> Unit) :
    () -> Unit {
    override fun invoke() =
        onTabSelected(SettingsTab.ATTACHMENTS)
}
