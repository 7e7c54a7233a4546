package de.peltetro.lookup.ui.util

import android.util.Patterns

/**
 * The pattern tests the trimmed text, but the 100-character limit counts the untrimmed length.
 */
fun String.isValidEmail() =
    Patterns.EMAIL_ADDRESS.matcher(trim()).matches() && length <= 100

/**
 * Both ranges are inclusive.
 */
fun String.isValidName() =
    length in 3..50

fun String.isValidPassword() =
    length in 5..50
