/*
 * Keeps a local table of paks, stored through the database's tag DAO, in step with the remote pak
 * API, and exposes that table as flows. Login, reconnection, diagnostic, logout and re-login calls
 * each write their outcome back through the same DAO, so observers of paksFlow and activePaksFlow
 * see the change on the DAO's next emission. Account events drive cleanup: logout or lost sync
 * wipes every row, and login runs refreshInstallation, which ends by running clearInstallations on
 * blocked or invalid rows. A separate in-memory state flow, guarded by a mutex, maps version ids
 * to concurrent-reading expiration dates fetched from the library API.
 */
package app.annotations.data

import annotation.request.ConcurrentVersionReadingRequestBody
import app.annotation.AccessPass
import app.annotation.Installation
import app.annotations.domain.AccountRepository
import app.annotations.domain.InstallationRepository
import app.api.ApplicationError
import api.auth.LibraryApi
import api.auth.LicenseApi
import api.auth.PakApi
import app.entity.PakEntity
import app.pak.remote.PakDiagnosticRequestDTO
import app.pak.remote.PakInstallationResponseDTO
import app.pak.remote.PakLoginRequestDTO
import app.pak.remote.PakLogoutRequestDTO
import app.pak.remote.PakReLoginRequestDTO
import app.pak.remote.PakReadersRequestDTO
import app.remote.dto.DocumentFormat
import app.remote.dto.LoginPasswordDTO
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import result2.Result
import result2.toUnitResult
import java.util.Date

/**
 * testMode defaults to false and is used twice: it feeds blockedFlow, and it is sent directly as
 * readerBinding by loadInstallationDetails and setInstallDate.
 */
