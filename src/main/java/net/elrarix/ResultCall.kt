/*
 * Wraps a Retrofit call so that every outcome reaches the caller as a Result inside a successful
 * Response, whether it is a success, an HTTP error or a transport failure. enqueue forwards to the
 * delegate call and converts its callbacks, while the other Call members delegate directly. clone
 * builds a new wrapper around a cloned delegate. Errors pass through mapError, which also reports
 * API errors to the shared dispatcher.
 */
package net.elrarix

import app.api.ApplicationError
import app.listener.ApiErrorDispatcher
import annotations.converters.ErrorMapper
import okhttp3.Request
import okio.Timeout
import result2.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.Type

class ResultCall<R>(
    private val delegate: Call<R>,
    private val type: Type,
    private val errorCollector: ApiErrorDispatcher
) : Call<Result<R>> {
    /**
     * The outer callback's onFailure is never invoked; failures become Result.Error and are
     * delivered through onResponse.
     */
    override fun enqueue(callback: Callback<Result<R>>) {
        return delegate.enqueue(object : Callback<R> {

            override fun onResponse(call: Call<R>, response: Response<R>) {
                val body = response.body()

                // A 2xx response with a null body becomes Success(Unit) only when the declared
                // body type is Unit. Any other null body becomes an error wrapping
                // NullPointerException.
                val result: Result<R> = if (response.isSuccessful) {
                    when {
                        body != null -> Result.Success(body)

                        // special case for Unit responses
                        type == Unit::class.java -> {
                            @Suppress("UNCHECKED_CAST")
                            Result.Success(Unit) as Result<R>
                        }

                        else -> {
                            Result.Error(
                                ApplicationError.Generic(
                                    NullPointerException()
                                )
                            )
                        }
                    }
                } else {
                    // A non-2xx response is wrapped in HttpException so the mapper can see its
                    // status code and response.
                    val httpException = HttpException(response)
                    Result.Error(mapError(httpException))
                }
                callback.onResponse(this@ResultCall, Response.success(result))
            }

            override fun onFailure(call: Call<R>, throwable: Throwable) {
                throwable.printStackTrace()
                val result = Result.Error(mapError(throwable))
                callback.onResponse(this@ResultCall, Response.success(result))
            }
        })
    }

    override fun isExecuted() = delegate.isExecuted

    override fun clone() =
        ResultCall<R>(delegate.clone(), type, errorCollector)

    override fun cancel() = delegate.cancel()

    override fun request(): Request = delegate.request()

    /**
     * Only asynchronous use through enqueue is supported, and synchronous execution throws.
     */
    override fun execute(): Response<Result<R>> = throw UnsupportedOperationException()

    override fun isCanceled() = delegate.isCanceled

    override fun timeout(): Timeout = delegate.timeout()

    /**
     * ApiError results are passed to the dispatcher before being returned, while other error kinds
     * are only returned.
     */
    private fun mapError(e: Throwable): ApplicationError {
        val mappedError = ErrorMapper.mapError(e)
        if (mappedError is ApplicationError.ApiError) {
            errorCollector.dispatch(mappedError)
        }
        return mappedError
    }
}
