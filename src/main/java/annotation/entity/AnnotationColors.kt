package annotation.entity

import android.graphics.Color
import kotlinx.serialization.json.Json

/**
 * Anything other than exactly three components, including null, gives TRANSPARENT rather than
 * failing.
 */
fun toColor(list: List<Int>?) = if (list == null || list.size != 3) Color.TRANSPARENT else Color.rgb(list[0], list[1], list[2])

/**
 * Alpha is dropped, so toColor(toRgbList(c)) always returns an opaque color.
 */
fun toRgbList(color: Int): List<Int> = listOf(Color.red(color), Color.green(color), Color.blue(color))

// A color of 0 means no color
fun toRgbListOrNull(color: Int): List<Int>? = if (color == 0) null else toRgbList(color)

@Suppress("ObjectLiteralToLambda")
val json: Json = Json {
    c(true)
    d(false)
}
