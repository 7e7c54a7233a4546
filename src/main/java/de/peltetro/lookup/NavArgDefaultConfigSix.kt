/*
 * Types a navigation argument as Long. invoke only assigns the type, so nullability and default
 * keep whatever the builder already holds.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import kotlin.jvm.internal.Lambda

/**
 * Type-only argument config using NavType.LongType.
 */
class NavArgDefaultConfigSix : Lambda<Unit>(1), Function1<NavArgumentBuilder, Unit> {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.LongType
    }
}
