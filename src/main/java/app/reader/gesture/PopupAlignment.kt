/*
 * Declares an enum with exactly two constants, LEFT and RIGHT, and no other members.
 */
package app.reader.gesture

enum class PopupAlignment { LEFT, RIGHT }
