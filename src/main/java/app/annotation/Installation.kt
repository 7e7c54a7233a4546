/*
 * Holds one installation's ids, timestamp, platform and optional name, type and OS, and builds a
 * short description from them. Equality, hashing and toString cover all seven constructor values,
 * so two instances are equal only when every one of them matches.
 */
package app.annotation

class Installation(
        val installationId: Long,
        val creationTimestamp: Long,
        private val platform: Platform,
        val isSame: Boolean,
        private val name: String?,
        private val type: String?,
        private val os: String?) {

    // Comma-separated name, type and OS, skipping the parts that do not fit the platform
    fun getDescription() = mutableListOf<String>().apply {
        // Desktop entries drop the name and Android entries drop the type. An IOS entry with name
        // "A", type "B" and os "C" gives "A, B, C", a DESKTOP one gives "B, C", and all nulls give
        // an empty string.
        if (platform != Platform.DESKTOP) name?.let { add(it) }
        if (platform != Platform.ANDROID) type?.let { add(it) }
        os?.let { add(it) }
    }.joinToString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Installation) return false
        if (installationId != other.installationId) return false
        if (creationTimestamp != other.creationTimestamp) return false
        if (platform != other.platform) return false
        if (isSame != other.isSame) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (os != other.os) return false
        return true
    }

    override fun hashCode(): Int {
        var result = installationId.hashCode()
        result = 31 * result + creationTimestamp.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + (if (isSame) 1 else 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (os?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "Installation(installationId=$installationId, " +
            "creationTimestamp=$creationTimestamp, platform=$platform, same=$isSame, " +
            "name=$name, type=$type, os=$os)"
}
