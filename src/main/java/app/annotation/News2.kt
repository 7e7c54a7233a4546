/*
 * Holds one news entry with an optional title and description, a date and a new flag.
 */
package app.annotation

import java.util.Date

data class News2(
    val id: Long,
    val title: String?,
    val date: Date,
    val description: String?,
    val isNew: Boolean,
) {
    override fun toString(): String {
        return "News(id=$id, title=$title, date=$date, description=$description, isNew=$isNew)"
    }
}
