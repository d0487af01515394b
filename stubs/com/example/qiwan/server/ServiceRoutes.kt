// Customer service on the API server replacement: contact options, FAQ, work orders and their chats.
package com.example.qiwan.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date

/**
 * No agent answers here. Service messages and read receipts appear only when serviceChat is called
 * with an empty uid, or serviceRead is called, from outside these routes. Otherwise a work order
 * holds only the user's own messages, each with isRead "0".
 */
fun ApiServer.serviceRoutes() {
    JsonParser.parseString(ApiServer::class.java.getResource("seed-service.json")!!.readText()).asJsonObject
        .entrySet().forEach { (k, v) -> state.add(k, v) }
    state.add("workOrders", JsonObject())
    state.add("questionTypes", JsonObject())
    state.addProperty("serviceId", 0)
    val questions = state.getAsJsonArray("questions").map { it.asJsonObject }
    fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    fun page(call: ApiServer.ApiCall, size: Int, ls: List<JsonObject>): List<JsonObject> {
        val p = call.fields["page"]?.toIntOrNull() ?: 1
        return ls.drop((p - 1) * size).take(size)
    }
    fun pick(o: JsonObject, vararg keys: String) = JsonObject().apply { keys.forEach { add(it, o[it]) } }
    fun order(call: ApiServer.ApiCall) = serviceOrders(user(call).s("userid"))
        .firstOrNull { it.s("work_id") == call.need("work_id") } ?: throw ApiServer.ApiError(404, "no such work order")
    fun chats(o: JsonObject) = o.getAsJsonArray("chats").map { it.asJsonObject }
    fun unread(o: JsonObject) = chats(o).count { it.s("userId").isEmpty() && !it["seen"].asBoolean }
    // The service messages handed to the user count as seen.
    fun seen(ls: List<JsonObject>) = JsonObject().apply {
        add("list", JsonArray().apply { ls.forEach { c -> if (c.has("seen")) c.addProperty("seen", true); add(c) } })
    }

    routes["/serviceMainList"] = { call ->
        val uid = user(call).s("userid")
        state.getAsJsonObject("serviceMain").deepCopy().apply {
            getAsJsonArray("list").map { it.asJsonObject }.first { it.s("id") == "1" }
                .addProperty("message", serviceOrders(uid).sumOf { unread(it) }.takeIf { it > 0 }?.toString() ?: "")
        }
    }
    routes["/serviceQuestionList"] = { call ->
        user(call); mapOf("list" to page(call, 10, questions).map { pick(it, "question_id", "title", "description") })
    }
    routes["/serviceQuestionSearch"] = { call ->
        user(call)
        val q = call.need("search")
        mapOf("list" to questions.filter { it.s("title").contains(q, true) }.map { pick(it, "question_id", "title") })
    }
    routes["/serviceQuestionInfo"] = { call ->
        val uid = user(call).s("userid")
        val q = questions.firstOrNull { it.s("question_id") == call.need("question_id") }
            ?: throw ApiServer.ApiError(404, "no such question")
        val types = state.getAsJsonObject("questionTypes").getAsJsonObject(uid)?.get(q.s("question_id"))
        mapOf("info" to pick(q, "question_id", "title", "content").apply { add("types", types) })
    }
    routes["/serviceQuestionInfoOperate"] = { call ->
        val uid = user(call).s("userid")
        val id = call.need("question_id")
        val types = call.need("types").takeIf { it == "1" || it == "2" } ?: throw ApiServer.ApiError(422, "bad types")
        if (questions.none { it.s("question_id") == id }) throw ApiServer.ApiError(404, "no such question")
        val all = state.getAsJsonObject("questionTypes")
        (all.getAsJsonObject(uid) ?: JsonObject().also { all.add(uid, it) }).addProperty(id, types)
        null
    }
    routes["/serviceWorkOrderList"] = { call ->
        val size = call.fields["pagesize"]?.toIntOrNull() ?: 10
        mapOf("list" to page(call, size, serviceOrders(user(call).s("userid")).reversed()).map {
            pick(it, "work_id", "orderNum", "date", "description", "state", "stateName")
                .apply { addProperty("unread", unread(it).toString()) }
        })
    }
    routes["/serviceWorkOrderAdd"] = { call ->
        val uid = user(call).s("userid")
        val o = serviceOrder(uid, call.need("description"))
        call.fields["pic"].orEmpty().split(',').filter { it.isNotBlank() }.forEach { serviceChat(o, uid, "1", it) }
        null
    }
    routes["/serviceWorkOrderChatInfo"] = { call ->
        val o = order(call)
        mapOf("info" to pick(o, "work_id", "orderNum", "description", "date", "state", "stateName")
            .apply { add("loopTime", state["loopTime"]) })
    }
    routes["/serviceWorkOrderChatState"] = { call ->
        serviceState(order(call), call.need("state").takeIf { it == "1" || it == "2" } ?: throw ApiServer.ApiError(422, "bad state"))
        null
    }
    routes["/serviceWorkOrderChatAdd"] = { call ->
        val o = order(call)
        if (o.s("state") == "2") throw ApiServer.ApiError(409, "work order closed")
        val type = call.need("contenttype").takeIf { it in listOf("0", "1", "2") } ?: throw ApiServer.ApiError(422, "bad contenttype")
        mapOf("list" to listOf(serviceChat(o, user(call).s("userid"), type, call.need("content"))))
    }
    routes["/serviceWorkOrderChatListPre"] = { call ->
        val from = call.fields["chat_id"]?.toLongOrNull() ?: Long.MAX_VALUE
        seen(chats(order(call)).filter { it.s("chatId").toLong() < from }.takeLast(20))
    }
    routes["/serviceWorkOrderChatListNext"] = { call ->
        val ls = chats(order(call))
        val from = call.fields["chat_id"]?.toLongOrNull() ?: 0
        val ask = call.fields["noreadList"].orEmpty().split(',').map { it.trim() }
        seen(ls.filter { it.s("chatId").toLong() > from }).apply {
            add("readList", JsonObject().apply {
                ls.filter { it.s("chatId") in ask && it.s("isRead") == "1" }.forEach { addProperty(it.s("chatId"), it.s("readContent")) }
            })
        }
    }
}