class ActivationCodesRepositoryImpl(
    private val licenseApi: LicenseApi,
    private val pakApi: PakApi,
    private val permissionApi: LibraryApi,
    database: AppDatabase,
    accountRepository: AccountRepository,
    private val testMode: Boolean = false,
) : InstallationRepository {

    /**
     * All persistence goes through this DAO; rows are looked up by code with getTagByName, which
     * returns a flow that is read once with first().
     */
    private val paksDao = database.tagDao()

    init {
        // The listener is registered once at construction and lives as long as the account
        // repository keeps it.
        accountRepository.addListener(object : AccountRepository.AccountListener {
            override suspend fun onLogout() {
                paksDao.deleteAllTags()
            }

            // Only a change to unsynced clears the table; becoming synced keeps existing rows.
            override suspend fun onSyncChanged(synced: Boolean) {
                if (!synced) {
                    paksDao.deleteAllTags()
                }
            }

            override suspend fun onLogin() {
                refreshInstallation()
            }
        })
    }

    /**
     * Re-emits the full domain list each time the DAO's tag query emits.
     */
    private val paksFlow = paksDao.getTags().map { paks ->
        paks.map { it.toDomain() }
    }

    /**
     * Rows whose usable flag is false stay in paksFlow but are dropped here.
     */
    private val activePaksFlow = paksFlow.map { paks ->
        paks.filter {
            it.usable
        }
    }

    // Only true while logged in and running in test mode
    private val blockedFlow = accountRepository.observeLoggedIn()
        .map { testMode && it }

    /**
     * Version id to expiration date; starts empty, and each update replaces the whole map rather
     * than mutating it.
     */
    private val concurrentReadingState = MutableStateFlow<Map<Long, Date>>(emptyMap())
    private val concurrentReadingMutex = Mutex()

    /**
     * Because this returns blockedFlow, it emits true only for a logged-in test-mode instance; the
     * same value gates refreshInstallation and is sent as readerBinding by hasInstallation and
     * purgeInstallationsOlderThan.
     */
    override fun observeHasInstallation(): Flow<Boolean> = blockedFlow

    override suspend fun syncInstallations(): Result<Unit> {
        // Only success or failure of the license call is kept; the returned licenses are
        // discarded.
        return licenseApi.getLicenses().toUnitResult()
    }

    /**
     * Returns the server's readerBinding flag, not whether the pak exists. A stored row that is
     * unblocked, activated and valid fails fast without a network call; a row with, for example,
     * isValid false goes through login again.
     */
    override suspend fun hasInstallation(code: String, password: String?): Result<Boolean> {
        val login = code
        val stored = paksDao.getTagByName(login).first()
        if (stored != null &&
            !stored.isBlocked &&
            stored.isActivated &&
            stored.isValid
        ) {
            return Result.Error(ApplicationError.PakAlreadyActivatedError)
        }
        val response = pakApi.loginPak(
            PakLoginRequestDTO(
                login = login,
                password = password,
                readerBinding = observeHasInstallation().first(),
            )
        )
        return if (response is Result.Success) {
            // A successful login writes the row with all state flags reset, the error cleared and
            // isReader taken from the response.
            paksDao.insertTags(arrayOf(
                PakEntity(
                    code = login,
                    password = password,
                    isValid = true,
                    isActivated = true,
                    isBlocked = false,
                    isReader = response.value.readerBinding,
                    error = null,
                ),
            ))
            Result.Success(response.value.readerBinding)
        } else {
            Result.Error((response as Result.Error).error)
        }
    }

    override fun observeInstallation(code: String): Flow<AccessPass?> = paksDao.getTagByName(code)
        .map { it?.toDomain() }

    override suspend fun saveInstallation(installation: AccessPass) {
        paksDao.insertTags(arrayOf(PakEntity.fromDomain(installation)))
    }

    override suspend fun removeInstallation(accessPass: AccessPass) {
        paksDao.deleteTag(accessPass.code)
    }

    override suspend fun refreshInstallation(): Result<Unit> {
        // When observeHasInstallation is false, nothing is contacted and the refresh reports
        // success.
        return if (observeHasInstallation().first()) {
            when (val reconnectionResult = pakApi.reconnection()) {
                is Result.Error -> Result.Error(reconnectionResult.error)
                is Result.Success -> {
                    val reconnection = reconnectionResult.value
                    // This snapshot is taken before any server rows are written, so unfoundReaders
                    // reflects the state before this refresh.
                    val allPaks = observeAllInstallations().first()
                    val reconnectionReaders = allPaks.filter { it.isReader }
                    // Readers stored locally that the server no longer reports
                    val unfoundReaders = reconnectionReaders.filter { initialReader ->
                        reconnection.paks.none { online -> online.login.equals(initialReader.code, ignoreCase = true) }
                    }

                    // Existing rows keep their password, isValid and error; server paks with no
                    // local row are created with a null password.
                    reconnection.paks.forEach { paks ->
                        val dbPak = paksDao.getTagByName(paks.login).first()
                            ?.copy(
                                isActivated = true,
                                isBlocked = paks.blocked,
                                isReader = paks.reader,
                            )
                            ?: PakEntity(
                                code = paks.login,
                                password = null,
                                isValid = true,
                                isActivated = true,
                                isBlocked = paks.blocked,
                                isReader = paks.reader,
                                error = null,
                            )

                        paksDao.insertTags(arrayOf(dbPak))
                    }

                    // Marking a missing reader invalid while its error stays as it was makes it a
                    // candidate for the diagnostic in clearInstallations when that error is null.
                    unfoundReaders.forEach {
                        paksDao.insertTags(arrayOf(PakEntity.fromDomain(it).copy(isValid = false, isReader = false)))
                    }

                    // The refresh result is whatever clearInstallations returns, so a failed
                    // diagnostic fails the refresh even after the rows above were written.
                    clearInstallations()
                }
            }
        } else {
            Result.Success(Unit)
        }
    }

    override suspend fun clearInstallations(): Result<Unit> {
        // Only blocked paks and invalid paks without a known error are checked
        val installations = observeAllInstallations().first().filter {
            // Example: a row with isValid false and error null is sent; one with isValid false and
            // a stored error is not, so each error is diagnosed only once.
            it.isBlocked || (!it.isValid && it.error == null)
        }.takeUnless {
            // With no candidates the diagnostic call is skipped entirely.
            it.isEmpty()
        } ?: return Result.Success(Unit)
        val pakCodes = PakDiagnosticRequestDTO(
            logins = installations.map { it.code }
        )
        val response = pakApi.diagnostic(
            pakCodes
        )

        if (response is Result.Success) {
            // Errors without a login, or for logins with no local row, are ignored.
            response.value.errors.forEach { error ->
                val login = error.login ?: return@forEach
                val dbPak = paksDao.getTagByName(login).first() ?: return@forEach
                val updatedEntity = dbPak.copy(
                    error = error.error,
                ).let {
                    // "pak.is.blocked" marks the row invalid and blocked;
                    // "pak.reconnection.or.relogin" deactivates and blocks only reader rows; any
                    // other code only stores the error text.
                    if (error.error == "pak.is.blocked") {
                        it.copy(
                            isValid = false,
                            isBlocked = true,
                        )
                    } else if (error.error == "pak.reconnection.or.relogin" && dbPak.isReader) {
                        it.copy(
                            isActivated = false,
                            isBlocked = true,
                        )
                    } else {
                        it
                    }
                }
                paksDao.insertTags(arrayOf(updatedEntity))
            }
        }
        // On failure no rows are touched, and the error is passed on.
        return response.toUnitResult()
    }

    override suspend fun loadInstallationDetails(
        code: String,
        password: String?,
    ): Result<List<Installation>> {
        // readerBinding here is testMode itself, not the login-dependent value from
        // observeHasInstallation.
        val response = pakApi.getPakInstallations(
            PakLoginRequestDTO(
                login = code,
                password = password,
                readerBinding = testMode,
            ),
        )

        return when (response) {
            is Result.Error -> Result.Error(response.error)
            is Result.Success -> {
                Result.Success(
                    response.value.installations.sortedWith(InstallationDateComparator())
                        .map {
                            Installation(
                                installationId = it.installationId,
                                creationTimestamp = it.creationTimestamp,
                                platform = it.platform.toPlatform(),
                                isSame = it.same,
                                name = it.name,
                                type = it.type,
                                os = it.os,
                            )
                        }
                )
            }
        }
    }

    override fun observeInstallations(): Flow<List<AccessPass>> = activePaksFlow

    override fun observeAllInstallations(): Flow<List<AccessPass>> = paksFlow

    override fun observeInstallDates(): Flow<Map<Long, Date>> = concurrentReadingState

    override suspend fun setInstallDate(
        code: String,
        password: String?,
        installationId: Long
    ): Result<Unit> {
        // Asks the server to remove the given installation id for this pak; neither the DAO nor
        // concurrentReadingState is changed here.
        return pakApi.removePakInstallation(
            installationId = installationId,
            request = PakLoginRequestDTO(
                login = code,
                password = password,
                readerBinding = testMode,
            )
        ).toUnitResult()
    }

    override suspend fun loadInstallationIds(code: String): Result<List<String>> {
        // Returns the reader logins the server reports for the given code, with errors passed
        // through unchanged.
        val response = pakApi.getPakReaderLogins(
            PakReadersRequestDTO(code),
        )
        return when (response) {
            is Result.Error -> Result.Error(response.error)
            is Result.Success -> Result.Success(response.value.readers)
        }
    }

    override suspend fun insertInstallation(installation: AccessPass): Result<Unit> {
        // Only valid or blocked paks are logged out on the server; the local row is deleted only
        // when that logout succeeds.
        return if (installation.isValid || installation.isBlocked) {
            pakApi.logoutPak(
                request = PakLogoutRequestDTO(
                    login = installation.code,
                )
            ).toUnitResult().also {
                if (it is Result.Success) {
                    paksDao.deleteTag(installation.code)
                }
            }
        } else {
            // Other paks are only deleted locally and report success without contacting the
            // server.
            paksDao.deleteTag(installation.code)
            Result.Success(Unit)
        }
    }

    override suspend fun purgeInstallationsOlderThan(versionId: Long): Result<Unit> {
        val version = versionId
        // Only non-reader paks are sent, each with its stored login and password, and only the PDF
        // format is requested.
        val paks = observeAllInstallations().first().filter { !it.isReader }
        val response = permissionApi.getVersionConcurrentReadingSlot(
            ConcurrentVersionReadingRequestBody(
                id = version,
                paks = paks.map {
                    LoginPasswordDTO(
                        login = it.code,
                        password = it.password,
                    )
                },
                formats = listOf(DocumentFormat.PDF),
                readerBinding = observeHasInstallation().first(),
            )
        )
        if (response is Result.Success) {
            // java.util.Date takes milliseconds since the epoch, so expiresAt is read as a
            // millisecond timestamp.
            val expiration = Date(response.value.expiresAt)
            setConcurrentReadingExpirationForVersion(version, expiration)
        }
        return response.toUnitResult()
    }

    // Newest installations first
    private class InstallationDateComparator : Comparator<PakInstallationResponseDTO> {
        override fun compare(o1: PakInstallationResponseDTO, o2: PakInstallationResponseDTO): Int {
            // Arguments are swapped to reverse the natural order: timestamps 100 and 200 sort as
            // 200 then 100.
            return compareValues(o2.creationTimestamp, o1.creationTimestamp)
        }
    }


    override suspend fun updateInstallation(installation: AccessPass): Result<Unit> {
        // The domain object passed in, not the stored row, is the base for the written row; on
        // failure nothing is written and the error is returned.
        return pakApi.reLoginPak(
            request = PakReLoginRequestDTO(
                login = installation.code,
            ),
        ).also {
            if (it is Result.Success) {
                paksDao.insertTags(arrayOf(
                    PakEntity.Companion.fromDomain(installation).copy(
                        isActivated = true,
                        isValid = true,
                        isBlocked = false,
                        error = null,
                    ),
                ))
            }
        }.toUnitResult()
    }

    private suspend fun setConcurrentReadingExpirationForVersion(
        version: Long,
        expiration: Date
    ) {
        // The lock keeps the read-copy-write atomic across callers: without it, two versions
        // updated concurrently could each copy the old map, and one expiration would be lost.
        concurrentReadingMutex.withLock {
            val newState = concurrentReadingState.value
                .toMutableMap()
                .apply {
                    this[version] = expiration
                }
            concurrentReadingState.value = newState
        }
    }
}
