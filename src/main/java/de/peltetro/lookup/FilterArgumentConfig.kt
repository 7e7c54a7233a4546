package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object FilterArgumentConfig : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        // String argument with no default value, so there is no fallback when it is absent.
        builder.type = NavType.StringType
    }
}