private fun ApiServer.serviceId() = (state["serviceId"].asInt + 1).also { state.addProperty("serviceId", it) }

fun ApiServer.serviceOrders(uid: String): List<JsonObject> =
    state.getAsJsonObject("workOrders").getAsJsonArray(uid)?.map { it.asJsonObject }.orEmpty()

/** A new work order of [uid]: waiting, its description the first message. */
fun ApiServer.serviceOrder(uid: String, des: String) = JsonObject().apply {
    addProperty("work_id", serviceId().toString())
    addProperty("orderNum", "WO" + (100000 + get("work_id").asInt))
    addProperty("date", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
    addProperty("description", des)
    add("chats", JsonArray())
    serviceState(this, "0")
    val ls = state.getAsJsonObject("workOrders")
    (ls.getAsJsonArray(uid) ?: JsonArray().also { ls.add(uid, it) }).add(this)
    serviceChat(this, uid, "0", des)
}

private fun ApiServer.serviceState(o: JsonObject, st: String) {
    o.addProperty("state", st)
    o.addProperty("stateName", state.getAsJsonObject("stateNames")[st].asString)
}

/** Adds a message to the order's chat: from the user [uid], or from the service when [uid] is empty. */
fun ApiServer.serviceChat(o: JsonObject, uid: String, type: String, content: String, video: String? = null) = JsonObject().apply {
    addProperty("chatId", serviceId().toString())
    addProperty("userId", uid)
    addProperty("contenttype", type)
    addProperty("content", content)
    addProperty("video", video ?: content.takeIf { type == "2" })
    addProperty("dateStr", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
    if (uid.isEmpty()) {
        addProperty("serviceNick", "Service")
        addProperty("seen", false)
    } else addProperty("isRead", "0")
    o.getAsJsonArray("chats").add(this)
}

/** The service reads the user's messages of an order. */
fun ApiServer.serviceRead(o: JsonObject) = o.getAsJsonArray("chats").map { it.asJsonObject }
    .filter { it["userId"].asString.isNotEmpty() }.forEach { it.addProperty("isRead", "1"); it.addProperty("readContent", "Read") }
