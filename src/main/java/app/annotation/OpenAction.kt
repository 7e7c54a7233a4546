/*
 * The targets an open request can name: document versions, pages (each with trial variants) or
 * URLs.
 */
package app.annotation

enum class OpenAction {
    OPEN_DOCUMENT_VERSION,

    OPEN_TRIAL_DOCUMENT_VERSION,

    OPEN_PAGE,

    OPEN_TRIAL_PAGE,

    OPEN_URL,
}
