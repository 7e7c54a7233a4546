package app.annotation

/**
 * A document id and a version id, in that order.
 */
typealias LongPair = Pair<Long, Long>
