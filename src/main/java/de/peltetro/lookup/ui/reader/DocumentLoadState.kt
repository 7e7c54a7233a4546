package de.peltetro.lookup.ui.reader

import app.annotation.Document2
import app.annotation.DocumentVersionData
import app.annotation.DocumentVersionExtended
import app.annotation.LinkInfo2
import app.annotation.PageInfo
import app.annotations.data.TriState

/**
 * Beschreibt den Zustand des Dokumentenladevorgangs im Leser.
 */
sealed class DocumentLoadState {

    /**
     * Das Dokument wird geladen.
     */
    object LoadingState : DocumentLoadState()

    /**
     * Das Laden ist fehlgeschlagen.
     */
    object ErrorState : DocumentLoadState()

    /**
     * Zustand nach erfolgreichem Laden des Dokuments.
     *
     * @property document Das geladene Dokument.
     * @property version Die geladene Dokumentversion.
     * @property versionData Zusätzliche Daten zur Dokumentversion.
     * @property links Links, gruppiert nach Seite.
     * @property initPage Die Seite, auf der die Anzeige beginnt.
     * @property showAnnotations Ob Anmerkungen angezeigt werden.
     * @property showAnnotationCreationAlertForUnauthorizedUser Ob für nicht berechtigte
     *   Nutzer ein Hinweis zum Anlegen von Anmerkungen angezeigt wird.
     * @property mediaLibraryExists Ob eine Mediathek vorhanden ist (auch unbekannt möglich).
     */
    data class DocumentLoaded(
        val document: Document2,
        val version: DocumentVersionExtended,
        val versionData: DocumentVersionData,
        val links: Map<Int, List<LinkInfo2>>,
        val initPage: Int,
        val showAnnotations: Boolean = true,
        val showAnnotationCreationAlertForUnauthorizedUser: Boolean = false,
        val mediaLibraryExists: TriState = TriState.UNKNOWN
    ) : DocumentLoadState() {

        /**
         * Die Seitenanzahl der geladenen Version.
         */
        val pageCount: Int = version.pages.size

        /**
         * Die Seiteninformationen aus den Versionsdaten.
         */
        val annotations: List<PageInfo> = versionData.pagesInfo
    }
}
