package app.entity

import app.annotation.OpenAction
import app.annotation.StatisticsRecord
import app.remote.dto.StatisticsRecordDTO
import java.util.Date

class StatisticsRecordEntity(
    val id: Long,
    val type: OpenAction,
    val timestamp: Long,
    val param1: String?,
    val param2: String?,
    val param3: String?,
    val param4: String?,
    val param5: String?,
    val param6: String?,
) {
    /**
     * The id is not passed on: the DTO gets only the type, the time and the six parameters.
     */
    fun toDomain() = StatisticsRecordDTO(
        type = type,
        time = Date(timestamp),
        param1 = param1,
        param2 = param2,
        param3 = param3,
        param4 = param4,
        param5 = param5,
        param6 = param6
    )

    companion object {
        fun fromDomain(domainRecord: StatisticsRecord) = StatisticsRecordEntity(
            id = domainRecord.id,
            type = domainRecord.type,
            timestamp = domainRecord.timestamp.time,
            param1 = domainRecord.param1,
            param2 = domainRecord.param2,
            param3 = domainRecord.param3,
            param4 = domainRecord.param4,
            param5 = domainRecord.param5,
            param6 = domainRecord.param6
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatisticsRecordEntity) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (timestamp != other.timestamp) return false
        if (param1 != other.param1) return false
        if (param2 != other.param2) return false
        if (param3 != other.param3) return false
        if (param4 != other.param4) return false
        if (param5 != other.param5) return false
        if (param6 != other.param6) return false

        return true
    }

    /**
     * Null parameters contribute 0, so a null param and a string whose hash is 0 weigh the same
     * here; equals still tells them apart.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (param1?.hashCode() ?: 0)
        result = 31 * result + (param2?.hashCode() ?: 0)
        result = 31 * result + (param3?.hashCode() ?: 0)
        result = 31 * result + (param4?.hashCode() ?: 0)
        result = 31 * result + (param5?.hashCode() ?: 0)
        result = 31 * result + (param6?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field, including all six parameters, in declaration order.
     */
    override fun toString(): String {
        return "StatisticsRecordEntity(id=$id, type=$type, timestamp=$timestamp, param1=$param1, param2=$param2, param3=$param3, param4=$param4, param5=$param5, param6=$param6)"
    }

}
