/*
 * Maps provider keys to constants. fromKey checks every value and returns UNKNOWN when no key
 * matches, since UNKNOWN's own key is null.
 */
package app.annotation

enum class SocialProvider(val key: String?) {

    GOOGLE("google_plus"),
    TWITTER("twitter"),
    APPLE("apple_sign_in"),
    OFFICE365("azure_active_directory_2"),
    FACEBOOK("facebook"),
    EDUBASE("edubase-digicomp"),
    UNKNOWN(null);

    companion object {
        fun fromKey(key: String) = values()
                .find { it.key == key }
                ?: UNKNOWN
    }
}
