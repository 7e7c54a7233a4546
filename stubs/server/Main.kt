package stubs.server

/**
 * Starts the stand-in content server on localhost. The port is the first argument, else the
 * system property stubs.port, else 8089 (the app's api_base_url).
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt()
        ?: System.getProperty("stubs.port")?.toInt()
        ?: ContentServer.DEFAULT_PORT
    val server = ContentServer(port).start()
    println("Stand-in content server on ${server.root} (Ctrl-C stops it)")
    Thread.currentThread().join()
}
