package app.entity

import app.annotation.AccessPass
import app.api.ApplicationError

data class PakEntity(
    val code: String,
    val password: String?,
    val isActivated: Boolean,
    val isValid: Boolean,
    val isBlocked: Boolean,
    val isReader: Boolean,
    val error: String?,
) {
    /**
     * A stored error string is passed to ApplicationError.ApiError as its first argument with null
     * as the second; a null error stays null.
     */
    fun toDomain(): AccessPass {
        return AccessPass(
            code = code,
            password = password,
            isActivated = isActivated,
            isValid = isValid,
            isBlocked = isBlocked,
            isReader = isReader,
            error = error?.let { ApplicationError.ApiError(error, null) }
        )
    }

    companion object {
        fun fromDomain(pak: AccessPass) = PakEntity(
            code = pak.code,
            password = pak.password,
            isActivated = pak.isActivated,
            isValid = pak.isValid,
            isBlocked = pak.isBlocked,
            isReader = pak.isReader,
            error = pak.error?.code
        )
    }

    /**
     * Overriding equals here takes the place of the data class's generated one; it still compares
     * every constructor field, password included.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PakEntity) return false

        if (code != other.code) return false
        if (password != other.password) return false
        if (isActivated != other.isActivated) return false
        if (isValid != other.isValid) return false
        if (isBlocked != other.isBlocked) return false
        if (isReader != other.isReader) return false
        if (error != other.error) return false

        return true
    }

    /**
     * Nullable fields contribute 0 when null and booleans contribute 1 or 0, each folded in with
     * the factor 31.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + (if (isActivated) 1 else 0)
        result = 31 * result + (if (isValid) 1 else 0)
        result = 31 * result + (if (isBlocked) 1 else 0)
        result = 31 * result + (if (isReader) 1 else 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }
}
