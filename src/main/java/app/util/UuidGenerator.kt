package app.util

import java.util.UUID

object UuidGenerator {

    /**
     * Generates a new UUID string.
     */
    fun generateUuid(): String {
        // Random (version 4) UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString()
    }
}
