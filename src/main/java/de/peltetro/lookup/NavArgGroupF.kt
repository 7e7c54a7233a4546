/*
 * Types a navigation argument as String without setting a default.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgGroupF {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.StringType
    }
}
