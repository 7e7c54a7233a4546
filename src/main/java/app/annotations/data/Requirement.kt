/*
 * Three requirement levels: required, optional, or disabled.
 */
package app.annotations.data

enum class Requirement { REQUIRED, OPTIONAL, DISABLED }
