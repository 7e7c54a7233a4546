/*
 * Offers a fixed list of five UI languages and applies a chosen one app-wide by passing its
 * language code to AppCompatDelegate as the application locale list.
 */
package de.peltetro.lookup.ui.main.menu.language

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import app.settings.UiLanguage

class LanguagesViewModel : ViewModel() {

    val languages = listOf(
        UiLanguage.GERMAN, UiLanguage.ENGLISH, UiLanguage.FRENCH, UiLanguage.ITALIAN, UiLanguage.SPANISH
    )

    fun setLanguage(language: UiLanguage) {
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(language.languageCode),
        )
    }
}
