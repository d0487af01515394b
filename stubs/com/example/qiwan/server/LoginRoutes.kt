// Stands in for the API server's login and account routes: accounts with passwords, SMS codes (kept in state "sms",
// phone -> code, where a test reads them), password reset, token, third-party logins, the contact list, the agreement pages.
package com.example.qiwan.server

import com.example.qiwan.server.ApiServer.ApiError
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/**
 * SMS codes are not sent. /sms prints the code and stores it in state "sms", phone to code, where
 * a test can read it.
 */
fun ApiServer.loginRoutes() {
    state.add("sms", JsonObject())
    val seed = JsonParser.parseString(ApiServer::class.java.getResource("seed-login.json")!!.readText()).asJsonObject
    state.add("contact", seed["contact"])
    for ((path, html) in seed.getAsJsonObject("pages").entrySet()) {
        pages.add(path)
        routes[path] = { html.asString }
    }
    val sms = state.getAsJsonObject("sms")
    fun find(key: String, v: String) = accounts.values.firstOrNull { it[key]?.asString == v }
    fun create(user: String) = JsonObject().apply {
        val uid = (10001 + accounts.size).toString()
        addProperty("userid", uid)
        addProperty("user", user)
        addProperty("token", UUID.randomUUID().toString().replace("-", ""))
        accounts[uid] = this
    }
    fun checkCode(call: ApiServer.ApiCall): String {
        val phone = call.need("user")
        if (sms[phone]?.asString != call.need("code")) throw ApiError(422, "Wrong verification code")
        sms.remove(phone)
        return phone
    }
    routes["/register"] = { call ->
        val user = call.need("user")
        val pass = call.need("pass")
        if (call.fields["verify"] != pass) throw ApiError(422, "The two passwords do not match")
        if (find("user", user) != null) throw ApiError(409, "This account name is taken")
        answer(create(user).apply { addProperty("password", pass) })
    }
    routes["/login"] = { call ->
        answer(find("user", call.need("user"))?.takeIf { it["password"]?.asString == call.need("pass") }
            ?: throw ApiError(401, "Wrong account or password"))
    }
    routes["/sms"] = { call ->
        val phone = call.need("user")
        if (call.need("type") == "reset" && find("mobile", phone) == null) throw ApiError(404, "No account uses this phone number")
        val code = (100000..999999).random().toString()
        sms.addProperty(phone, code)
        println("SMS to ${call.fields["sms_area"]} $phone: $code")
        mapOf("time" to 60)
    }
    routes["/mobile"] = { call ->
        val phone = checkCode(call)
        answer(find("mobile", phone) ?: create(phone).apply {
            addProperty("mobile", phone)
            addProperty("area", call.fields["sms_area"].orEmpty().trimStart('+'))
        })
    }
    routes["/resets"] = { call ->
        val phone = checkCode(call)
        (find("mobile", phone) ?: throw ApiError(404, "No account uses this phone number")).addProperty("password", call.need("pass"))
        null
    }
    routes["/token"] = { answer(user(it)) }
    routes["/loginthird"] = { call ->
        val type = call.need("login_type")
        val id = call.need("openid_login_type")
        answer(accounts.values.firstOrNull { it.getAsJsonObject("third")?.get(type)?.asString == id }
            ?: create(call.fields["nickname"]?.takeIf { it.isNotEmpty() && find("user", it) == null } ?: "$type-$id").apply {
                add("third", JsonObject().apply { addProperty(type, id) })
            })
    }
    routes["/apiNew"] = { state["contact"] }
}
