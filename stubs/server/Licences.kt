package stubs.server

import annotation.request.VerifyVersionProductRequestBody
import remote.result.VersionProductsResult

/**
 * Licences are a licence server's work: activation codes (paks), concurrent reading and Google
 * Play purchases. This server holds no valid code or key, so each of these calls is refused with
 * the code the app maps; nothing makes it grant one.
 */
class Licences(private val server: ContentServer) {

    private fun pakRoute(method: String, path: String) = Route(method, path) { call ->
        server.installation(call)
        val login = if (call.body.isEmpty()) null else call.string(call.jsonBody(), "login")
        throw refusal(login)
    }

    val routes = listOf(
        pakRoute("POST", "mobile/api/v1/paks/login"),
        pakRoute("POST", "mobile/api/v1/paks/reconnection"),
        pakRoute("POST", "mobile/api/v1/paks/relogin"),
        pakRoute("POST", "mobile/api/v1/paks/logout"),
        pakRoute("PUT", "mobile/api/v1/paks/installations/*"),
        pakRoute("POST", "mobile/api/v1/paks/installations"),
        pakRoute("POST", "mobile/api/v1/paks/readers"),
        pakRoute("POST", "mobile/api/v1/paks/diagnostic"),
        Route("GET", "mobile/api/v1/licenses") { call ->
            server.installation(call)
            throw ApiFailure(403, "license.register.failed", "no licence server is reachable")
        },
        // No version is on sale here, so a version has no products
        Route("GET", "mobile/api/v1/googleplay/products") { call ->
            server.installation(call)
            SampleContent.version(call.queryLong("versionId")) ?: throw ContentServer.notFound("version")
            Answer.json(VersionProductsResult(emptyList()))
        },
        Route("POST", "mobile/api/v1/googleplay/products") { call -> refusePurchases(call) },
        Route("PUT", "mobile/api/v1/googleplay/products") { call -> refusePurchases(call) },
    )

    private fun refusePurchases(call: Call): Answer {
        server.installation(call)
        val receipts = call.receive<VerifyVersionProductRequestBody>().receipts
        throw ApiFailure(403, "license.register.failed", "${receipts.size} purchase(s) can't be verified here")
    }

    companion object {
        /** An activation code is never found: the server holds none. */
        fun refusal(login: String?) =
            ApiFailure(404, "pak.not.found", if (login == null) "no activation code" else "activation code $login not found")
    }
}
