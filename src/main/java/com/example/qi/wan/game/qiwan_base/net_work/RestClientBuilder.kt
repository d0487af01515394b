/*
 * Collects a request's URL, parameters, files, download options and callbacks through chained
 * setters, then hands them all to a RestClient in build. Parameters are not sent as given.
 * paramsEncrypt merges them with device, app and user fields, derives a Base64 signature string,
 * encrypts a JSON copy, and returns three entries whose keys come from generateKey. build runs
 * paramsEncrypt only when no body was set, so after paramsJson or raw it passes an empty map.
 * Setters should come before paramsJson or build, since paramsEncrypt reads mUrl and PARAMS at the
 * moment it runs.
 */
package com.example.qi.wan.game.qiwan_base.net_work

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.config.Configurator
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.ICancel
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.IRequest
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ApiCrypter
import com.example.qi.wan.game.qiwan_base.uitl.AppInfo
import com.example.qiwan.sdk.main.util.JPlayUtil
import com.example.qi.wan.game.qiwan_base.uitl.MD5Util
import com.google.gson.Gson

import java.io.File
import java.util.TreeMap
import java.util.HashMap

import okhttp3.RequestBody

class RestClientBuilder<T>(private val mConvert: DataConvert<T>) {
    private var mUrl: String? = null
    /**
     * Caller parameters; a repeated key overwrites the earlier value, and values are later sent as
     * their toString form.
     */
    private val PARAMS: HashMap<String, Any> = HashMap<String, Any>()
    private var dataAuth = true
    private var mISuccess: ISuccess<in T>? = null
    private var mSuccessJsonRaw: ISuccessJsonRaw? = null
    private var mIFailure: IFailure? = null
    private var mIError: IError? = null
    private var mIRequest: IRequest? = null
    private var mICancel: ICancel? = null
    private var mLoader: Context? = null
    private var mFile: File? = null
    /**
     * Replaced as a whole by files(), never appended across calls.
     */
    private var mFiles: MutableList<File> = ArrayList<File>()
    private var mName: String? = null
    private var mBody: RequestBody? = null
    private var mDownloadDir: String? = null
    private var mExtension: String? = null
    fun url(url: String?): RestClientBuilder<T> {
        mUrl = url
        return this
    }

    /**
     * Resolves a string resource through the application context held by SevenWAppGlobals.
     */
    fun url(url: Int): RestClientBuilder<T> {
        mUrl = SevenWAppGlobals.getContext().getString(url)
        return this
    }

    /**
     * A null map is ignored; entries are merged into PARAMS, overwriting equal keys.
     */
    fun params(params: Map<String, Any>?): RestClientBuilder<T> {
        if (params != null) {
            for (entry in params.entries) {
                PARAMS.put(entry.key, entry.value)
            }
        }
        return this
    }

    fun params(key: String, value: Any): RestClientBuilder<T> {
        PARAMS.put(key, value)
        return this
    }

    fun file(file: File?): RestClientBuilder<T> {
        mFile = file
        return this
    }

    fun file(file: String?): RestClientBuilder<T> {
        // A null path clears any file set earlier.
        mFile = if (file == null) null else File(file)
        return this
    }

    fun files(files: List<String>): RestClientBuilder<T> {
        // Earlier paths are dropped, so an empty list leaves no files at all.
        if (mFiles.isNotEmpty()) {
            mFiles.clear()
        }
        if (files.isNotEmpty()) {
            for (path in files) {
                val file = File(path)
                mFiles.add(file)
            }
        }
        return this
    }

    fun name(name: String?): RestClientBuilder<T> {
        mName = name
        return this
    }

    fun dataAuth(dataAuth: Boolean): RestClientBuilder<T> {
        this.dataAuth = dataAuth
        return this
    }

    fun dir(dir: String?): RestClientBuilder<T> {
        mDownloadDir = dir
        return this
    }

