/*
 * A two-valued marker, Main or Dependent, with no behaviour of its own.
 */
package dallevex

enum class NavigationTarget {
    Main,
    Dependent
}
