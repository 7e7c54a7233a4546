package app.dao2

/** Server id of a document (documents.id). */
typealias DocumentId = Long

/** Server id of a document version (versions.id). */
typealias DocumentVersionId = Long
