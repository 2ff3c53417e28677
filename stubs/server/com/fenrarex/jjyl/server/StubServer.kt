// Stand-in for the app's own backend (the three base URLs of network/ApiService.kt: main, medical-care,
// home-service): one in-memory HTTP server on 127.0.0.1 that the JVM's HTTP proxy settings send them to.
package com.fenrarex.jjyl.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

val gson = GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()!!

class Fail(message: String, val state: Int = 1) : Exception(message)
class Envelope(val state: Int, val message: String, val data: Any?)
class Raw(val bytes: ByteArray, val contentType: String, val status: Int = 200)

fun ok(data: Any? = "操作成功", message: String = "操作成功") = Envelope(0, message, data)
fun fail(message: String, state: Int = 1): Nothing = throw Fail(message, state)
fun now(pattern: String = "yyyy-MM-dd HH:mm:ss"): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

/** One request: query string, JSON body, multipart parts; `r["x"]` looks in all three. */
class Req(val method: String, val path: String, val query: Map<String, String>, val headers: Headers,
          val json: JsonElement?, val parts: List<Part>) {
    val body: JsonObject get() = json as? JsonObject ?: JsonObject()

    operator fun get(name: String): String? = query[name]
        ?: body[name]?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        ?: parts.firstOrNull { it.name == name && it.fileName == null }?.text

    fun need(name: String): String = get(name)?.takeIf { it.isNotBlank() } ?: fail("缺少参数$name")
    fun int(name: String): Int? = get(name)?.toDoubleOrNull()?.toInt()
    fun files(name: String) = parts.filter { it.name == name && it.fileName != null }
    /** The usual page {rows, total} of list, by pageNum (from 1) and pageSize. */
    fun page(list: List<Any?>): Map<String, Any> {
        val size = int("pageSize") ?: 10
        return mapOf("rows" to list.drop(((int("pageNum") ?: 1) - 1) * size).take(size), "total" to list.size)
    }
    fun bodyMap(): MutableMap<String, Any?> = gson.fromJson<MutableMap<String, Any?>>(body, MutableMap::class.java)
}

typealias Handler = (Req) -> Any?

class StubServer {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val port get() = http.address.port
    private val routes = HashMap<String, Handler>()

    val seed: JsonObject = StubServer::class.java.getResourceAsStream("/seed.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    val users = Users()
    val files = Files()
    private val tables = HashMap<String, Records>()
    /** Named record stores (section 3 of endpoints.md): "health", "social", "remind", "devices", ... */
    fun table(name: String) = tables.getOrPut(name) { Records() }
    val health get() = table("health")
    val social get() = table("social")
    val smsCodes get() = users.smsCodes

    init {
        accountRoutes()
        contentRoutes()
        clockInRoutes()
        healthDataRoutes()
        dietRoutes()
        mineRoutes()
        deviceRoutes()
        myRelativesRoutes()
        medicationRoutes()
        locationRoutes()
        stepRoutes()
        todayModuleRoutes()
        homeRoutes()
        securityRoutes()
        familyRoutes()
        medicalRoutes()
        homeServiceRoutes()

        get("files/*") { files[it.path.removePrefix("files/")] ?: Raw("no such file".toByteArray(), "text/plain", 404) }
        loadSeed()
        http.createContext("/") { handle(it) }
    }

    fun get(path: String, h: Handler) = route("GET", path, h)
    fun post(path: String, h: Handler) = route("POST", path, h)
    fun delete(path: String, h: Handler) = route("DELETE", path, h)

    /** Path shorthands as in endpoints.md: `~/` = zuul/data/data/, `mgr/` = zuul/manager/manager/. */
    fun route(method: String, path: String, h: Handler) {
        val full = path.replaceFirst(Regex("^~/"), "zuul/data/data/").replaceFirst(Regex("^mgr/"), "zuul/manager/manager/")
        check(routes.put("$method ${norm(full)}", h) == null) { "route registered twice: $method $full" }
    }

    private fun norm(path: String) = path.replace(Regex("/+"), "/").trimStart('/')

    private fun handle(ex: HttpExchange) = try {
        val path = norm(ex.requestURI.path ?: "")
        val key = "${ex.requestMethod} $path"
        val h = routes[key] ?: routes.entries.firstOrNull { it.key.endsWith("*") && key.startsWith(it.key.dropLast(1)) }?.value
        if (h == null) {
            log("NO ROUTE: $key")
            send(ex, Raw("no route: $key".toByteArray(), "text/plain", 404))
        } else {
            val result = try { h(request(ex, path)) } catch (f: Fail) { Envelope(f.state, f.message ?: "", null) }
            if (result is Raw) send(ex, result) else {
                val env = result as? Envelope ?: ok(result)
                log("$key -> ${env.state} ${env.message}")
                send(ex, Raw(gson.toJson(env).toByteArray(), "application/json;charset=UTF-8"))
            }
        }
    } catch (e: Throwable) {
        log("ERROR on ${ex.requestMethod} ${ex.requestURI}: ${e.stackTraceToString()}")
        send(ex, Raw(e.toString().toByteArray(), "text/plain", 500))
    }

    private fun request(ex: HttpExchange, path: String): Req {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            dec(it.substringBefore('=')) to dec(it.substringAfter('=', ""))
        }
        val bytes = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val json = if (type.contains("json") && bytes.isNotEmpty()) JsonParser.parseString(String(bytes, Charsets.UTF_8)) else null
        val parts = if (type.startsWith("multipart/")) multipart(bytes, type.substringAfter("boundary=").trim('"')) else emptyList()
        return Req(ex.requestMethod, path, query, ex.requestHeaders, json, parts)
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun multipart(bytes: ByteArray, boundary: String): List<Part> =
        String(bytes, Charsets.ISO_8859_1).split("--$boundary").drop(1).dropLast(1).mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n").lines()
            val disposition = head.firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            fun attr(n: String) = Regex("""(?<![a-z])$n="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                ?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
            Part(attr("name") ?: "", attr("filename"),
                head.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }

    private fun send(ex: HttpExchange, raw: Raw) {
        ex.responseHeaders.set("Content-Type", raw.contentType)
        ex.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        ex.responseBody.use { it.write(raw.bytes) }
    }

    private fun loadSeed() {
        seed.getAsJsonObject("files")?.entrySet()?.forEach { (id, b64) ->
            files.put(Base64.getDecoder().decode(b64.asString), if (id.endsWith(".png")) "image/png" else "application/octet-stream", id)
        }
        seed.getAsJsonArray("users")?.forEach { users.add(gson.fromJson<MutableMap<String, Any?>>(it, MutableMap::class.java)) }
        seed.getAsJsonObject("records")?.entrySet()?.forEach { (name, list) ->
            list.asJsonArray.forEach {
                val m = gson.fromJson<MutableMap<String, Any?>>(it, MutableMap::class.java)
                table(name).add(m.remove("userId") as String, m.remove("kind") as String, m, (m.remove("time") as String?) ?: now())
            }
        }
    }

    fun stop() {
        http.stop(0)
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    companion object {
        fun log(line: String) = println("[server] $line")

        /** Starts a server and points the JVM's HTTP proxy at it, so main.example etc. reach it. */
        fun start(): StubServer = StubServer().also {
            it.http.start()
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port.toString())
            log("listening on 127.0.0.1:${it.port}")
        }
    }
}
