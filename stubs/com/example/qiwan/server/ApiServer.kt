// Stands in for the SDK's API server, which can't be had: the same protocol (three randomly named form fields,
// signed, `d` encrypted) on 127.0.0.1 at the port of the app's settings; answers come from its state.
package com.example.qiwan.server

import android.content.Context
import android.util.Base64
import com.example.qi.wan.game.qiwan_base.uitl.ApiCrypter
import com.example.qi.wan.game.qiwan_base.uitl.AppInfo
import com.example.qi.wan.game.qiwan_base.uitl.MD5Util
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.TreeMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class ApiServer(ctx: Context, private val dataDir: File) {
    /** A decoded request: its path (action), the fields of `d`, and the uploaded file if any. */
    class ApiCall(val path: String, val fields: Map<String, String>, val upload: Upload?) {
        fun need(key: String) = fields[key]?.takeIf { it.isNotEmpty() } ?: throw ApiError(422, "$key is required")
    }
    class Upload(val name: String, val bytes: ByteArray)
    /** Thrown by a handler: answered as the envelope with this code. */
    class ApiError(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val gameId = AppInfo.gameId(ctx)
    private val gameKey = AppInfo.gameKey(ctx)
    val baseUrl = ApiCrypter.decrypt(AppInfo.baseUrlCrypt(ctx), MD5Util.toMd5(gameId).reversed(),
        MD5Util.toMd5(gameKey).reversed().substring(12, 28))
    private val prefix = "/v1"
    /** Seed data, then everything the handlers store. */
    val state: JsonObject = JsonParser.parseString(ApiServer::class.java.getResource("seed.json")!!.readText()).asJsonObject
    val crashes = ArrayList<String>()
    /** uid -> account (userid, user, token). */
    val accounts = LinkedHashMap<String, JsonObject>()
    val uploads = ArrayList<String>()
    /** uid -> ids of the seed's system messages that user has read. */
    val readMessages = HashMap<String, MutableSet<String>>()
    /** path -> handler; a handler returns the envelope's data (null: none) or throws ApiError. */
    val routes = HashMap<String, (ApiCall) -> Any?>()
    /** Routes also served as web pages (GET, the handler's text as HTML; the query may be unsigned). */
    val pages = HashSet<String>()
    private var server: HttpServer? = null

    init {
        routes["/api"] = { mapOf("url" to baseUrl.trimEnd('/') + prefix, "protocol" to state["protocol"].asString) }
        routes["/config"] = { state["config"] }
        routes["/menuRed"] = { call ->
            val read = readMessages[call.fields["uid"].orEmpty()].orEmpty()
            mapOf("msg" to (state.getAsJsonArray("messages") ?: JsonArray()).count { it.asJsonObject["id"].asString !in read })
        }
        routes["/error"] = { crashes.add(it.need("error")); null }
        routes["/imagesUpload"] = ::upload
        routes["/tourist"] = {
            val uid = (10001 + accounts.size).toString()
            JsonObject().apply {
                addProperty("userid", uid)
                addProperty("user", "guest$uid")
                addProperty("token", java.util.UUID.randomUUID().toString().replace("-", ""))
            }.also { accounts[uid] = it }.let(::answer)
        }
        routes["/role"] = { call ->
            val roles = user(call).getAsJsonObject("roles") ?: JsonObject().also { user(call).add("roles", it) }
            roles.add(call.need("gid"), JsonObject().apply {
                for (k in listOf("name", "server", "level", "gid", "area", "state")) addProperty(k, call.fields[k].orEmpty())
            })
            null
        }
        loginRoutes()
        menuRoutes()
        chargeRoutes()
        serviceRoutes()
    }

    /** What a login answers: the account without its password, with the app's update fields (version, force, download, edition). */
    fun answer(account: JsonObject) = account.deepCopy().apply {
        remove("password")
        state.getAsJsonObject("update")?.entrySet()?.forEach { (k, v) -> add(k, v) }
    }

    /** The account whose uid and token the call carries; else the code the SDK reads as an expired token. */
    fun user(call: ApiCall): JsonObject =
        accounts[call.fields["uid"].orEmpty()]?.takeIf { it["token"]?.asString == call.fields["token"] }
            ?: throw ApiError(400, "token expired")

    private fun upload(call: ApiCall): Any {
        val up = call.upload ?: throw ApiError(422, "file is required")
        val id = (uploads.size + 1).toString()
        val name = "uploads/$id-" + up.name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        File(dataDir, name).apply { parentFile?.mkdirs() }.writeBytes(up.bytes)
        uploads.add(name)
        return mapOf("info" to mapOf("file_id" to id, "file_name" to name))
    }

    fun start(): ApiServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(baseUrl).port), 0).apply {
            createContext("/") { ex -> ex.use { handle(it) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.let { if (it.startsWith("$prefix/")) it.removePrefix(prefix) else it }
        val route = routes[path]
        if (route == null || ex.requestMethod != "POST" && path !in pages) return ex.sendResponseHeaders(404, -1)
        val answer = try {
            if (ex.requestMethod == "GET") synchronized(this) { route(decode(path, ex)) }.toString()
            else envelope(200, "ok", synchronized(this) { route(decode(path, ex)) })
        } catch (e: ApiError) {
            envelope(e.code, e.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            return ex.sendResponseHeaders(500, -1)
        }
        val bytes = answer.toByteArray()
        ex.responseHeaders.add("Content-Type", if (ex.requestMethod == "GET") "text/html; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun envelope(code: Int, message: String?, data: Any?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        if (data != null) add("data", gson.toJsonTree(data))
        addProperty("extend", "")
        addProperty("success", code == 200)
    }.toString()

    /** Reads the form or multipart fields, finds g/s/d by their hidden tags, decrypts `d` and checks the signature. */
    private fun decode(path: String, ex: HttpExchange): ApiCall {
        val raw = HashMap<String, String>()
        var upload: Upload? = null
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        try {
            if (type.startsWith("multipart/")) {
                MultipartReader(ex.requestBody.source().buffer(), type.toMediaType().parameter("boundary")!!).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val cd = part.headers["Content-Disposition"].orEmpty()
                        val name = Regex(";\\s*name=\"([^\"]*)\"").find(cd)?.groupValues?.get(1) ?: continue
                        val file = Regex("filename=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                        if (file != null) upload = Upload(file, part.body.readByteArray()) else raw[name] = part.body.readUtf8()
                    }
                }
            } else {
                val form = if (ex.requestMethod == "GET") ex.requestURI.rawQuery.orEmpty() else ex.requestBody.readBytes().decodeToString()
                for (pair in form.split('&').filter { it.isNotEmpty() }) {
                    val kv = pair.split('=', limit = 2)
                    raw[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
                }
            }
            // Field name: gameId + R + i, where the tag is R[len(R) - 1 - i].
            val tagged = raw.filterKeys { it.startsWith(gameId) && it.length > gameId.length + 1 }.entries.associate { (k, v) ->
                val r = k.substring(gameId.length, k.length - 1)
                r[r.length - 1 - k.last().digitToInt()].toString() to v
            }
            if (tagged.isEmpty() && path in pages && ex.requestMethod == "GET") return ApiCall(path, raw, null)
            if (tagged["g"] != gameId) throw ApiError(403, "unknown game")
            val json = ApiCrypter.decrypt(tagged["d"]!!, MD5Util.toMd5(gameKey), MD5Util.toMd5(gameId).substring(8, 24))
            val fields: Map<String, String> = gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
            val signed = TreeMap(fields + mapOf("action" to path, "key" to gameKey, "game" to gameId))
            val values = if ((fields["rand"]?.toIntOrNull() ?: 0) % 2 == 0) signed.values else signed.descendingMap().values
            val sig = MD5Util.toMd5(Base64.encodeToString(values.joinToString("").toByteArray(), Base64.NO_WRAP))
            if (sig != tagged["s"]) throw ApiError(403, "bad signature")
            return ApiCall(path, fields, upload)
        } catch (e: ApiError) {
            throw e
        } catch (e: Exception) {
            throw ApiError(403, "bad request")
        }
    }
}
