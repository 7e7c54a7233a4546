/*
 * Serializable choice of three document formats, each encoded by its constant name.
 */
package app.remote.dto

import kotlinx.serialization.Serializable

@Serializable
enum class DocumentFormat {
    PDF,
    SVG,
    EPUB
}
