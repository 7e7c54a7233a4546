/*
 * Caches the isTablet boolean resource in a top-level value that is read once at initialization.
 */
package de.peltetro.lookup.ui.util

import de.peltetro.lookup.LookUpApplication
import de.silkcodeapps.kohlhammer.feuerwehr.R

/**
 * Renames the getter so it does not clash on the JVM with the isTablet function.
 */
@get:JvmName("isTabletValue")
val isTablet = LookUpApplication.getInstance().resources.getBoolean(R.bool.isTablet)

fun isTablet(): Boolean = isTablet
