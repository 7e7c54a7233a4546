/*
 * Adapts a java.util.Locale to GaTextData, rebuilding the language tag on every read.
 */
package locale

import java.util.Locale

class JavaPlatformLocale(val javaLocale: Locale) : GaTextData {
    override val languageTag: String
        get() = javaLocale.toLanguageTag()
}
