/*
 * Keeps OkHttp cookies in memory by host; a host's list is read from its file on first use, and
 * the file is rewritten with the persistent cookies on each save. Both overrides are synchronized,
 * and the unsynchronized cookies helper is reached only through them.
 */
package com.example.qi.wan.game.qiwan_base.net_work.cookie

import java.io.File
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Cookies per host, persistent ones kept in a file named after the host under dir.
 */
class JsCookieStore(private val dir: File) : CookieJar {
    private val hosts = HashMap<String, MutableList<Cookie>>()

    private fun cookies(host: String) = hosts.getOrPut(host) {
        val url = "http://$host/".toHttpUrl()
        runCatching { File(dir, host).readLines() }.getOrDefault(emptyList())
            .mapNotNull { Cookie.parse(url, it) }.toMutableList()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        val list = cookies(url.host)
        // Drops expired cookies and any cookie that a new one with the same name, domain and path
        // replaces.
        list.removeAll { old -> old.expiresAt < System.currentTimeMillis() ||
            cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        list.addAll(cookies)
        runCatching { dir.mkdirs(); File(dir, url.host).writeText(list.filter { it.persistent }.joinToString("\n")) }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cookies(url.host).filter { it.expiresAt >= System.currentTimeMillis() && it.matches(url) }
}