    fun extension(extension: String?): RestClientBuilder<T> {
        mExtension = extension
        return this
    }

    /**
     * Returns a fresh map on each call, because rand, time and the generated keys change each
     * time.
     */
    private fun paramsEncrypt(): HashMap<String, Any> {
        var data = ""
        // Math.random is in [0, 1), so rand is 0..9 and its parity picks the key order.
        val rand = (Math.random() * 10).toInt()
        // Key order (ascending or descending) depends on the parity of rand
        val treeMap = TreeMap<String, String>(object : Comparator<String?> {
            override fun compare(o1: String?, o2: String?): Int {
                var o1 = o1
                var o2 = o2
                // Null keys compare as empty strings.
                if (o1 == null) o1 = ""
                if (o2 == null) o2 = ""

                return if (rand % 2 == 0) {
                    o1.compareTo(o2)
                } else {
                    o2.compareTo(o1)
                }
            }
        })
        treeMap.put("rand", rand.toString())
        val aps: String = AppInfo.gameChanel(SevenWAppGlobals.getContext())
        treeMap.put("aps", aps)
        val device: String = JPlayUtil.getUUID(SevenWAppGlobals.getContext())
        treeMap.put("device", device)
        val idfa: String = DeviceUtils.getUniqueDeviceId()
        treeMap.put("idfa", idfa)

        // Writes into PARAMS itself, so onlyident stays there for later calls and reaches treeMap
        // through the loop below.
        if (mUrl == "/auth" || mUrl == "/authorize") {
            PARAMS.put("onlyident", DeviceUtils.getUniqueDeviceId())
        }

        treeMap.put("game", Configurator.instance.getGameId())
        treeMap.put("isPhone", if (PhoneUtils.isPhone()) "1" else "0")
        val imei: String = JPlayUtil.getUUID(SevenWAppGlobals.getContext())
        treeMap.put("imei", imei)
        treeMap.put(
            "phoneModel",
            if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        )
        treeMap.put(
            "model",
            if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        )
        treeMap.put("androidVersion", Build.VERSION.SDK_INT.toString())
        val sdkVersion: String = AppInfo.gameVersion(SevenWAppGlobals.getContext())
        treeMap.put("sdkVersion", sdkVersion)

        treeMap.put("key", Configurator.instance.getGameKey())
        treeMap.put("action", if (mUrl == null) "" else mUrl!!)
        treeMap.put("encrypt", "1")
        treeMap.put("uid", UserInfo.getUserid())
        treeMap.put("token", UserInfo.getToken())

        // Caller parameters run after the built-in fields, so a caller key such as uid replaces
        // the built-in value of the same name.
        for (entry in PARAMS.entries) {
            treeMap.put(entry.key, entry.value.toString())
        }

        // Seconds since the epoch, set after PARAMS so a caller cannot override time.
        val curTime = System.currentTimeMillis() / 1000
        treeMap.put("time", curTime.toString())
        val sb = StringBuilder()
        // Values are joined in comparator order, so with rand even the string follows ascending
        // key order and with rand odd it follows descending order.
        for (s in treeMap.values) {
            sb.append(s)
        }
        val encodeStr = sb.toString()
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; stripping "\n"
        // leaves one line for the digest.
        val encric = Base64.encodeToString(encodeStr.toByteArray(), Base64.DEFAULT)
        var value = encric.replace("\n", "")

        // action, key and game go into the signature string but are left out of the encrypted
        // JSON.
        treeMap.remove("action")
        treeMap.remove("key")
        treeMap.remove("game")
        val jsonstr = gson.toJson(treeMap)
        try {
            // When toMd5 returns more than 24 characters, characters 8..23 (16 of them) become the
            // third argument; otherwise, or if encrypt throws, data stays empty and the d entry is
            // sent empty.
            val md5Origin = MD5Util.toMd5(Configurator.instance.getGameId())
            if (md5Origin.length > 24) {
                data = ApiCrypter.encrypt(jsonstr, MD5Util.toMd5(Configurator.instance.getGameKey()), md5Origin.substring(8, 24))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("paramsEncrypt", "Exception " + e.message)
        }

        val res = HashMap<String, Any>()
        // Holds exactly three entries: the game id, the MD5 of the Base64 string and the encrypted
        // JSON.
        val list: MutableMap<String, String> = mutableMapOf()
        list[generateKey("g")] = Configurator.instance.getGameId()

        list[generateKey("s")] = MD5Util.toMd5(value)

        list[generateKey("d")] = data
        res.putAll(list)
        Log.d("paramsEncrypt", "res " + res)
        return res
    }


    // Game id, then a shuffled random run of 2..8 characters with the tag placed at
    // a random index, followed by that index
    private fun generateKey(key: String): String {
        // Example: game id "10", change 4, first four shuffled chars "abcd", subIndex 1. The
        // reversed list [d,c,b,a] becomes [d,g,b,a] for tag "g", which joins to "dgba" and
        // reverses to "abgd". The result is "10abgd1", so the index counts from the right end of
        // the run.
        var builder = StringBuilder()
        builder.append(Configurator.instance.getGameId())
        // change is 2..8 inclusive, so subIndex is 0..7 and always one digit.
        val change = (2..8).random()
        val randomValues = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val chars = randomValues.toList()
        val shuffled = chars.shuffled()
        // Taken from a shuffled list without replacement, so no character repeats inside the run.
        val s = shuffled.subList(0, change).joinToString("");
        val subIndex = IntRange(0, change - 1).random()
        val reversedChars = s.reversed().map { it.toString() }.toMutableList()
        reversedChars[subIndex] = key
        builder.append(reversedChars.joinToString("").reversed())
            .append(subIndex.toString())
        return builder.toString()


    }

    /**
     * Encrypts at call time; parameters added afterwards never reach this body, and build then
     * sends an empty parameter map.
     */
    fun paramsJson(): RestClientBuilder<T> {
        this.mBody = RequestBody.create(
            MediaTypeParse.getParse(),
            gson.toJson(paramsEncrypt())
        )
        return this
    }

    fun raw(raw: String?): RestClientBuilder<T> {
        // A null raw string becomes an empty body.
        this.mBody = RequestBody.create(MediaTypeParse.getParse(), raw ?: "")
        return this
    }

    fun onRequest(iRequest: IRequest?): RestClientBuilder<T> {
        this.mIRequest = iRequest
        return this
    }

    fun cancel(iCancel: ICancel?): RestClientBuilder<T> {
        this.mICancel = iCancel
        return this
    }


    fun success(iSuccess: ISuccess<in T>?): RestClientBuilder<T> {
        mISuccess = iSuccess
        return this
    }

    fun successJsonRaw(iSuccess: ISuccessJsonRaw): RestClientBuilder<T> {
        this.mSuccessJsonRaw = iSuccess
        return this
    }

    fun failure(iFailure: IFailure?): RestClientBuilder<T> {
        mIFailure = iFailure
        return this
    }

    fun error(iError: IError?): RestClientBuilder<T> {
        mIError = iError
        return this
    }

    fun loader(context: Context): RestClientBuilder<T> {
        this.mLoader = context
        return this
    }

    private val gson = Gson();

    /**
     * With no body set, each build call runs paramsEncrypt again and gets a new rand, time and key
     * names.
     */
    fun build(): RestClient<T> {
        return RestClient(
            Configurator.instance.urlWrapper(this.mUrl),
            if (mBody == null) this.paramsEncrypt() else HashMap(),
            mDownloadDir,
            mExtension,
            mName,
            mIRequest,
            mISuccess,
            mICancel,
            mSuccessJsonRaw,
            mIFailure,
            mIError,
            mBody,
            mConvert,
            dataAuth,
            mFile,
            mLoader,
            mFiles
        )
    }
}
