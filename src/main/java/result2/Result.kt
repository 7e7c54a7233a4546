/*
 * An outcome that is either a Success carrying a value or an Error carrying an ApplicationError.
 */
package result2

import app.api.ApplicationError

sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Error(val error: ApplicationError) : Result<Nothing>()
}
