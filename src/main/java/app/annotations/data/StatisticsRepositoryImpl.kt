/*
 * Records document-opening, URL and page-reading events as statistics rows in the local database
 * and uploads them in one batch. Each record method builds a StatisticsRecord stamped with the
 * current time and inserts it through the DAO. deleteAll reads every stored row, encodes the rows
 * as a JSON array and passes the bytes through StreamWrapper along with the credential store's
 * refresh token. It then Base64-encodes the result, sends it, and deletes the uploaded rows only
 * when the send succeeds.
 */
package app.annotations.data

import android.content.Context
import android.util.Base64
import app.annotation.OpenAction
import app.annotation.StatisticsRecord
import app.annotations.domain.CredentialStore
import app.annotations.domain.ProgressRepository
import app.api.ApplicationError
import api.auth.StatisticsApi
import app.entity.StatisticsRecordEntity
import app.remote.dto.StatisticsDTO
import de.peltetro.lookup.data.source.local.AppDatabase
import app.remote.dto.StatisticsRecordDTO
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.json.Json
import annotations.converters.StreamWrapper
import result2.Result
import result2.onSuccess
import result2.toUnitResult
import java.io.ByteArrayInputStream
import java.util.Date

class StatisticsRepositoryImpl(
    private val context: Context,
    db: AppDatabase,
    private val statisticsApi: StatisticsApi,
    private val apiTokensRepository: CredentialStore
) : ProgressRepository {
    private val statisticsRecordsDao = db.attachmentsDao()

    private suspend fun insertRecord(record: StatisticsRecord) {
        statisticsRecordsDao.insertAttachmentEntities(
            StatisticsRecordEntity.fromDomain(
                record
            )
        )
    }

    override suspend fun setFavorite(id: Long, isTrial: Boolean) {
        insertRecord(
            StatisticsRecord(
                type = if (isTrial) OpenAction.OPEN_TRIAL_DOCUMENT_VERSION
                else OpenAction.OPEN_DOCUMENT_VERSION,
                timestamp = Date(),
                param1 = id.toString()
            )
        )
    }

    /**
     * Example: id 7, status 3 and message "x" give param1 "7", param2 "3" and param3 "x".
     */
    override suspend fun updateStatus(id: Long, status: Int, message: String) {
        insertRecord(
            StatisticsRecord(
                type = OpenAction.OPEN_URL,
                timestamp = Date(),
                param1 = id.toString(),
                param2 = status.toString(),
                param3 = message
            )
        )
    }

    override suspend fun deleteAll(): Result<Unit> {
        val records = statisticsRecordsDao.getAllAttachmentEntities()

        // With no stored rows, nothing is sent and the call reports success.
        if (records.isEmpty()) {
            return Result.Success(Unit)
        }

        val bytes = Json.encodeToString(
            ArraySerializer(
                StatisticsRecordDTO.serializer()
            ),
            records.map { it.toDomain() }.toTypedArray()
        ).toByteArray()
        val refreshToken = apiTokensRepository.getRefreshToken()
        val base64 = try {
            Base64.encodeToString(
                with(
                    StreamWrapper.wrap(
                        ByteArrayInputStream(bytes),
                        1,
                        refreshToken,
                        0L
                    )
                ) {
                    readBytes()
                },
                Base64.NO_WRAP
            )

        } catch (e: Exception) {
            // Any failure while wrapping or reading the stream returns an error before the network
            // call, so the rows stay stored for a later attempt.
            e.printStackTrace()

            return Result.Error(ApplicationError.Generic(e))
        }
        return statisticsApi.sendStatistics(
            StatisticsDTO(
                base64
            )
        ).onSuccess {
            // Only the ids read before the upload are deleted, so records inserted in the meantime
            // wait for the next upload, and an API error deletes nothing.
            statisticsRecordsDao.deleteAttachmentsByIds(records.map { it.id }.toLongArray())
        }.toUnitResult()
    }


    /**
     * Page and seconds spent on it are stored as strings in param2 and param3, next to the
     * version id in param1.
     */
    override suspend fun updateProgress(id: Long, page: Int, readingSeconds: Int, isTrial: Boolean) {
        insertRecord(
            StatisticsRecord(
                type = if (isTrial) OpenAction.OPEN_TRIAL_PAGE else OpenAction.OPEN_PAGE,
                timestamp = Date(),
                param1 = id.toString(),
                param2 = page.toString(),
                param3 = readingSeconds.toString()
            )
        )
    }
}
