// Stand-in backend's in-memory stores: users (profiles, credentials, settings, SMS codes), generic per-user
// dated records (health, social, remind, devices, ... each one named table) and uploaded files.
package com.fenrarex.jjyl.server

import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

class User(val userId: String, var phone: String, var password: String?, val profile: MutableMap<String, Any?>) {
    var deleted = false
    /** Per-user settings document: home modules, switches, weight baseline, ... */
    val settings = HashMap<String, Any?>()

    /** The PersonalInfoEntity shape: userId, phone, userName, headImage?, urgentPhone, cardId?, ... */
    fun info(): Map<String, Any?> = profile + mapOf("userId" to userId, "phone" to phone)
}

class Users {
    val all = LinkedHashMap<String, User>()
    val smsCodes = HashMap<String, String>()
    private val smsSentAt = HashMap<String, Long>()

    fun add(m: MutableMap<String, Any?>): User {
        val u = User(m.remove("userId") as String, m.remove("phone") as String, m.remove("password") as String?, m)
        all[u.userId] = u
        return u
    }

    /** Deleted accounts included, so callers can refuse them. */
    fun byPhone(phone: String) = all.values.firstOrNull { it.phone == phone }

    /** An active user, or a failure answer. */
    fun need(userId: String?) = all[userId]?.takeUnless { it.deleted } ?: fail("用户不存在")

    fun register(phone: String): User {
        checkPhone(phone)
        val id = generateSequence(10001 + all.size) { it + 1 }.map { it.toString() }.first { it !in all }
        StubServer.log("registered $phone as $id")
        return add(mutableMapOf("userId" to id, "phone" to phone, "userName" to "用户" + phone.takeLast(4), "urgentPhone" to ""))
    }

    fun sendCode(phone: String): String {
        checkPhone(phone)
        val code = "%06d".format(Random.nextInt(1_000_000))
        smsCodes[phone] = code
        smsSentAt[phone] = System.currentTimeMillis()
        StubServer.log("SMS code for $phone: $code")
        return code
    }

    /** Checks and uses up the code last sent to phone (valid 5 minutes). */
    fun checkCode(phone: String, code: String?) {
        if (code.isNullOrBlank() || smsCodes[phone] != code) fail("验证码错误")
        if (System.currentTimeMillis() - smsSentAt[phone]!! > 5 * 60_000) fail("验证码已过期")
        smsCodes.remove(phone)
    }

    fun checkPhone(phone: String) {
        if (!phone.matches(Regex("1\\d{10}"))) fail("请输入正确手机号")
    }
}

private val ids = AtomicLong(1)

/** One dated record of some kind for a user; `data` holds the fields the app sends/reads. */
class Rec(val id: Long, val userId: String, val kind: String, var time: String, val data: MutableMap<String, Any?>) {
    val date get() = time.take(10)
    operator fun get(key: String) = data[key]
}

/** A generic table of per-user dated records (ids unique across all tables). */
class Records {
    val all = ArrayList<Rec>()

    fun add(userId: String, kind: String, data: MutableMap<String, Any?> = HashMap(), time: String = now()) =
        Rec(ids.getAndIncrement(), userId, kind, time, data).also { all += it }

    /** A user's records of one kind, oldest first. */
    fun of(userId: String, kind: String) = all.filter { it.userId == userId && it.kind == kind }.sortedBy { it.time }
    fun byId(id: Long?) = all.firstOrNull { it.id == id }
    fun remove(id: Long?) = all.removeIf { it.id == id }
}

class Files {
    private val blobs = HashMap<String, Raw>()

    /** Keeps the bytes and returns the URL that serves them back (through the proxy, like the app's hosts). */
    fun put(bytes: ByteArray, contentType: String, id: String = ids.getAndIncrement().toString()): String {
        blobs[id] = Raw(bytes, contentType)
        return "http://main.example/files/$id"
    }

    fun put(part: Part) = put(part.bytes, part.contentType ?: "application/octet-stream",
        ids.getAndIncrement().toString() + part.fileName.orEmpty().substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" })

    operator fun get(id: String) = blobs[id]
}
