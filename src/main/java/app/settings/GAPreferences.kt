package app.settings

import android.graphics.Color
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the user preferences for the editor
 */
@Serializable
@SerialName("de.peltetro.lookup.domain.model.datastore.GAPreferences")
data class GAPreferences(
    val brushThickness: Int = 1,
    val brushOpacity: Int = 100,
    val brushColor: Int = Color.parseColor("#0000FF"),
    val textFontSize:Int = 10,
    val textFontColor: Int = Color.parseColor("#FF0000"),
    val textBorderThickness: Int = 1,
    val textBackgroundColor: Int = 0,
    val textBorderColor: Int = 0
)
