/*
 * Lists the three settings tabs that the tab action classes report.
 */
package app.reader.gesture

enum class SettingsTab {
    MAIN, COLORS, ATTACHMENTS
}
