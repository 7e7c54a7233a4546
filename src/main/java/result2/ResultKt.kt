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

/**
 * Transforms a Success value; an Error passes through unchanged.
 */
inline fun <T, R> Result<T>.map(transform: (T) -> R): Result<R> = when (this) {
    is Result.Success -> Result.Success(transform(value))
    is Result.Error -> this
}

/**
 * Chains a further call on a Success value; the first Error ends the chain and is returned.
 */
inline fun <T, R> Result<T>.flatMapSuccess(transform: (T) -> Result<R>): Result<R> = when (this) {
    is Result.Success -> transform(value)
    is Result.Error -> this
}

/**
 * The same chaining as [flatMapSuccess], under the names other callers use.
 */
inline fun <T, R> Result<T>.mapSuccess(transform: (T) -> Result<R>): Result<R> = flatMapSuccess(transform)

inline fun <T, R> Result<T>.then(next: (T) -> Result<R>): Result<R> = flatMapSuccess(next)

/**
 * Transforms the ApplicationError of an Error; a Success passes through unchanged.
 */
inline fun <T> Result<T>.mapError(transform: (ApplicationError) -> ApplicationError): Result<T> = when (this) {
    is Result.Success -> this
    is Result.Error -> Result.Error(transform(error))
}

/**
 * Runs [action] on a Success value and returns the result unchanged.
 */
inline fun <T> Result<T>.onSuccess(action: (T) -> Unit): Result<T> {
    if (this is Result.Success) action(value)
    return this
}

inline fun <T> Result<T>.onResult(action: (T) -> Unit): Result<T> = onSuccess(action)

/**
 * Runs [action] on the ApplicationError of an Error and returns the result unchanged.
 */
inline fun <T> Result<T>.onError(action: (ApplicationError) -> Unit): Result<T> {
    if (this is Result.Error) action(error)
    return this
}

inline fun <T> Result<T>.onFailure(action: (ApplicationError) -> Unit): Result<T> = onError(action)
