/*
 * Configures a navigation argument holding a TriState enum value, which defaults to
 * TriState.UNKNOWN when omitted.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import app.annotations.data.TriState

object NavArgUnknownEnum {
    fun configure(builder: NavArgumentBuilder) {
        builder.type = NavType.EnumType(TriState::class.java)
        builder.defaultValue = TriState.UNKNOWN
    }
}
