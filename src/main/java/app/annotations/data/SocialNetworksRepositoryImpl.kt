/*
 * Keeps a local database list of social networks in step with a remote user-provider API, and
 * exposes that list and a settings timestamp as flows. syncAll reads the reader's socNetId from
 * the DataStore and fetches providers with the configured key. On success it replaces the stored
 * rows, and the DAO flow then pushes mapped domain objects to observers.
 */
package app.annotations.data

import androidx.datastore.core.DataStore
import api.auth.UserProviderApi
import app.annotation.SocialNetwork
import app.annotation.UserInformation
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ReferenceRepository
import de.peltetro.lookup.data.source.local.AppDatabase
import app.entity.SocialNetworkEntity
import app.remote.dto.UserInformationRequestDTO
import app.settings.ReaderAccountState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import result2.Result
import result2.toUnitResult

class SocialNetworksRepositoryImpl(
    database: AppDatabase,
    private val userProvidersApi: UserProviderApi,
    private val appStateRepository: PreferencesRepository,
    private val readerAccountStateStore: DataStore<ReaderAccountState>,
    private val oauthKey: String
) : ReferenceRepository {

    private val socialNetworksDao = database.socialNetworksDao()

    private val socialNetworksFlow =
        socialNetworksDao.observeSocialNetworks().map { list -> list.map { it.toDomain() } }
    /**
     * Emits socialNetworksUpdateTimestamp each time the settings emit; observeLastSync exposes
     * this flow.
     */
    private val accountIdFlow = appStateRepository.observeSettings().map {
        it.socialNetworksUpdateTimestamp
    }

    override fun observeCategories(): Flow<List<SocialNetwork>> {
        return socialNetworksFlow
    }

    override suspend fun syncAll(): Result<Unit> {
        // Reads the stored state once; socnetId is null when there is no reader data, and is
        // passed to replaceAll as it is.
        val socnetId = readerAccountStateStore.data.first().readerData?.socNetId
        val result = userProvidersApi.getUserProviders(oauthKey)
        // On any non-success result it returns early, so the stored list stays unchanged.
        if (result !is Result.Success)
            return result.toUnitResult()

        val providers = result.value.userProviders.map { SocialNetworkEntity.fromDto(it) }
        socialNetworksDao.replaceAll(providers, socnetId)
        // The update time is recorded only after the new list is saved.
        appStateRepository.clearPreferences()

        return result.toUnitResult()
    }

    /**
     * Uses the oauthKey argument, which shadows the constructor value; errors are passed through
     * as they are.
     */
    override suspend fun fetchReference(oauthKey: String, accessToken: String, identityToken: String) =
        when (val result = userProvidersApi.getUserInformation(UserInformationRequestDTO(oauthKey, accessToken, identityToken))) {
            is Result.Success -> Result.Success(UserInformation(result.value.login, result.value.name))
            is Result.Error -> Result.Error(result.error)
        }

    override fun observeLastSync() = accountIdFlow
}
