package com.example.qiwan.sdk.main.db

import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.withKotlin.LitePal
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/** Work-order chats kept in the LitePal store table: key -> the messages as JSON. */
object LitePalHelper {
    @JvmStatic
    fun withLitePalHelper() = this

    /** Hands the cached messages of [key] to [cb] at once; null when none are kept. */
    fun findOnLineMsg(key: String, cb: (List<OnLineMsgBean>?) -> Unit) {
        val json = LitePal.getDatabase().rawQuery("SELECT value FROM store WHERE key = ?", arrayOf(key))
            .use { if (it.moveToFirst()) it.getString(0) else null }
        cb(json?.let { GsonUtils.fromJson<List<ChatListBean>>(it, GsonUtils.getListType(ChatListBean::class.java)) }
            ?.mapNotNull { OnLineMsgBean.onCreate(it) })
    }

    /** Saves a copy of [ls] under [key], replacing the older one. */
    fun saveOnLineMsg(key: String, ls: Collection<OnLineMsgBean>) {
        val json = GsonUtils.toJson(ls.mapNotNull { it.mChatModel })
        LitePal.getDatabase().execSQL("INSERT OR REPLACE INTO store (key, value) VALUES (?, ?)", arrayOf<Any>(key, json))
    }
}
