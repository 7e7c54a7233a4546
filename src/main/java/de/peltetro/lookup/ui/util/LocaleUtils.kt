/*
 * Resolves the device locale, the per-app language chosen through AppCompat, and a fallback
 * language named by a string resource. Every lookup that cannot map a code falls back to that
 * resource language.
 */
package de.peltetro.lookup.ui.util

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.settings.UiLanguage
import java.util.Locale

fun Context.getActiveLocale(): Locale {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Takes only the first entry, the highest-priority locale in the list.
        return resources.configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        return resources.configuration.locale
    }
}

fun Context.getAppLanguage(): UiLanguage {
    val localeListCompat = AppCompatDelegate.getApplicationLocales()

    // An empty per-app locale list gives null at index 0, so this also ends in the fallback.
    return localeListCompat[0]?.language
        ?.let { UiLanguage.fromCodeOrDefault(it, getFallbackLanguage()) }
        ?: getFallbackLanguage()
}

fun Context.getSystemLanguage(): UiLanguage {
    val code = getActiveLocale().language
    return UiLanguage.fromCodeOrDefault(code, getFallbackLanguage())
}

fun Context.getFallbackLanguage(): UiLanguage {
    val code = getString(R.string.internal_fallback_lang_code)
    return UiLanguage.fromCodeOrThrow(code)
}
