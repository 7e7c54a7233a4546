/*
 * Turns Android's default LocaleList into a Parser of LocaleWrapper objects, keeping the converted
 * result and the LocaleList it came from as a cached pair. Both fields are guarded by one lock, so
 * concurrent callers share a single conversion. Language tags go through java.util.Locale into
 * JavaPlatformLocale.
 */
package locale

import android.os.LocaleList
import sync.SyncLockFactory
import java.util.Locale

class AndroidLocaleProvider : RowFiller {
    // The cached list is rebuilt only when the platform hands out a different LocaleList instance.

    private var platformLocales: LocaleList? = null
    private var cachedLocales: Parser? = null
    private val lock = SyncLockFactory.create()

    override fun getCurrentLocales(): Parser {
        // Read outside the lock; only the identity check below decides whether this instance
        // matches the cached one.
        val newLocales = LocaleList.getDefault()

        synchronized(lock) {
            if (cachedLocales != null
                && newLocales === platformLocales) {
                return cachedLocales!!
            } else {
                // Keeps the LocaleList order, so index 0 of the result is the platform's first
                // locale.
                val ourLocales = ArrayList<LocaleWrapper>(newLocales.size())
                for (index in 0 until newLocales.size()) {
                    val platformLocale = newLocales.get(index)
                    val ourPlatformLocale = JavaPlatformLocale(platformLocale)
                    val ourLocale = LocaleWrapper(ourPlatformLocale)
                    ourLocales.add(ourLocale)
                }

                val newOurLocales = Parser(ourLocales)

                // Both fields are set together under the lock so a later call never pairs a newer
                // LocaleList with an older converted result.
                this.platformLocales = newLocales
                this.cachedLocales = newOurLocales

                return newOurLocales
            }
        }
    }

    override fun fromLanguageTag(languageTag: String): GaTextData {
        val javaLocale = Locale.forLanguageTag(languageTag)
        return JavaPlatformLocale(javaLocale)
    }

}
