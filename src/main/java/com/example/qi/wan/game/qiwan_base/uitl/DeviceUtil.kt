package com.example.qi.wan.game.qiwan_base.uitl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.Configurator
import java.util.UUID

object DeviceUtil {
    /**
     * Same id as JPlayUtil.getUUID: MD5 of ANDROID_ID + serial (the emulator id and an unknown serial skipped),
     * else a random one kept per game id; computed once and stored in UserInfo.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getUUID(context: Context): String {
        if (!TextUtils.isEmpty(UserInfo.getUuid())) return UserInfo.getUuid()
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val id = (if (androidId == "9774d56d682e549c") "" else androidId.orEmpty()) +
            (if (Build.SERIAL == Build.UNKNOWN) "" else Build.SERIAL.orEmpty())
        val result = if (id.isNotEmpty()) MD5Util.toMd5(id) else {
            val key = "gameUUID.txt-" + Configurator.instance.getGameId()
            val pref = JPlayPreference.instance
            pref.getCustomAppProfile(key).takeUnless { it.isNullOrEmpty() }
                ?: MD5Util.toMd5(UUID.randomUUID().toString()).also { pref.addCustomAppProfile(key, it) }
        }
        UserInfo.setUuid(result)
        return result
    }
}
