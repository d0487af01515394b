// Stands in for the API server's menu routes: gifts with a code per user, banners, the user center, account binding
// (third-party ids, phone by the SMS code of the login routes), password change, system messages.
package com.example.qiwan.server

import com.example.qiwan.server.ApiServer.ApiError
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/**
 * Gift codes are made up here on a user's first request for a gift: G, the gift id, a dash, then
 * eight random characters. The code is kept under giftCodes for that user and given again on later
 * requests, so no gift ever runs out.
 */
fun ApiServer.menuRoutes() {
    val seed = JsonParser.parseString(ApiServer::class.java.getResource("seed-menu.json")!!.readText()).asJsonObject
    for ((k, v) in seed.entrySet()) state.add(k, v)
    state.add("giftCodes", JsonObject())
    fun rows(key: String) = state.getAsJsonArray(key).map { it.asJsonObject }
    fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    routes["/package"] = { call ->
        val a = user(call)
        mapOf("gift" to rows("gifts").map { g -> mapOf("id" to g.str("id"), "name" to g.str("name"), "info" to g.str("info")) },
            "user" to mapOf("yz" to (a["yz"]?.asInt ?: 0), "vip" to (a["vip"]?.asInt ?: 0)))
    }
    routes["/packageGameBanner"] = { user(it); mapOf("list" to state["banners"]) }
    routes["/gift"] = { call ->
        val uid = user(call).str("userid")
        val g = rows("gifts").firstOrNull { it.str("id") == call.need("id") } ?: throw ApiError(404, "No such gift")
        val codes = state.getAsJsonObject("giftCodes").let { it.getAsJsonObject(uid) ?: JsonObject().also { o -> it.add(uid, o) } }
        if (!codes.has(g.str("id"))) codes.addProperty(g.str("id"), "G${g.str("id")}-" + UUID.randomUUID().toString().take(8).uppercase())
        mapOf("content" to g.str("content"), "explain" to g.str("explain"), "code" to codes.str(g.str("id")))
    }
    routes["/userMainCenter"] = { call ->
        val a = user(call)
        mapOf("avatar" to "", "nick" to a.str("user"), "userid" to a.str("userid"), "list" to rows("profileRows").map {
            mapOf("id" to it.str("id"), "name" to it.str("name"), "images" to "",
                "description" to when (it.str("id")) { "1" -> a.str("user"); "3" -> a.str("mobile"); else -> "" })
        })
    }
    // isLogin "1": the row offers binding (not bound yet); a tap then sends type "bind", else "unbind".
    routes["/accountList"] = { call ->
        val a = user(call)
        mapOf("questionList" to state["bindQuestions"], "list" to rows("bindTypes").map {
            val bound = if (it.str("id") == "4") a.has("mobile") else a.getAsJsonObject("third")?.has(it.str("name").lowercase()) == true
            mapOf("id" to it.str("id"), "name" to it.str("name"), "isLogin" to if (bound) "0" else "1", "logIn" to "", "noLogin" to "")
        })
    }
    routes["/accountThird"] = { call ->
        val a = user(call)
        val type = call.need("login_type")
        val id = call.need("openid_login_type")
        val third = a.getAsJsonObject("third") ?: JsonObject().also { a.add("third", it) }
        if (call.need("type") == "bind") {
            if (accounts.values.any { it !== a && it.getAsJsonObject("third")?.get(type)?.asString == id })
                throw ApiError(409, "This $type account is bound to another account")
            third.addProperty(type, id)
        } else {
            if (third.str(type) != id) throw ApiError(422, "This $type account is not the bound one")
            third.remove(type)
        }
        null
    }
    // /sms is the login routes' (its code kept in state "sms"); a bind keeps the phone's area for /bind.
    val sms = routes["/sms"]!!
    val areas = HashMap<String, String>()
    routes["/sms"] = { call ->
        if (call.fields["type"] == "bind") areas[call.need("user")] = call.fields["sms_area"].orEmpty().trimStart('+')
        sms(call)
    }
    routes["/bind"] = { call ->
        val a = user(call)
        val phone = call.need("user")
        val sent = state.getAsJsonObject("sms")
        if (sent.str(phone) != call.need("code")) throw ApiError(422, "Wrong verification code")
        if (accounts.values.any { it !== a && it.str("mobile") == phone }) throw ApiError(409, "This phone number is bound to another account")
        sent.remove(phone)
        a.addProperty("mobile", phone)
        a.addProperty("area", areas.remove(phone).orEmpty())
        null
    }
    routes["/editPwdInfo"] = { call ->
        val a = user(call)
        mapOf("info" to mapOf("nick" to a.str("user"), "issetPwd" to if (a.has("password")) "1" else "0"))
    }
    routes["/editPwd"] = { call ->
        val a = user(call)
        val pass = call.need("new_pass")
        if (a.has("password") && a.str("password") != call.fields["old_pass"]) throw ApiError(422, "The current password is wrong")
        if (call.fields["q_pass"] != pass) throw ApiError(422, "The two passwords do not match")
        a.addProperty("password", pass)
        a.addProperty("token", UUID.randomUUID().toString().replace("-", ""))
        null
    }
    // Ten a page, newest first; the messages listed count as read (see /menuRed).
    routes["/systemMessageList"] = { call ->
        val uid = user(call).str("userid")
        val page = call.fields["page"]?.toIntOrNull() ?: 1
        val list = rows("messages").reversed().drop((page - 1) * 10).take(10)
        readMessages.getOrPut(uid) { HashSet() }.addAll(list.map { it.str("id") })
        mapOf("list" to list.map { mapOf("title" to it.str("title"), "content" to it.str("content"), "date" to it.str("date"), "avatarImages" to "") })
    }
}
