/*
 * Ties each supported UI language to a two-letter code, with companion lookups that return null, a
 * given fallback, or throw when no entry matches the code.
 */
package app.settings

enum class UiLanguage(val languageCode: String) {

    ENGLISH(languageCode = "en"),

    GERMAN(languageCode = "de"),

    FRENCH(languageCode = "fr"),

    ITALIAN(languageCode = "it"),

    SPANISH(languageCode = "es");

    companion object {

        /**
         * Linear scan with an exact, case-sensitive comparison, so "DE" returns null while "de"
         * gives GERMAN.
         */
        fun fromCode(langCode: String): UiLanguage? {
            return values().firstOrNull { uiLanguage -> uiLanguage.languageCode == langCode }
        }

        fun fromCodeOrDefault(langCode: String, fallback: UiLanguage): UiLanguage {
            return fromCode(langCode) ?: fallback
        }

        /**
         * Unlike fromCodeOrDefault, an unknown code raises IllegalArgumentException with the code
         * in the message.
         */
        fun fromCodeOrThrow(langCode: String): UiLanguage {
            return fromCode(langCode) ?: throw IllegalArgumentException(
                "Couldn't find any UiLanguage match for the following language code: $langCode."
            )
        }
    }
}
