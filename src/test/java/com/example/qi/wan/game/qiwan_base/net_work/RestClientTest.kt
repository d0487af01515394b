/*
 * Runs RestClient requests against a local ApiServer rooted in a temporary folder and checks which
 * callback each answer reaches: success, successJsonRaw, error or failure. Answers come over real
 * HTTP and are delivered on the main looper, so each test polls with await until its captured
 * value is set. The shared Configurator gets its interceptors once per process, and each test runs
 * its own server, which tearDown stops.
 */
package com.example.qi.wan.game.qiwan_base.net_work

import android.app.Application
import android.os.Looper.getMainLooper
import com.example.qi.wan.game.qiwan_base.bean.ApiEntity
import com.example.qi.wan.game.qiwan_base.config.Configurator
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.uitl.ApiCrypter
import com.example.qi.wan.game.qiwan_base.uitl.AppInfo
import com.example.qi.wan.game.qiwan_base.uitl.GameConfigBean
import com.example.qi.wan.game.qiwan_base.uitl.MD5Util
import com.example.qiwan.sdk.main.net_work_Interceptor.RequestInterceptor
import com.example.qiwan.server.ApiServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URLDecoder
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestClientTest {
    /**
     * The server's folder, where uploaded files are stored; it is deleted after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        // As SevenGioChiSDK.init step 8.
        if (!Configurator.instance.isReady()) {
            // Configurator is process-wide, so interceptors are added only while isReady is false,
            // and later tests in the same process reuse them.
            Configurator.instance.withInterceptors(RequestInterceptor(), HttpLoggingInterceptor()).configure()
        }
        server = ApiServer(app, tmp.root).start()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper until the answer has come back over HTTP. */
    private fun <R> await(result: () -> R?): R {
        // Gives up after 500 rounds of 20 ms of sleep, about ten seconds; a non-null result
        // returns at once.
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun signedRequestIsReadBackAndTamperedOneRefused() {
        var raw: String? = null
        RestClient.builder(DataConvert<String>()).url("/error").params("error", "trace: boom")
            .successJsonRaw { raw = it }.build().post()
        // The posted text arrives as empty raw data, and the server records exactly that one crash
        // text.
        assertEquals("", await { raw })
        assertEquals(listOf("trace: boom"), server.crashes)

        // The first element of the built client's params() is the form query it would post, split
        // into name=value pairs below.
        val query = RestClient.builder(DataConvert<String>()).url("/error").params("error", "x").build().params()[0]
        // Key and IV are MD5 hex strings of the game key and game id; the IV is the 16 characters
        // at offsets 8 to 23.
        val key = MD5Util.toMd5(AppInfo.gameKey(app))
        val iv = MD5Util.toMd5(AppInfo.gameId(app)).substring(8, 24)
        val form = FormBody.Builder()
        for (pair in query.split('&')) {
            // A value that fails to decrypt is kept as is, so the signature sent still belongs to
            // the original text.
            val (k, v) = pair.split('=').let { it[0] to URLDecoder.decode(it[1], "UTF-8") }
            // Only `d` decrypts: change the text in it and keep the signature.
            form.add(k, runCatching { ApiCrypter.encrypt(ApiCrypter.decrypt(v, key, iv).replace("\"x\"", "\"y\""), key, iv) }.getOrDefault(v))
        }
        // Posted with a bare OkHttpClient rather than through RestClient, so the server's refusal
        // is read as raw JSON.
        val answer = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "error").post(form.build()).build())
            .execute().body!!.string()
        assertEquals("bad signature", JsonParser.parseString(answer).asJsonObject["message"].asString)
        // The refused request adds no crash, so the count stays at the one from the first request.
        assertEquals(1, server.crashes.size)
    }

    @Test
    fun dataIsParsedAlsoUnderTheHandedOutPrefix() {
        var api: ApiEntity? = null
        RestClient.builder(DataConvert(ApiEntity::class.java)).url("/api").success { api = it }.build().post()
        // The first answer hands out a URL under a v1 prefix. Once that URL is stored in
        // Configurator, /config is requested there and still parsed.
        assertEquals(server.baseUrl + "v1", await { api }.url)
        Configurator.instance.withGameApiUrl(api!!)
        var config: GameConfigBean? = null
        RestClient.builder(DataConvert(GameConfigBean::class.java)).url("/config").success { config = it }.build().post()
        assertEquals("Local test server", await { config }.companyInformation)
    }

    @Test
    fun noDataGivesEmptyTextOrNull() {
        var raw: String? = null
        RestClient.builder(DataConvert<String>()).url("/error").params("error", "e1").successJsonRaw { raw = it }.build().post()
        assertEquals("", await { raw })
        var got: List<GameConfigBean?>? = null
        RestClient.builder(DataConvert(GameConfigBean::class.java)).url("/error").params("error", "e2")
            .success { got = listOf(it) }.build().post()
        // With no data, a typed converter calls success with null instead of skipping it, so the
        // list holds one null.
        assertEquals(listOf(null), await { got })
    }

    /**
     * Records whichever callback comes first: success as 0 to "success", error as its code and
     * message.
     */
    private fun errorOf(url: String): Pair<Int, String> {
        var error: Pair<Int, String>? = null
        RestClient.builder(DataConvert(GameConfigBean::class.java)).url(url)
            .success { error = 0 to "success" }.error { code, msg -> error = code to msg }.build().post()
        return await { error }
    }

    @Test
    fun emptyDataServerCodeAndHttpErrorsGoToError() {
        // An empty config makes an HTTP 200 answer go to error, a missing parameter gives the
        // server's 422 code and message, and an unknown path gives 404.
        server.state.add("config", JsonObject())
        assertEquals(200, errorOf("/config").first)
        assertEquals(422 to "error is required", errorOf("/error"))
        assertEquals(404, errorOf("/nowhere").first)
    }

    @Test
    fun stoppedServerGivesFailure() {
        server.stop()
        var failed = false
        RestClient.builder(DataConvert<String>()).url("/config").failure { failed = true }.build().post()
        // takeIf maps false to null, so await keeps polling until failure has run.
        await { failed.takeIf { it } }
    }

    @Test
    fun uploadIsStored() {
        // 3000 bytes whose values wrap through the byte range, so the stored copy is compared byte
        // for byte.
        val bytes = ByteArray(3000) { it.toByte() }
        val file = tmp.newFile("shot.png").apply { writeBytes(bytes) }
        var raw: String? = null
        RestClient.builder(DataConvert(String::class.java)).params("uid", "").params("token", "")
            .file(file.path).url("/imagesUpload").successJsonRaw { raw = it }.build().upload()
        // The answer's info.file_name names the stored file inside the server's folder.
        val name = JsonParser.parseString(await { raw }).asJsonObject["info"].asJsonObject["file_name"].asString
        assertArrayEquals(bytes, File(tmp.root, name).readBytes())
    }
}
