/*
 * Holds the news item; it defaults to null, which shows an empty title.
 */
package news2

import app.annotation.News2

data class NewsDetailsScreenState(
        val news: News2? = null,
)
