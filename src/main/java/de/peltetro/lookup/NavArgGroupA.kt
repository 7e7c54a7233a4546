/*
 * Types a navigation argument as Long, setting no default value.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgGroupA {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.LongType
    }
}
