/*
 * Checks two extensions. Context.getSystemLanguage maps the locale that Robolectric's qualifiers
 * set to a UiLanguage. String.isValidEmail accepts surrounding spaces but caps the length.
 */
package de.peltetro.lookup.ui.util

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import app.settings.UiLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LocaleAndValidationTest {
    /**
     * This is a getter, so every read returns the application context of the running test's
     * configuration.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    @Config(qualifiers = "fr")
    fun systemLanguageIsUsedWhenSupported() {
        assertEquals(UiLanguage.FRENCH, context.getSystemLanguage())
    }

    @Test
    @Config(qualifiers = "ja")
    fun unsupportedSystemLanguageFallsBackToTheConfiguredOne() {
        // Japanese has no UiLanguage here, so the result is ENGLISH.
        assertEquals(UiLanguage.ENGLISH, context.getSystemLanguage())
    }

    @Test
    fun emailIsTrimmedButLimitedTo100CharactersAsTyped() {
        // The surrounding spaces do not make the address invalid.
        assertTrue(" reader@example.org ".isValidEmail())
        assertFalse("reader@".isValidEmail())
        // The domain part has 12 characters. 89 + 12 = 101 characters is one over the limit and is
        // rejected, while 88 + 12 = 100 in the next line passes.
        assertFalse(("a".repeat(89) + "@example.org").isValidEmail())
        assertTrue(("a".repeat(88) + "@example.org").isValidEmail())
    }
}
