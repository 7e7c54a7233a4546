/*
 * Turns an HttpExchange into a Call that carries the path segments a Route matched on "*".
 * Route.match returns those segments only when both the method and the segment count agree. An
 * action answers with an Answer, or throws ApiFailure, which Answer.failure sends as that status
 * with a {"code","message"} JSON body. Call.receive reports any body that can't be decoded as a
 * 400 "bad.request".
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import json.JsonSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A refusal: sent as the status with the body {"code","message"}. */
class ApiFailure(val status: Int, val code: String, override val message: String) : RuntimeException(message)

/** One request as the routes see it. */
class Call(val exchange: HttpExchange, val params: List<String>) {
    val method: String = exchange.requestMethod
    val body: ByteArray by lazy { exchange.requestBody.readBytes() }
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { part ->
            val (k, v) = (part.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun param(i: Int): Long = params[i].toLongOrNull() ?: throw ApiFailure(404, "not.found", "no such id ${params[i]}")
    fun queryLong(name: String): Long =
        query[name]?.toLongOrNull() ?: throw ApiFailure(400, "bad.request", "query parameter $name is missing")
    fun ids(): List<Long> = query["ids"].orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }

    inline fun <reified T> receive(): T = try {
        JSON.decodeFromString<T>(body.toString(Charsets.UTF_8))
    } catch (e: Exception) {
        throw ApiFailure(400, "bad.request", "unreadable body: ${e.message}")
    }

    fun jsonBody(): JsonObject = receive()
    fun string(obj: JsonObject, key: String): String? = obj[key]?.let { runCatching { it.jsonPrimitive.content }.getOrNull() }

    companion object {
        val JSON: Json = JsonSerializer().json
    }
}

/** An answer: status, content type and bytes. */
class Answer(val status: Int, val type: String, val bytes: ByteArray) {
    companion object {
        inline fun <reified T> json(value: T, status: Int = 200) =
            Answer(status, "application/json", Call.JSON.encodeToString(value).toByteArray(Charsets.UTF_8))

        fun element(value: JsonElement) = Answer(200, "application/json", value.toString().toByteArray(Charsets.UTF_8))
        fun bytes(bytes: ByteArray, type: String = "application/octet-stream") = Answer(200, type, bytes)
        fun html(text: String) = Answer(200, "text/html; charset=utf-8", text.toByteArray(Charsets.UTF_8))
        fun ok() = Answer(200, "application/json", "{}".toByteArray())
        fun failure(f: ApiFailure) = element(
            JsonObject(mapOf("code" to kotlinx.serialization.json.JsonPrimitive(f.code), "message" to kotlinx.serialization.json.JsonPrimitive(f.message)))
        ).let { Answer(f.status, it.type, it.bytes) }
    }
}

/** A route: method and a path pattern where "*" stands for one segment, handed to the action. */
class Route(val method: String, pattern: String, val action: (Call) -> Answer) {
    private val parts = pattern.trim('/').split('/')

    fun match(method: String, path: String): List<String>? {
        if (method != this.method) return null
        val segments = path.trim('/').split('/')
        if (segments.size != parts.size) return null
        val params = mutableListOf<String>()
        for ((p, s) in parts.zip(segments)) {
            if (p == "*") params += s else if (p != s) return null
        }
        return params
    }
}
