/*
 * Types a navigation argument as Long with no default value.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgGroupB {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.LongType
    }
}
