/*
 * Turns a throwable from a network call into an ApplicationError by checking its type in order.
 * For HTTP failures it reads the JSON error body first. A body with a "code" field yields ApiError
 * carrying that code and any message; otherwise the HTTP status picks the error.
 */
package annotations.converters

import app.api.ApplicationError
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.serialization.SerializationException
import org.json.JSONObject
import retrofit2.HttpException

/**
 ** MAPS A THROWABLE FROM A NETWORK CALL TO AN APPLICATION ERROR
 * - SocketTimeoutException -> TimeOut
 * - ConnectException / SocketException / UnknownHostException -> NoInternetConnection
 * - SerializationException -> ParsingError
 * - HttpException -> ApiError when the error body has a "code", else mapped by HTTP status
 **/
object ErrorMapper {
    fun mapError(throwable: Throwable): ApplicationError {
        // The first matching branch wins, and any throwable not listed becomes Generic.
        return when (throwable) {
            is SocketTimeoutException -> ApplicationError.TimeOut
            is ConnectException -> ApplicationError.NoInternetConnection
            is SocketException -> ApplicationError.NoInternetConnection
            is UnknownHostException -> ApplicationError.NoInternetConnection
            is SerializationException -> ApplicationError.ParsingError(throwable.message)
            is HttpException -> {
                var errorCode = ""
                var errorMessage: String? = null
                try {
                    // A missing body becomes an empty string, which JSONObject rejects, so the
                    // outer catch leaves errorCode blank and the status mapping runs.
                    val errorJsonString = throwable.response()?.errorBody()?.string() ?: ""
                    val jsonObject = JSONObject(errorJsonString)
                    errorCode = jsonObject.getString("code")
                    // Nested so that a failure reading the message still keeps the code already
                    // read.
                    try {
                        if (jsonObject.has("message")) {
                            errorMessage = jsonObject.getString("message")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }

                // NO ERROR CODE IN RESPONSE BODY: MAP BY HTTP STATUS
                if (errorCode.isBlank()){
                    // For example, a 401 whose body is {"message":"x"} has no "code", so getString
                    // throws and the result is Unauthorized; unlisted statuses become Generic.
                    when (throwable.code()) {
                        400 -> ApplicationError.BadRequest
                        401 -> ApplicationError.Unauthorized
                        404 -> ApplicationError.NotFound
                        500 -> ApplicationError.Server
                        else -> ApplicationError.Generic(throwable)
                    }
                }
                else ApplicationError.ApiError(code = errorCode, message = errorMessage)
            }
            else -> ApplicationError.Generic(throwable)
        }
    }
}
