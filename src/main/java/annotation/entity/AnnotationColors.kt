package annotation.entity

import android.graphics.Color
import kotlinx.serialization.json.Json

/**
 * Anything other than exactly three components, including null, gives TRANSPARENT rather than
 * failing.
 */
fun List<Int>?.toColor() = if (this == null || size != 3) Color.TRANSPARENT else Color.rgb(this[0], this[1], this[2])

/**
 * Alpha is dropped, so c.toRgbList().toColor() always returns an opaque color.
 */
fun Int.toRgbList(): List<Int> = listOf(Color.red(this), Color.green(this), Color.blue(this))

// A color of 0 means no color
fun Int.toRgbListOrNull(): List<Int>? = if (this == 0) null else toRgbList()

@Suppress("ObjectLiteralToLambda")
val json: Json = Json {
    ignoreUnknownKeys = true
    isLenient = false
}
