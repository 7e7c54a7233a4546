package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object FilterArgumentConfig : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        // Long argument with no default value, so there is no fallback when it is absent.
        builder.type = NavType.LongType
    }
}
