package stubs.server

/** The remaining services: search, statistics, print shop, providers, legal, news, client state, media, annotations. */
class Services(private val server: ContentServer) {
    val routes: List<Route> = emptyList()
}
