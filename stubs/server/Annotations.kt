/*
 * Holds each owner's annotation state in memory, one AnnotationStore per owner that the server's
 * services derive from the caller's installation. A sync applies the deletions and then the new
 * and modified items for groups, annotations, places and contents, all under the store's lock, and
 * answers with uuids, times and the store version. Shares and subscriptions are found by scanning
 * every store. Mail-like requests are only recorded, and nothing is kept beyond the process.
 */
package stubs.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** One owner's annotations: folders (groups), annotations, places and contents, as last synced. */
class AnnotationStore {
    var version = 0
    val folders = LinkedHashMap<String, JsonObject>()
    val folderVersions = HashMap<String, Long>()
    val shares = HashMap<String, String>()
    val annotations = LinkedHashMap<String, JsonObject>()
    val places = LinkedHashMap<String, JsonObject>()
    val contents = LinkedHashMap<String, JsonObject>()
    val files = HashMap<String, ByteArray>()
    val subscriptions = LinkedHashSet<String>()
    val exports = mutableListOf<String>()
}

/**
 * Annotation sync for the reader (or, without one, the installation): the app sends its changes
 * (new/modified/deleted groups, annotations, places and contents) and gets back what the server
 * holds; folders can be shared under a name and subscribed to by others.
 */
class Annotations(private val server: ContentServer) {
    val stores = ConcurrentHashMap<String, AnnotationStore>()

    private fun store(call: Call): AnnotationStore =
        stores.getOrPut(server.services.owner(server.installation(call))) { AnnotationStore() }

