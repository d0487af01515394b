// The API server replacement's recharge and payment routes: transfer orders with receipts, rates, pay methods,
// game orders and their pay page.
package com.example.qiwan.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Payments never settle here on their own. A game order is stored with paid false, and stays so
 * until something outside the routes sets its paid field, and a transfer order keeps status 0.
 * Both live only in the in-memory state.
 */
fun ApiServer.chargeRoutes() {
    val seed = JsonParser.parseString(ApiServer::class.java.getResource("seed-charge.json")!!.readText()).asJsonObject
    val types = seed.getAsJsonObject("payMain").getAsJsonObject("info").getAsJsonArray("accountTypeList").map { it.asJsonObject }
    val transfers = JsonObject().also { state.add("transfers", it) }
    val orders = JsonObject().also { state.add("orders", it) }
    fun mine(uid: String) = transfers.getAsJsonArray(uid) ?: JsonArray().also { transfers.add(uid, it) }
    fun dec(s: String?) = s?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw ApiServer.ApiError(422, "bad amount")
    fun method(type: String) = seed.getAsJsonArray("payments").map { it.asJsonObject }
        .firstOrNull { it["payTypeName"].asString == type } ?: throw ApiServer.ApiError(422, "unknown pay type")
    /** A game order of the caller (the same again for its game order and pay type): stored unpaid; a provider (a test) may mark it paid. */
    fun order(call: ApiServer.ApiCall, type: String): JsonObject {
        val uid = user(call)["userid"].asString
        listOf("pay_id", "order", "money").forEach { call.need(it) }
        orders.entrySet().map { it.value.asJsonObject }.firstOrNull { o ->
            listOf(uid, call.fields["order"], type) == listOf("uid", "order", "pay_type").map { o[it].asString }
        }?.let { return it }
        val no = "P" + (10001 + orders.size())
        return JsonObject().apply {
            call.fields.forEach { (k, v) -> if (k in PAY_FIELDS) addProperty(k, v) }
            addProperty("uid", uid)
            addProperty("pay_type", type)
            addProperty("order_no", no)
            addProperty("paid", false)
        }.also { orders.add(no, it) }
    }
    fun pageUrl(call: ApiServer.ApiCall, no: String) = (routes["/api"]!!(call) as Map<*, *>)["url"].toString() + "/conversion?order_no=$no"

    routes["/payMain"] = { user(it); seed["payMain"] }
    routes["/payRate"] = { call ->
        user(call)
        val rate = seed.getAsJsonObject("rates")[call.need("currency")]?.asBigDecimal ?: throw ApiServer.ApiError(422, "unknown currency")
        mapOf("info" to mapOf("usdMoney" to (dec(call.fields["money"]) * rate).setScale(2, RoundingMode.HALF_UP).toPlainString(), "currencyUsd" to "USD"))
    }
    routes["/payAddNew"] = { call ->
        val uid = user(call)["userid"].asString
        val type = types.firstOrNull { it["transfer_id"].asString == call.fields["transfer_id"] } ?: throw ApiServer.ApiError(422, "unknown account")
        val goods = type.getAsJsonArray("moneyList").associateBy { it.asJsonObject["id"].asString }
        val pics = call.need("pic").split(",")
        if (pics.any { it !in uploads }) throw ApiServer.ApiError(422, "unknown receipt")
        val cus = call.fields["money"].orEmpty()
        val total = if (cus.isNotEmpty()) {
            if (goods[call.fields["pay_id"]]?.asJsonObject?.get("isCus")?.asBoolean != true) throw ApiServer.ApiError(422, "bad pay_id")
            dec(cus)
        } else call.need("pay_id").split(",").map { it.split(":") }.sumOf { (id, n) ->
            val good = goods[id]?.asJsonObject?.takeIf { it["isCus"] == null } ?: throw ApiServer.ApiError(422, "bad pay_id")
            good["money"].asBigDecimal * dec(n)
        }
        val no = "T" + (10001 + transfers.entrySet().sumOf { it.value.asJsonArray.size() })
        mine(uid).add(JsonObject().apply {
            addProperty("order_no", no)
            addProperty("create_time", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
            addProperty("type_name", type["name"].asString)
            addProperty("money", total.toPlainString() + " " + type["currency"].asString)
            addProperty("status", 0)
            addProperty("pay_id", call.fields["pay_id"])
            addProperty("pic", pics.joinToString(","))
        })
        null
    }
    routes["/transferPayList"] = { call ->
        val page = call.fields["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val list = mine(user(call)["userid"].asString).reversed()
        mapOf("list" to list.drop((page - 1) * PAGE).take(PAGE), "submitName" to seed["submitName"].asString)
    }
    routes["/payments"] = { call ->
        user(call)
        dec(call.fields["money"])
        mapOf("list" to seed.getAsJsonArray("payments").map { m -> m.asJsonObject.entrySet().filter { it.key != "mode" }.associate { it.key to it.value } })
    }
    routes["/pay"] = { call ->
        val type = call.need("pay_type")
        val mode = method(type)["mode"].asString
        val no = order(call, type)["order_no"].asString
        mapOf("mode" to mode, "url" to if (mode == "webview" || mode == "browser") pageUrl(call, no) else "")
    }
    // The pay page: a custom order (the signed order fields) is stored, an order number shows its order; its links
    // end the page with the order's paid state or close it.
    pages.add("/conversion")
    routes["/conversion"] = { call ->
        val o = call.fields["order_no"]?.let { orders.getAsJsonObject(it) } ?: order(call, "custom")
        val url = pageUrl(call, o["order_no"].asString)
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
        "<html><body><h3>${esc(o["info"]?.asString.orEmpty())}</h3><p>${esc(o["money"].asString)}</p>" +
            "<a href=\"${esc("$url&PayWebViewResult=${o["paid"].asBoolean}")}\">Done</a> " +
            "<a href=\"${esc("$url&PayWebViewBack=true")}\">Close</a></body></html>"
    }
}

private const val PAGE = 10
private val PAY_FIELDS = setOf("pay_id", "order", "money", "level", "role_name", "role_id", "info", "ext", "server")
