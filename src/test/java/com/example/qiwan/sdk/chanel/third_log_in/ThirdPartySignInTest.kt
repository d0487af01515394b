package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.LoginScreens
import com.example.qiwan.signin.SignInStandIn
import com.sun.net.httpserver.HttpServer
import com.tiktok.open.sdk.auth.AuthApi
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe

@RunWith(RobolectricTestRunner::class)
class ThirdPartySignInTest {
    @get:Rule
    val sdk = SdkHarness()
    private val s = LoginScreens(sdk)

    @Test
    fun eachProviderLogsInFindsItsAccountAndIsSignedOutOnLogout() = with(s) {
        val a = open()
        a.tap(R.id.checkbox)
        a.tap(R.id.sw_line)
        // After these two taps the test expects nobody logged in and no account on the server.
        assertTrue(UserInfo.isLoginOut() && sdk.server.accounts.isEmpty())
        val ids = mapOf("google" to R.id.sw_google, "facebook" to R.id.sw_facebook, "twitter" to R.id.sw_twitter, "line" to R.id.sw_line)
        val uid = HashMap<String, String>()
        for ((p, id) in ids + ("google" to R.id.sw_google)) {
            SignInStandIn.setIdentity(p, "id-$p", "Nick $p")
            // Stored accounts are cleared so each provider's login starts from an empty account
            // list.
            UserInfo.setAccounts(emptyList())
            open().apply { tap(R.id.checkbox); tap(id) }
            val user = sdk.await { UserInfo.getLogInUser() }
            assertEquals(p, user.mLogInType)
            // getOrPut keeps the first user id seen per provider, so any later login with the same
            // provider must come back as the same user.
            assertEquals(uid.getOrPut(p) { user.userid }, user.userid)
            // The server keeps the provider's id under third, keyed by the provider name.
            assertEquals("id-$p", sdk.server.accounts[user.userid]!!.getAsJsonObject("third")[p].asString)
            assertNotNull(SignInStandIn.signedIn(p))
            SevenGioChiSDK.userEvent().onExitLogin(game)
            // Logging out through the SDK must also sign the provider out.
            assertNull(SignInStandIn.signedIn(p))
        }
        // The account's user name is the nickname set for google.
        assertEquals("Nick google", sdk.server.accounts[uid["google"]]!!["user"].asString)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun tiktokRedirectIsReceivedAndCompletesTheLogIn() = with(s) {
        // TikTok's token endpoint, which can't be had, answered on this machine.
        var form = ""
        // Port 0 lets the system pick a free port; the handler keeps the posted form and answers
        // open_id tt-1 on any path.
        val tokens = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                form = ex.requestBody.readBytes().decodeToString()
                val b = """{"open_id":"tt-1"}""".toByteArray()
                ex.sendResponseHeaders(200, b.size.toLong())
                ex.responseBody.use { it.write(b) }
            }
            start()
        }
        val f = TiktokManager.getInstance().javaClass.getDeclaredField("URL_ACCESS_TOKEN")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        // The current value is read first so finally can write it back for later tests.
        val url = unsafe.getObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f))
        // The static URL_ACCESS_TOKEN is written through Unsafe's static base and offset, so the
        // token exchange goes to the local server.
        unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), "http://127.0.0.1:${tokens.address.port}/")
        try {
            // The authorization code auth-1 is what the posted form must carry later.
            AuthApi.setResult("auth-1")
            val a = open()
            a.tap(R.id.checkbox)
            a.tap(R.id.sw_tiktok)
            val redirect = shadowOf(a).nextStartedActivity
            // The activity that handles the redirect intent is found through the package manager
            // and then built with that intent, as a real redirect would start it.
            val target = sdk.app.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name
            Robolectric.buildActivity(Class.forName(target) as Class<Activity>, redirect).setup()
            sdk.await { got.firstOrNull() }
            // The form is passed as the failure message, so a wrong request shows its body.
            assertTrue(form, form.contains("code=auth-1") && form.contains("grant_type=authorization_code"))
            assertEquals("TikTok", UserInfo.getLogInUser()!!.mLogInType)
            // The open_id from the local answer is stored under third as TikTok for the logged-in
            // user.
            assertEquals("tt-1", sdk.server.accounts[UserInfo.getUserid()]!!.getAsJsonObject("third")["TikTok"].asString)
        } finally {
            unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), url)
            tokens.stop(0)
        }
    }
}
