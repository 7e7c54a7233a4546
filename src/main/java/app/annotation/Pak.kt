package app.annotation

import app.api.ApplicationError.ApiError

data class Pak(
    val code: String,
    val password: String?,
    val isActivated: Boolean,
    val isReader: Boolean,
    val isBlocked: Boolean,
    val isValid: Boolean,
    val error: ApiError?
) {
    /**
     * Usable only when activated, valid and not blocked, and no error was reported; isReader plays
     * no part.
     */
    val usable: Boolean = isActivated && isValid && !isBlocked && error == null
}
