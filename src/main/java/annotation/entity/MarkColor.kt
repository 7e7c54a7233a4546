/*
 * Lists the four highlight colors that a marked annotation can carry.
 */
package annotation.entity

enum class MarkColor {
    YELLOW,
    GREEN,
    PINK,
    BLUE
}
