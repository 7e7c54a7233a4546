/*
 * Retrofit call-adapter factory that matches service methods returning Call<Result<T>> and gives
 * them a ResultCallAdapter for T.
 */
package net.elrarix

import app.listener.ApiErrorDispatcher
import result2.Result
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResultCallAdapterFactory(
    private val errorCollector: ApiErrorDispatcher
) : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Check that return call is parameterized
        if (Call::class.java != getRawType(returnType)) {
            // Returning null lets Retrofit try the next registered factory for return types other
            // than Call.
            return null
        }
        // A raw Call has no type argument to inspect, so it fails here with IllegalStateException.
        check(returnType is ParameterizedType) {
            "Return type must be parameterized as Call<Result<<Foo>> or Call<Result<out Foo>>"
        }

        // Check if it's a Call<Result<Foo>>
        val upperType = getParameterUpperBound(0, returnType)
        if (getRawType(upperType) != Result::class.java) {
            return null
        }
        check(upperType is ParameterizedType) {
            "Response type must be a parameterized type."
        }
        // For Call<Result<User>> this is User, the type the converter must deserialize.
        val responseType = getParameterUpperBound(0, upperType)
        return ResultCallAdapter<Any>(responseType, errorCollector = errorCollector)
    }
}
