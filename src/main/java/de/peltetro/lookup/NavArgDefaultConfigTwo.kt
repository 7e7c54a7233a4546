package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import kotlin.jvm.internal.Lambda

/**
 * Same as the other NavType.g configs: type only, no default.
 */
private class NavArgDefaultConfigTwo : Lambda<Unit>(1), Function1<NavArgumentBuilder, Unit> {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.g
    }
}
