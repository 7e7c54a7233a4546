/*
 * Keeps a state of category names mapped to document id lists in step between the local database,
 * a stored JSON copy in settings and a remote API. A database flow is grouped into a ClientState.
 * submitReport serializes a state and uploads it unless it equals the stored copy. cancelReport
 * either re-uploads the current local state or pulls remote state into the database and the stored
 * copy. Both return Unauthorized while sync is off.
 */
package app.annotations.data

import app.annotation.CategoryClientState
import app.annotation.ClientState
import app.annotations.domain.AccountRepository
import app.annotations.domain.PreferencesRepository
import app.annotations.domain.ReadingRepository
import app.annotations.domain.ReportRepository
import app.api.ApplicationError
import app.remote.dto.ClientStateRequestDTO
import app.settings.ClientStateLocal
import api.auth.ClientStateApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import de.peltetro.lookup.data.source.local.AppDatabase
import result2.Result
import result2.toUnitResult

internal class ClientStateRepositoryImpl(
    private val categoriesRepository: ReadingRepository,
    private val appStateRepository: PreferencesRepository,
    accountRepository: AccountRepository,
    db: AppDatabase,
    private val clientStateApi: ClientStateApi,
) : ReportRepository {
    /**
     * Groups link rows by categoryName and drops null documentIds, so rows (A,1), (A,null), (B,2)
     * become {A:[1], B:[2]}; a category whose ids are all null still appears, with an empty list.
     */
    private val categoriesFlow =
        db.categoriesDao().getCategoryLinks()
            .map { categoriesLinksDB ->
                categoriesLinksDB.groupBy { it.categoryName }.mapValues { categoriesNameToUserRelation ->
                    categoriesNameToUserRelation.value.mapNotNull {
                        it.documentId
                    }
                }
            }

    /**
     * groupBy keeps first-seen order, so the category order, and with it the JSON string compared
     * in submitReport, follows the DAO row order.
     */
    private val remoteStateFlow =
        categoriesFlow.map { value ->
            ClientState(userCategories = value.map { CategoryClientState(it.key, it.value) })
        }

    /**
     * Read with first() in each call, so every call sees the current sync setting.
     */
    private val accountActiveFlow = accountRepository.observeSyncEnabled()

    override suspend fun submitReport(clientState: ClientState): Result<Unit> {

        val clientStateSerialized = Json.encodeToString(ClientState.serializer(), clientState)
        // The sync check comes after serialization, so an Unauthorized result is returned only
        // once the state has been encoded.
        if (!accountActiveFlow.first()) return Result.Error(ApplicationError.Unauthorized)

        val account = appStateRepository.observeSettings().first()
        val currentClientState = account.clientState

        // 4.1 if state is the same just go on with your life
        if (clientStateSerialized == currentClientState?.state) {
            return Result.Success(Unit)
        }
        // 4.2 Send new state to the API and save it locally with the returned timestamp
        val clientStateWithVersion = ClientStateRequestDTO(state = clientStateSerialized)
        // The whole serialized state is sent each time, with no diff.
        val response = clientStateApi.updateState(clientStateWithVersion)

        // The stored copy changes only on success; after an error it stays as it was, so the next
        // call with the same state uploads again.
        if (response is Result.Success) {
            appStateRepository.setDisplayMode(
                ClientStateLocal(
                    state = clientStateSerialized,
                    timestamp = response.value.timestamp
                )
            )
        }
        return response.toUnitResult()
    }

    override suspend fun cancelReport(): Result<Unit> {

        // 0. observe local and remote state

        val accountDetails = appStateRepository.observeSettings().first()

        // A missing stored copy counts as timestamp 0, which blocks the re-upload branch below and
        // is also sent to getState.
        val timeStampLocal = accountDetails.clientState?.timestamp ?: 0L

        if (!accountActiveFlow.first()) return Result.Error(ApplicationError.Unauthorized)

        // Takes the current database-derived state, not the API state.
        val remoteClientState = when (val clientState = observeReport().first()) {
            is ClientState -> clientState
        }
        // Get the local state
        val clientStateLocal = appStateRepository.observeSettings().first().clientState
        val clientStateLocalSerialized = clientStateLocal?.state

        if (clientStateLocalSerialized != null) {
            val clientStateDeserialize =
                Json.decodeFromString(ClientState.serializer(), clientStateLocalSerialized)

            // The states are compared as decoded objects, not as strings; for example, a stored
            // copy at timestamp 5 that differs from the database state uploads the database state
            // and skips the fetch.
            if (remoteClientState != clientStateDeserialize && timeStampLocal != 0L) {
                return submitReport(remoteClientState)
            }
        }

        // Get the remote state from API
        val remoteClientState2 = when (val clientState =
            clientStateApi.getState(timeStampLocal)) {
            is Result.Success -> clientState.value
            is Result.Error -> {
                return Result.Error(clientState.error)
            }
        }

        // Overwrite categories and refresh the local state
        remoteClientState2.state?.let {
            try {
                // The arguments are decoded before saveHighlights runs, so a decode failure leaves
                // both the categories and the stored copy unchanged.
                categoriesRepository.saveHighlights(
                    Json.decodeFromString(
                        ClientState.serializer(),
                        it
                    ).userCategories
                )

                // A missing remote timestamp is stored as 0.
                appStateRepository.setDisplayMode(
                    ClientStateLocal(
                        state = it,
                        timestamp = remoteClientState2.timestamp ?: 0L
                    )
                )
            } catch (e: SerializationException) {
                e.printStackTrace()
                return Result.Error(ApplicationError.Generic(e))
            }
        }

        // Re-read the local state after the update
        val localState = appStateRepository.observeSettings().first()

        // Settings are re-read because the block above may have just written them; this branch is
        // reached only when nothing is stored and the remote state was null.
        if (localState.clientState == null) {
            // No local state yet: upload the current state
            return submitReport(observeReport().first())
        }

        return Result.Success(Unit)
    }

    override fun observeReport(): Flow<ClientState> {
        return remoteStateFlow
    }
}
