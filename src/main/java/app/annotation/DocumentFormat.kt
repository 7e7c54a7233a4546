/*
 * Tells fixed-layout PDF documents apart from reflowable ones.
 */
package app.annotation

enum class DocumentFormat {
    PDF,
    REFLOWABLE
}
