package auth2

import okhttp3.Request

/**
 * Three states keep a request with no tag (Unset) apart from one tagged as Empty or with a version
 * id.
 */
sealed class RequestTag {

    object Unset : RequestTag()
    object Empty : RequestTag()
    data class VersionToken(val versionId: Long) : RequestTag()

    companion object Lookup {
        // Reads the tag attached to the request; untagged requests count as Unset.
        fun find(request: Request): RequestTag = request.tag(RequestTag::class.java) ?: Unset
    }
}
