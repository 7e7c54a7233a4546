package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Long argument without a default, so callers must provide it.
 */
object NavArgGroupD {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.LongType
    }
}