    private fun now() = FORMAT.get().format(Date())
    private fun uuids(call: Call) = call.query["uuids"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    private fun JsonObject.str(key: String) = this[key]?.let { (it as? JsonPrimitive)?.takeIf { p -> p.isString || p.content != "null" }?.content }
    private fun JsonObject.list(key: String): List<JsonElement> = (this[key] as? JsonArray).orEmpty()
    private fun JsonObject.uuid() = str("uuid") ?: throw ApiFailure(400, "bad.request", "an item has no uuid")
    private fun JsonObject.with(vararg pairs: Pair<String, JsonElement?>) =
        JsonObject(this + pairs.filter { it.second != null }.associate { it.first to it.second!! })

    /** A folder [uuid] titled [title] of [reader]'s, shared under [name], as the reader's app leaves it after a sync. */
    fun shareFolder(reader: String, uuid: String, title: String, name: String) {
        val store = stores.getOrPut("reader:$reader") { AnnotationStore() }
        synchronized(store) {
            store.folders[uuid] = buildJsonObject { put("uuid", uuid); put("name", title) }
            store.shares[uuid] = name
        }
    }

    /** The share of a folder: owner store and folder uuid, found by share name. */
    private fun shared(name: String): Pair<AnnotationStore, String>? = stores.values.firstNotNullOfOrNull { s ->
        synchronized(s) { s.shares.entries.firstOrNull { it.value == name }?.let { s to it.key } }
    }

    private fun sharedFolder(uuid: String): Pair<AnnotationStore, JsonObject>? = stores.values.firstNotNullOfOrNull { s ->
        synchronized(s) { s.folders[uuid]?.takeIf { uuid in s.shares }?.let { s to it } }
    }

    /** Applies the changes of a sync body and answers with the server's state. */
    private fun sync(store: AnnotationStore, body: JsonObject, files: List<ByteArray>): Answer = synchronized(store) {
        val before = store.version
        // changed() sets the version from the value read at the start, so one sync raises
        // annotationsVersion by at most one however many items it touches, for example 4 becomes
        // 5.
        fun changed() { store.version = before + 1 }
        body.list("deletedGroups").forEach { uuid ->
            val id = uuid.jsonPrimitive.content
            if (store.folders.remove(id) != null) changed()
            store.shares.remove(id)
        }
        (body.list("newGroups") + body.list("modifiedGroups")).forEach { e ->
            val folder = e.jsonObject
            store.folders[folder.uuid()] = folder
            store.folderVersions[folder.uuid()] = (store.folderVersions[folder.uuid()] ?: 0) + 1
            changed()
        }
        body.list("deletedAnnotations").forEach { uuid ->
            val id = uuid.jsonPrimitive.content
            if (store.annotations.remove(id) != null) changed()
            store.places.values.removeIf { it.str("annotationId") == id }
            store.contents.values.removeIf { it.str("annotationId") == id }
        }
        (body.list("newAnnotations") + body.list("modifiedAnnotations")).forEach { e ->
            val a = e.jsonObject
            store.annotations[a.uuid()] = buildJsonObject {
                put("uuid", a.uuid())
                a["color"]?.let { put("color", it) }
                a["type"]?.let { put("type", it) }
                put("time", a.str("updateTime") ?: now())
                put("groups", a["groups"] ?: JsonArray(emptyList()))
            }
            changed()
        }
        body.list("deletedPlaces").forEach { if (store.places.remove(it.jsonPrimitive.content) != null) changed() }
        (body.list("newPlaces") + body.list("modifiedPlaces")).forEach { e ->
            val p = e.jsonObject
            val old = store.places[p.uuid()] ?: JsonObject(emptyMap())
            store.places[p.uuid()] = old.with(
                *p.filterKeys { it != "updateTime" }.map { it.key to it.value }.toTypedArray(),
                "updatetime" to JsonPrimitive(p.str("updateTime") ?: now()),
            )
            changed()
        }
        body.list("deletedContents").forEach { uuid ->
            val id = uuid.jsonPrimitive.content
            if (store.contents.remove(id) != null) changed()
            store.files.remove(id)
        }
        (body.list("newContents") + body.list("modifiedContents")).forEach { e ->
            val c = e.jsonObject
            val old = store.contents[c.uuid()] ?: JsonObject(emptyMap())
            store.contents[c.uuid()] = old.with(
                *c.filterKeys { it != "updateTime" && it != "attachmentIndex" }.map { it.key to it.value }.toTypedArray(),
                "updatetime" to JsonPrimitive(c.str("updateTime") ?: now()),
            )
            val index = (c["attachmentIndex"] as? JsonPrimitive)?.longOrNull?.toInt() ?: -1
            if (index >= 0) store.files[c.uuid()] = files.getOrNull(index)
                ?: throw ApiFailure(400, "bad.request", "attachment $index is missing")
            changed()
        }
        val versionIds = body.list("versionIds").mapNotNull { (it as? JsonPrimitive)?.longOrNull }.toSet()
        fun info(uuid: String, time: String?) = buildJsonObject { put("time", time ?: now()); put("uuid", uuid) }
        Answer.element(buildJsonObject {
            put("annotationsVersion", store.version)
            put("groups", buildJsonArray {
                (store.folders.keys + store.subscriptions).forEach { uuid ->
                    add(buildJsonObject { put("uuid", uuid); put("version", store.folderVersions[uuid] ?: 1) })
                }
            })
            // When versionIds is given, the answer keeps only the places on those versions, plus
            // the annotations and contents linked to them through annotationId; an empty list
            // returns everything.
            val places = store.places.values.filter { versionIds.isEmpty() || (it["versionId"] as? JsonPrimitive)?.longOrNull in versionIds }
            val annotationIds = places.mapNotNull { it.str("annotationId") }.toSet()
            put("annotations", JsonArray(store.annotations.values.filter { versionIds.isEmpty() || it.uuid() in annotationIds }
                .map { info(it.uuid(), it.str("time")) }))
            put("places", JsonArray(places.map { info(it.uuid(), it.str("updatetime")) }))
            put("contents", JsonArray(store.contents.values.filter { versionIds.isEmpty() || it.str("annotationId") in annotationIds }
                .map { info(it.uuid(), it.str("updatetime")) }))
        })
    }

    private fun batch(call: Call, pick: (AnnotationStore) -> Map<String, JsonObject>): Answer {
        val store = store(call)
        val wanted = uuids(call)
        return Answer.element(JsonArray(synchronized(store) { wanted.mapNotNull { pick(store)[it] } }))
    }

    private fun folderDto(store: AnnotationStore, uuid: String, folder: JsonObject, master: Boolean) = buildJsonObject {
        put("uuid", uuid)
        put("name", folder.str("name") ?: "")
        folder["description"]?.let { put("description", it) }
        put("master", master)
        put("version", store.folderVersions[uuid] ?: 1)
        put("shared", uuid in store.shares)
        put("shareName", store.shares[uuid])
    }

    /** The link another reader opens to subscribe: the app's invitation link (`?agsu=<folder uuid>`). */
    private fun shareResult(uuid: String, name: String) = buildJsonObject {
        put("shareLink", "${server.root}?agsu=$uuid")
        put("shareName", name)
    }

    val routes = listOf(
        Route("POST", "mobile/api/v1/annotations") { call -> sync(store(call), call.jsonBody(), emptyList()) },
        Route("POST", "mobile/api/v1/annotations/sync") { call ->
            val store = store(call)
            val parts = Multipart.parse(call.header("Content-Type"), call.body)
            val body = parts.firstOrNull { it.first == "body" }?.second
                ?: throw ApiFailure(400, "bad.request", "the sync has no body part")
            sync(store, Call.JSON.parseToJsonElement(body.decodeToString()).jsonObject, parts.filter { it.first != "body" }.map { it.second })
        },
        Route("GET", "mobile/api/v1/annotations/batch") { call -> batch(call) { it.annotations } },
        Route("GET", "mobile/api/v1/annotations/places") { call -> batch(call) { it.places } },
        Route("GET", "mobile/api/v1/annotations/attachments") { call -> batch(call) { it.contents } },
        Route("GET", "mobile/api/v1/annotations/attachments/*/content") { call ->
            val store = store(call)
            Answer.bytes(synchronized(store) { store.files[call.params[0]] } ?: throw ContentServer.notFound("attachment"))
        },
        Route("GET", "mobile/api/v1/annotations/folders") { call ->
            val store = store(call)
            Answer.element(JsonArray(uuids(call).mapNotNull { uuid ->
                synchronized(store) { store.folders[uuid]?.let { folderDto(store, uuid, it, true) } }
                    ?: sharedFolder(uuid)?.takeIf { uuid in store.subscriptions }?.let { (owner, f) -> synchronized(owner) { folderDto(owner, uuid, f, false) } }
            }))
        },
        Route("POST", "mobile/api/v1/annotations/folders/*/share") { call ->
            val store = store(call)
            val name = call.string(call.jsonBody(), "shareName")?.trim().orEmpty()
            if (name.isEmpty()) throw ApiFailure(400, "bad.request", "shareName is empty")
            val uuid = call.params[0]
            shared(name)?.takeIf { it.second != uuid }?.let { throw ApiFailure(409, "share.name.taken", "the share name $name is taken") }
            synchronized(store) {
                store.folders[uuid] ?: throw ContentServer.notFound("folder")
                store.shares[uuid] = name
            }
            Answer.element(shareResult(uuid, name))
        },
        Route("GET", "mobile/api/v1/annotations/folders/*/share") { call ->
            val store = store(call)
            val name = synchronized(store) { store.shares[call.params[0]] } ?: throw ContentServer.notFound("share")
            Answer.element(shareResult(call.params[0], name))
        },
        Route("DELETE", "mobile/api/v1/annotations/folders/*/share") { call ->
            val store = store(call)
            synchronized(store) { store.shares.remove(call.params[0]) } ?: throw ContentServer.notFound("share")
            Answer.ok()
        },
        Route("GET", "mobile/api/v1/annotations/subscriptions/info") { call ->
            store(call)
            val name = call.query["name"].orEmpty()
            // by the share name a reader passed on, or by the shared folder's uuid (the app's invitation links)
            val (owner, uuid) = shared(name) ?: sharedFolder(name)?.let { it.first to name } ?: throw ContentServer.notFound("share")
            Answer.element(buildJsonObject {
                put("groupName", synchronized(owner) { owner.folders[uuid]?.str("name") ?: "" })
                put("shareName", synchronized(owner) { owner.shares[uuid] })
            })
        },
        Route("PUT", "mobile/api/v1/annotations/subscriptions/*") { call ->
            val store = store(call)
            val uuid = call.params[0]
            sharedFolder(uuid) ?: throw ContentServer.notFound("share")
            synchronized(store) { store.subscriptions += uuid; store.version++ }
            Answer.ok()
        },
        Route("DELETE", "mobile/api/v1/annotations/subscriptions/*") { call ->
            val store = store(call)
            if (!synchronized(store) { store.subscriptions.remove(call.params[0]) }) throw ContentServer.notFound("subscription")
            Answer.ok()
        },
        // Copies the places on the base version to the target versions, under new uuids
        Route("POST", "mobile/api/v1/annotations/transfer") { call ->
            val store = store(call)
            val body = call.jsonBody()
            val base = (body["baseVersion"] as? JsonPrimitive)?.longOrNull ?: throw ApiFailure(400, "bad.request", "baseVersion is missing")
            val targets = body.list("targetVersions").mapNotNull { (it as? JsonPrimitive)?.longOrNull }
            (targets + base).forEach { SampleContent.version(it) ?: throw ContentServer.notFound("version") }
            synchronized(store) {
                val copies = store.places.values.filter { (it["versionId"] as? JsonPrimitive)?.longOrNull == base }.flatMap { place ->
                    targets.map { target ->
                        val uuid = UUID.randomUUID().toString()
                        uuid to place.with("uuid" to JsonPrimitive(uuid), "versionId" to JsonPrimitive(target), "updatetime" to JsonPrimitive(now()))
                    }
                }
                store.places.putAll(copies)
                if (copies.isNotEmpty()) store.version++
            }
            Answer.ok()
        },
        // The export goes out by mail in the real service; here it is recorded
        Route("POST", "mobile/api/v1/annotations/export") { call ->
            val store = store(call)
            val email = call.string(call.jsonBody(), "email").orEmpty()
            if (!email.contains('@')) throw ApiFailure(400, "bad.request", "no e-mail address")
            synchronized(store) { store.exports += email }
            Answer.ok()
        },
    )

    companion object {
        /** The app's date format for annotation times (serializers.DateSerializer). */
        private val FORMAT = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        }
    }
}

/** Reads a multipart/form-data body into (part name, bytes) pairs. */
object Multipart {
    fun parse(contentType: String?, body: ByteArray): List<Pair<String, ByteArray>> {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: throw ApiFailure(400, "bad.request", "not a multipart body")
        // ISO-8859-1 maps each byte to one char, so indices are byte offsets
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
            val headerEnd = part.indexOf("\r\n\r\n")
            val headers = part.substring(0, headerEnd)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
            name to part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }
}
