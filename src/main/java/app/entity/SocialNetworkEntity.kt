package app.entity

import app.annotation.SocialNetwork
import app.annotation.SocialNetworkType
import app.annotation.SocialProvider
import dto.UserProviderResponseDTO

class SocialNetworkEntity(
    val id: Long,
    val type: String,
    val name: String,
    val hint: String?,
    val deprecated: Boolean,
) {
    fun toDomain() = SocialNetwork(
        id = id,
        type = SocialNetworkType.fromKey(this.type),
        name = SocialProvider.fromKey(name),
        hint = hint,
        isDeprecated = deprecated
    )

    companion object {
        fun fromDto(dto: UserProviderResponseDTO) = SocialNetworkEntity(
            id = dto.id,
            type = dto.type,
            name = dto.name,
            hint = dto.hint,
            deprecated = dto.deprecated
        )
    }

    /**
     * Equality uses the raw strings, so two entities that resolve to the same provider still
     * differ if their stored keys differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialNetworkEntity) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (hint != other.hint) return false
        if (deprecated != other.deprecated) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (if (deprecated) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SocialNetworkEntity(id=$id, type=$type, name=$name, hint=$hint, deprecated=$deprecated)"
    }
}
