/*
 * Converts the remote DocumentType into the app's DocumentKind, mapping each constant to the one
 * of the same name.
 */
package app.remote.dto

import app.entity.DocumentKind

/**
 * The when has no else branch, so a DocumentType value added without a mapping here stops
 * compilation.
 */
fun DocumentType.toMaterialType() = when (this) {
    DocumentType.LBW -> DocumentKind.LBW
    DocumentType.NEWSPAPER -> DocumentKind.NEWSPAPER
    DocumentType.JOURNAL -> DocumentKind.JOURNAL
    DocumentType.BOOK -> DocumentKind.BOOK
    DocumentType.CATALOG -> DocumentKind.CATALOG
    DocumentType.PROSPECT -> DocumentKind.PROSPECT
    DocumentType.MANUAL -> DocumentKind.MANUAL
}
