/*
 * Configures an Int navigation argument with default 0, the same settings as NavArgDefaultZero.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgDefaultZeroB {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.IntType
        builder.defaultValue = 0
    }
}
