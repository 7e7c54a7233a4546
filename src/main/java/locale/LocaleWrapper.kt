/*
 * Wraps a GaTextData so locales compare, hash and print by language tag alone, getting instances
 * from the provider LocaleProviders.current() returns.
 */
package locale

class LocaleWrapper(val platformLocale: GaTextData) {

    constructor(languageTag: String) : this(
        locale.LocaleProviders.current().fromLanguageTag(
            languageTag
        )
    )

    val languageTag: String
        get() = platformLocale.languageTag

    companion object {
        fun getCurrent(): LocaleWrapper {
            val ourLocales = locale.LocaleProviders.current().getCurrentLocales()
            // Takes the provider's first locale, which JavaLocaleProvider always supplies as its
            // only entry.
            return ourLocales[0]
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is LocaleWrapper) return false
        if (this === other) return true
        // Wrappers over different GaTextData objects are equal when their tags match, consistent
        // with hashCode.
        return languageTag == other.languageTag
    }

    override fun hashCode(): Int {
        return languageTag.hashCode()
    }

    override fun toString(): String {
        return languageTag
    }
}
