/*
 * Retrofit adapter that reports the Result's inner type as the body type to convert and wraps each
 * call in a ResultCall that shares the same error dispatcher.
 */
package net.elrarix

import app.listener.ApiErrorDispatcher
import result2.Result
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class ResultCallAdapter<R>(
    private val type: Type,
    private val errorCollector: ApiErrorDispatcher
) : CallAdapter<R, Call<Result<R>>> {
    override fun responseType() = type

    override fun adapt(call: Call<R>): Call<Result<R>> {
        return ResultCall<R>(call, type, errorCollector)
    }
}
