package news2

import entity.News

/**
 * The news item stays null until it is loaded.
 */
data class NewsDetailsScreenState(
        val news: News? = null,
)
