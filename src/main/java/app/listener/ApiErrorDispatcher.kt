/*
 * Passes an ApiError to each registered listener whose accepts returns true for its code, in
 * registration order, so several listeners can receive the same error. A listener added twice is
 * called twice. CodeFilteredListener implements accepts by matching the codes given to its
 * constructor.
 */
package app.listener

import app.api.ApplicationError.ApiError

class ApiErrorDispatcher {

    interface ApiErrorListener {

        fun accepts(code: String): Boolean

        fun onApiError(apiError: ApiError)
    }


    abstract class CodeFilteredListener(vararg acceptedErrorCodes: String) : ApiErrorListener {

        private val acceptedCodes: List<String> = acceptedErrorCodes.toList()

        override fun accepts(code: String): Boolean = acceptedCodes.contains(code)
    }


    private val listeners: MutableList<ApiErrorListener> = mutableListOf()

    fun addListener(listener: ApiErrorListener) {
        listeners.add(listener)
    }

    fun dispatch(apiError: ApiError) {
        for (listener in listeners) {
            if (listener.accepts(apiError.code)) {
                listener.onApiError(apiError)
            }
        }
    }
}
