package result2

import app.api.ApplicationError

fun ApplicationError.toError(): Result.Error = Result.Error(this)

fun <T> T.toSuccess(): Result.Success<T> = Result.Success(this)

/**
 * Keeps an Error's ApplicationError unchanged and drops a Success value, leaving only the outcome.
 */
fun <T> Result<T>.toUnitResult(): Result<Unit> {
    return when (this) {
        is Result.Success -> Result.Success(Unit)
        is Result.Error -> Result.Error(this.error)
    }
}
