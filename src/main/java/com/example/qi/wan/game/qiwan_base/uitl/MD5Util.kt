package com.example.qi.wan.game.qiwan_base.uitl

import java.security.MessageDigest

object MD5Util {
    /** Lowercase 32-character hex digest of the UTF-8 bytes. */
    @JvmStatic
    fun toMd5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
