package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import app.annotations.domain.CredentialStore
import app.settings.ApiTokens
import app.util.DeviceIdProvider
import app.util.DeviceTokenProvider
import kotlinx.coroutines.flow.first

class ApiTokensRepositoryImpl(
    private val context: Context,
    private val apiTokensStore: DataStore<ApiTokens>
) : CredentialStore {

    override suspend fun getRegistrationToken(): String? {
        return apiTokensStore.data.first().registrationToken
    }

    override suspend fun getRefreshToken(): String {
        // Uses the device id when present and falls back to the context-derived device token
        // otherwise, so the result is never null.
        return DeviceIdProvider.getId() ?: DeviceTokenProvider.getToken(context)
    }

    override suspend fun setCustomRegistrationToken(accessToken: String) {
        // updateData rewrites the stored tokens atomically, changing only the registration token.
        apiTokensStore.updateData { apiTokens ->
            apiTokens.copy(registrationToken = accessToken)
        }
    }
}
