/*
 * Implements CredentialStore over a DataStore of ApiTokens. The access token is read from and
 * written to its registrationToken field, while the refresh token comes from the device id, not
 * from the store.
 */
package app.annotations.data

import android.content.Context
import androidx.datastore.core.DataStore
import app.annotations.domain.CredentialStore
import app.settings.ApiTokens
import app.util.DeviceIdProvider
import kotlinx.coroutines.flow.first

class ApiTokensRepositoryImpl(
    private val context: Context,
    private val apiTokensStore: DataStore<ApiTokens>
) : CredentialStore {

    override suspend fun getAccessToken(): String? {
        return apiTokensStore.data.first().registrationToken
    }

    override suspend fun getRefreshToken(): String {
        // The device id derived from the context, so the result is never null.
        return DeviceIdProvider.getDeviceId(context)
    }

    override suspend fun saveAccessToken(accessToken: String) {
        // updateData runs this copy as one transaction, so every other ApiTokens field keeps its
        // current value.
        apiTokensStore.updateData { apiTokens ->
            apiTokens.copy(registrationToken = accessToken)
        }
    }
}
