/*
 * Describes one social login option: its id, network type, provider, an optional hint and a
 * deprecation flag. equals, hashCode and toString use all five values, so options that differ only
 * in their hint are not equal.
 */
package app.annotation

class SocialNetwork(
        val id: Long,
        private val type: SocialNetworkType,
        val name: SocialProvider,
        private val hint: String?,
        val isDeprecated: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialNetwork) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (hint != other.hint) return false
        if (isDeprecated != other.isDeprecated) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        // A null hint hashes as 0, which agrees with equals, where two null hints are equal.
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (if (isDeprecated) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SocialNetwork(id=$id, type=$type, name=$name, hint=$hint, deprecated=$isDeprecated)"
    }
}
