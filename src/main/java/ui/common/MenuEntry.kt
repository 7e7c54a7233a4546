/*
 * Holds one menu item's tag, label text and click action.
 */
package ui.common

class MenuEntry(
                val tag: String,
                val text: String,
                val onClick: () -> Unit){
}
