/*
 * Maps type keys to constants and falls back to UNKNOWN for any unmatched key.
 */
package app.annotation

enum class SocialNetworkType(val key: String?) {

    SOCNET("SOCNET"),
    OPENID("OPENID"),
    UNKNOWN(null);

    companion object {
        fun fromKey(key: String) = values()
                .find { it.key == key }
                ?: UNKNOWN
    }
}
