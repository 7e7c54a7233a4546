/*
 * Legal page UI state: either still loading, or loaded with its HTML.
 */
package de.peltetro.lookup.ui.main.menu.legal

sealed class LegalItemState {

    object Loading : LegalItemState()

    data class Success(val html: String) : LegalItemState()
}
