/*
 * Supplies locales from the JVM default with no caching. Each call builds a Parser holding exactly
 * one LocaleWrapper around Locale.getDefault(), and tags are parsed by Locale.forLanguageTag.
 */
package locale

import java.util.Locale

class JavaLocaleProvider : RowFiller {
    override fun getCurrentLocales(): Parser {
        val javaLocale = Locale.getDefault()
        val platformLocale = JavaPlatformLocale(javaLocale)
        val ourLocale = LocaleWrapper(platformLocale)
        return Parser(listOf(ourLocale))
    }

    override fun fromLanguageTag(languageTag: String): GaTextData {
        val javaLocale = Locale.forLanguageTag(languageTag)
        return JavaPlatformLocale(javaLocale)
    }
}
