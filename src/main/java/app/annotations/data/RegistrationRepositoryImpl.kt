/*
 * Sends a device push token to the installation API only when it differs from the last one sent
 * successfully, registers this installation and stores the returned registration token, and
 * fetches per-version access tokens that it caches in memory. The push-token path runs under a
 * mutex and checks a value held in preferences. Registration builds its request from the package
 * name, the refresh token and build info, then writes the result into the ApiTokens DataStore.
 * Version-token requests read the latest version row and the stored installations, and each
 * successful token lands in tokenByVersion, which getCachedTranslation reads and clearTranslations
 * empties.
 */
package app.annotations.data

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import app.annotations.domain.CredentialStore
import app.annotations.domain.InstallationRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.TranslationRepository
import app.api.ApplicationError
import api.auth.InstallationApi
import api.auth.LibraryApi
import annotation.request.RegisterInstallationRequestBody
import annotation.request.VersionTokenRequestBody
import app.remote.dto.DocumentFormat
import app.remote.dto.DeviceTokenRequestDTO
import app.remote.dto.LoginPasswordDTO
import app.entity.VersionEntity
import app.settings.ApiTokens
import de.silkcodeapps.kohlhammer.feuerwehr.R
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import result2.Result
import result2.toUnitResult

class RegistrationRepositoryImpl(
    private val context: Context,
    private val installationApi: InstallationApi,
    private val permissionApi: LibraryApi,
    private val apiTokensStore: DataStore<ApiTokens>,
    private val appDatabase: AppDatabase,
    private val appStateRepository: PreferencesRepository,
    private val activationCodesRepository: InstallationRepository,
    private val apiTokensRepository: CredentialStore
) : TranslationRepository {
    /**
     * Maps a version id to its last successfully fetched token; only fetchTranslation writes
     * entries and only clearTranslations removes them.
     */
    private val tokenByVersion = mutableMapOf<Long, String>()
    /**
     * Serializes setTargetLanguage so that two overlapping calls with the same new token cannot
     * both pass the comparison before either one records it.
     */
    private val mutex = Mutex()

    override suspend fun setTargetLanguage(fcmToken: String): Result<Unit> {
        return mutex.withLock {
            val appState = appStateRepository.observeSettings().first()
            // An equal token skips the network call and reports success.
            if (appState.sentFcmToken != fcmToken) {
                val response = installationApi.sendFcmToken(DeviceTokenRequestDTO(fcmToken))
                if(response is Result.Success) {
                    // Recording only after success means a failed send is retried on the next call
                    // with the same token.
                    appStateRepository.setSentFcmToken(fcmToken)
                }
                response.toUnitResult()
            } else
                Result.Success(Unit)
        }
    }

    override suspend fun getCurrentLanguage(): Result<String> {
        val pkgName = context.packageName
        // The refresh token from the credential store is sent as the ifv field.
        val ifv = apiTokensRepository.getRefreshToken()

        val manufacturer = "${Build.MANUFACTURER} ${Build.MODEL}"
        val tp = context.getString(R.string.gadgettype)
        val osVersion = "android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        // For example, a package name of "App.Example" is sent as bid "app.example".
        val request = RegisterInstallationRequestBody(
            bid = pkgName.lowercase(),
            ifv = ifv,
            platform = "ANDROID",
            name = manufacturer,
            type = tp,
            os = osVersion)
        val response = installationApi.registerInstallation(request)
        // A success carries only the token string, and an error keeps its original error value.
        val registrationToken: Result<String> = when (response) {
            is Result.Success -> Result.Success(response.value.token)
            is Result.Error -> Result.Error(response.error)
        }
        if(registrationToken is Result.Success) {
            val token = registrationToken.value
            // Only a successful registration is persisted, and copy() keeps the other ApiTokens
            // fields unchanged.
            apiTokensStore.updateData {
                it.copy(registrationToken = token)
            }
        }
        return registrationToken
    }
    override fun clearTranslations() {
        tokenByVersion.clear()
    }

    override fun getCachedTranslation(id: Long): String? {
        return tokenByVersion[id]
    }

    override suspend fun fetchTranslation(id: Long): Result<String> {
        val versionId = id
        // Takes the first emission of the latest-version query for this id, where null means no
        // matching row.
        val version: VersionEntity? = appDatabase.versionsDao().getLatestVersion(versionId).first()

        return if (version == null) {
            // A missing version is reported as an error without calling the API.
            Result.Error(ApplicationError.Generic(IllegalArgumentException("version $versionId is not found")))
        } else {

            val isInstalled = activationCodesRepository.observeHasInstallation().first()
            // Reader installations are excluded, and each remaining one is sent as a code and
            // password pair.
            val installations = activationCodesRepository.observeAllInstallations().first()
                .filter { !it.isReader }
                .map { LoginPasswordDTO(it.code, it.password) }

            // The trial flag is true only for a trial version that is not own, so trial=true with
            // own=true sends false. Only PDF is requested.
            val request = VersionTokenRequestBody(
                id = versionId,
                trial = version.trial && !version.own,
                paks = installations,
                formats = listOf(DocumentFormat.PDF),
                readerBinding = isInstalled
            )

            val response = permissionApi.getVersionToken(request)
            val result = when (response) {
                is Result.Success -> Result.Success(response.value.token)
                is Result.Error -> Result.Error(response.error)
            }

            if(result is Result.Success) {
                // A failed request leaves any earlier cached token for this id in place.
                tokenByVersion[versionId] = result.value
            }

            result

        }
    }
}
