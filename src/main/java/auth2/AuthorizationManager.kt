package auth2

import app.annotations.domain.CredentialStore
import app.annotations.domain.TranslationRepository
import app.api.ApplicationError
import dagger.Lazy
import de.peltetro.lookup.data.source.remote.auth.AuthorizationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Route
import org.json.JSONObject
import result2.Result

/**
 * An [Interceptor] and [Authenticator] for authorizing
 * with the backend server
 *
 * @property registrationRepositoryLazy A lazy binding for the [TranslationRepository]
 * @property apiTokensRepository The repository containing the API tokens
 */
class AuthorizationManager(
        private val registrationRepositoryLazy: Lazy<TranslationRepository>,
        private val apiTokensRepository: CredentialStore
) : Interceptor, Authenticator {

    /**
     * Ease-of-Use Attribute for DI
     */
    private val registrationRepository: TranslationRepository
        get() = registrationRepositoryLazy.get()


    /**
     * Lock guarding the registration token refresh
     */
    private val mutex = Mutex()

    /**
     * One lock per version token, so only one request refreshes a given version token at a time
     */
    private val versionMutexes = mutableMapOf<Long, Mutex>()

    /**
     * A data class for representing headers
     */
    data class Header(val name: String, val value: String)

    /**
     * Counts how many responses preceded this one in the chain, e.g. 0 for the first attempt, 1
     * after one retry.
     */
    private fun countPriorResponses(response: Response): Int {
        var prior = response.priorResponse
        var count = 0
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }

    /**
     * A factory for building headers
     */
    companion object HeaderFactory {

        /**
         * Computes the authorization header for a given [registrationToken]
         */
        fun authorizationHeader(registrationToken: String) = Header(
                name = "Authorization",
                value = "Bearer $registrationToken"
        )

        /**
         * Computes the version header for a given [versionToken]
         */
        fun versionHeader(versionToken: String) = Header(
                name = "Lookup-Version",
                value = versionToken
        )
    }

    /**
     * Merges a given [request] with the [Header] containing the registrationToken
     *
     * @param request The initial request
     * @param token The registration token
     */
    private fun withRegistrationToken(request: Request, token: String): Request {
        val header = HeaderFactory.authorizationHeader(token)

        return request
                .newBuilder()
                .header(header.name, header.value)
                .build()
    }

    /**
     * @see signedRequest
     */
    private suspend fun signWithRegistrationToken(request: Request, forceRefresh: Boolean): Request = mutex.withLock {
        val authorizationHeader = request.header("Authorization")
        var token = apiTokensRepository.getAccessToken()

        // Refreshes when no token is stored, or on a forced refresh only if the failed request
        // carried the current stored token. If another request already refreshed under the mutex,
        // the stored token differs from the header and is reused, so parallel 401s cause a single
        // refresh.
        if (token == null || (forceRefresh && authorizationHeader != null && authorizationHeader.contains(token))) {
            when (val either = registrationRepository.getCurrentLanguage()) {
                is Result.Error -> {
                    val error = either.error

                    // Only ApiError is turned into an AuthorizationException; any other Error
                    // leaves token as it was, and the request may go out unsigned.
                    when (error) {
                        is ApplicationError.ApiError -> throw (AuthorizationException(
                                code = error.code
                        ))
                        else -> {}
                    }
                }
                is Result.Success -> token = either.value
            }
        }

        // With no token the request is returned unchanged rather than failing.
        token?.let { t -> withRegistrationToken(request, t) } ?: request
    }

    /**
     * Merges a given [request] with the [Header] containing the versionToken
     *
     * @param request The initial request
     * @param versionToken The version token
     */
    private fun withVersionToken(request: Request, versionToken: String): Request {
        val header = HeaderFactory.versionHeader(versionToken)

        return request
                .newBuilder()
                .header(header.name, header.value)
                .build()
    }

    /**
     * @see signedRequest
     */
    private suspend fun signWithVersionToken(request: Request, version: Long, forceRefresh: Boolean): Request {
        // The map is a plain mutable map that may be created and read from several threads at
        // once; each version gets its own lock so different versions refresh in parallel.
        if (!versionMutexes.contains(version)) {
            versionMutexes[version] = Mutex()
        }

        val mutex = versionMutexes[version]!!

        return mutex.withLock {
            val versionHeader = request.header("Lookup-Version")
            var token = registrationRepository.getCachedTranslation(version)

            // Same rule as the registration token: a forced refresh happens only when the request
            // sent exactly the cached version token, so a token refreshed by a concurrent caller
            // is reused.
            if (token == null || (forceRefresh && versionHeader == token)) {
                when (val either = registrationRepository.fetchTranslation(version)) {
                    is Result.Error -> {
                        val error = either.error

                        when (error) {
                            is ApplicationError.ApiError -> throw (AuthorizationException(
                                    code = error.code
                            ))
                            else -> {}
                        }
                    }
                    is Result.Success -> token = either.value
                }
            }

            token?.let { t -> withVersionToken(request, t) } ?: request
        }
    }

    /**
     * Takes the [request] and adds all necessary authorization headers to it, in order to determine
     * it, extracts the tags from the [request]
     *
     * @param request The initial request
     * @param forceRegistrationToken A flag to render the registrationToken inactive
     * @param forceVersionToken A flag to render the versionToken inactive
     */
    private suspend fun signedRequest(
        request: Request,
        forceRegistrationToken: Boolean = false,
        forceVersionToken: Boolean = false
    ): Request {
        // Requests tagged Unset are sent without any authorization headers; Empty gets only the
        // registration token.
        return when (val tag = RequestTag.Lookup.find(request)) {
            is RequestTag.Empty -> signWithRegistrationToken(request, forceRegistrationToken)
            is RequestTag.Unset -> request
            is RequestTag.VersionToken -> {
                // The registration token is added first, so the version signing receives a request
                // that already carries the Authorization header.
                val newRequest = signWithRegistrationToken(request, forceRegistrationToken)

                signWithVersionToken(newRequest, tag.versionId, forceVersionToken)
            }
        }
    }

    /*
     * Implementation
     */

    /**
     * Key method being performed on all requests being fired against the API
     *
     * @param chain OkHttp interceptor chain
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val request = chain.request()
            // Blocks the OkHttp thread while tokens are loaded or refreshed; the interceptor API
            // is synchronous.
            val newRequest = runBlocking {
                signedRequest(request)
            }

            chain.proceed(newRequest)
        } catch (e: AuthorizationException) {
            e.printStackTrace()
            val response = Response.Builder()
                    .code(400)
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_0)
                    .message("Authorization error")
                    .body(body = "{\"code\":\"${e.code}\"}".toResponseBody("application/json".toMediaType()))
                    .build()

            response
        }
    }

    /**
     * Tries to override the original response, in case an authorization error
     * occurred and we can fix it
     *
     * @param route OkHttp route
     * @param response The response from the initial request
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return try {
            // Peeks rather than consumes the body, so the response stays readable for the caller
            // if no retry is made.
            val input = response.peekBody(Long.MAX_VALUE)
            val errorJson = JSONObject(input.string())
            val code = errorJson.getString("code")
            val tag = RequestTag.Lookup.find(response.request)

            when {
                /**
                 * No idea what happened here, but at this point something with the
                 * registration token is off
                 */
                code == "invalid.installation.token" -> {
                    // Retries once: the first authentication attempt has no prior response (count
                    // 0), one retry gives count 1, and a third failure returns null to stop the
                    // loop.
                    if (countPriorResponses(response) <= 1) {
                        runBlocking {
                            signedRequest(response.request, forceRegistrationToken = true)
                        }
                    } else null
                }

                code == "invalid.version.token" -> {
                    // A version token error is only retried for requests tagged with a version;
                    // otherwise there is no version token to refresh.
                    if (tag is RequestTag.VersionToken) {
                        if (countPriorResponses(response) <= 1) {
                            runBlocking {
                                signedRequest(response.request, forceVersionToken = true)
                            }
                        } else null
                    } else null
                }

                else -> null
            }
        } catch (e: Exception) {
            // Any parse or refresh failure, including a non-JSON body or missing "code", ends
            // authentication and the original response is returned.
            e.printStackTrace()
            null
        }
    }
}
