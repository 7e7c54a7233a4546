package remote

import okhttp3.OkHttpClient

/**
 * The signed HTTP client: every request goes through AuthorizationManager, which adds the tokens
 * and retries once when the server rejects one of them.
 */
class RemoteSource(val okHttpClient: OkHttpClient)
