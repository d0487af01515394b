/*
 * Saves the current user, the account list and a uuid as strings in JPlayPreference, converting
 * users with Gson. saveLogInUser writes the user and moves it to the front of the list. The id,
 * token and login checks re-read and re-parse the stored user on every call.
 */
package com.example.qi.wan.game.qiwan_base.bean

import com.example.qi.wan.game.qiwan_base.uitl.JPlayPreference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The logged-in user, the saved accounts (newest first) and the device uuid, kept in JPlayPreference.
 */
object UserInfo {
    private const val USER = "UserInfo_user"
    private const val ACCOUNTS = "UserInfo_accounts"
    private const val UUID = "UserInfo_uuid"
    private val gson = Gson()

    @JvmStatic
    fun getLogInUser(): LogInUser? = JPlayPreference.instance.getCustomAppProfile(USER)
        ?.let { gson.fromJson(it, LogInUser::class.java) }

    /** Makes [user] the logged-in user and puts it first in the saved accounts; null logs out. */
    @JvmStatic
    fun saveLogInUser(user: LogInUser?) {
        if (user == null) {
            exitLogin()
            return
        }
        user.lastLogInTime = System.currentTimeMillis()
        JPlayPreference.instance.addCustomAppProfile(USER, gson.toJson(user))
        val ls = getAccountList()
        // Any account with the same userid is removed first, so each userid appears once; for
        // example, saving A into [B, A] gives [A, B].
        ls.removeAll { it.userid == user.userid }
        ls.add(0, user)
        setAccounts(ls)
    }

    @JvmStatic
    fun getAccountList(): MutableList<LogInUser> = JPlayPreference.instance.getCustomAppProfile(ACCOUNTS)
        ?.let { gson.fromJson<MutableList<LogInUser>>(it, object : TypeToken<MutableList<LogInUser>>() {}.type) }
        ?: mutableListOf()

    @JvmStatic
    fun setAccounts(ls: List<LogInUser>) {
        JPlayPreference.instance.addCustomAppProfile(ACCOUNTS, gson.toJson(ls))
    }

    @JvmStatic
    fun exitLogin() {
        // Only the current user is cleared; the saved account list keeps its entry.
        JPlayPreference.instance.addCustomAppProfile(USER, null)
    }

    @JvmStatic
    fun isLoginOut(): Boolean = getUserid().isEmpty() || getToken().isEmpty()

    @JvmStatic
    fun getUserid(): String = getLogInUser()?.userid ?: ""

    @JvmStatic
    fun getToken(): String = getLogInUser()?.token ?: ""

    /**
     * JvmName avoids a JVM name clash with the getUserid() function.
     */
    @get:JvmName("userid_")
    val userid: String
        get() = getUserid()

    @get:JvmName("token_")
    val token: String
        get() = getToken()

    @JvmStatic
    fun getUuid(): String = JPlayPreference.instance.getCustomAppProfile(UUID) ?: ""

    @JvmStatic
    fun setUuid(uuid: String) {
        JPlayPreference.instance.addCustomAppProfile(UUID, uuid)
    }
}
