/*
 * Goes through the splash screen under Robolectric with a TestServer running. Agreeing to the
 * privacy terms enables Enter and leads to the login screen. The privacy link opens the bundled
 * page, and coming back from it starts nothing. A second start that finds a saved login skips
 * consent and logs in on its own. The waits give up to 15 s for screens that appear after
 * permissions and fragment changes, and each wait is followed by an assertion that fails if the
 * screen never came. tearDown stops the host before closing the server.
 */
package com.obsalor.nurse.app

import android.net.Uri
import android.webkit.WebView
import com.obsalor.nurse.Host
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.login.Login
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashFrgmtTest {
    private val host = Host()
    private lateinit var server: TestServer
    private val app get() = host.app as NurseApp

    @Before
    fun setUp() {
        server = TestServer()
    }

    @After
    fun tearDown() {
        host.stop()
        server.close()
    }

    @Test
    fun firstStartTakesConsentThenOpensLogin() {
        host.start()
        host.settle(0.5)
        val enter = host.view("app_enter")!!
        // Enter stays disabled until the agree control is checked; each click toggles it.
        assertFalse(enter.isEnabled)
        val agree = host.view("privacyAgree")!!
        agree.performClick()
        assertTrue(enter.isEnabled)
        agree.performClick()
        assertFalse(enter.isEnabled)
        // A third click checks agree again, so Enter works.
        agree.performClick()
        enter.performClick()
        host.settle(15.0) { host.view("btn_login") != null }
        assertNotNull(host.view("btn_login"))
    }

    @Test
    fun privacyLinkOpensPageAndBackReturnsWithNothingStarted() {
        host.start()
        host.settle(0.5)
        host.view("privacy_page")!!.performClick()
        host.settle(15.0) { host.view("privacy_web") != null }
        assertNotNull(host.view("privacy_web"))
        // the page is the bundled asset: a WebView serves assets for the path /android_asset/
        val url = shadowOf(host.view("privacy_web") as WebView).lastLoadedUrl
        assertEquals("/android_asset/privacy.html", Uri.parse(url).path)
        host.view("privacy_back")!!.performClick()
        host.settle(15.0) { host.view("privacy_web") == null }
        // Settles once more after the page closes, so a login started wrongly meanwhile would show
        // up below.
        host.settle(1.0)
        assertNull(host.view("privacy_web"))
        assertNotNull(host.view("privacyAgree"))
        // the permissions were granted meanwhile: without consent they start no login
        assertNull(host.view("btn_login"))
        // Not a single HTTP request reached the server, so no login was attempted.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun secondStartRemembersConsentAndLogsInBySelf() {
        server.routes["/api/device/"] = """{"status":0,"data":[]}"""
        server.routes["/api/login/"] = """{"status":0,"data":{"id":7,"name":"王丽","role":1,"watchArea":2,
            "area":"护理区","area_id":2,"org":"颐和","org_id":1,"community":"东苑社区","community_id":3,
            "building":"1号楼","building_id":5,"floor":"1层","floor_id":4}}"""
        // first start: consent, then a login by hand
        host.toLogin()
        host.logIn()
        host.settle(15.0) { host.view("main_pager") != null }
        // A Login built fresh reads what is stored, so auto turns true only once the first login
        // has been saved.
        host.settle(15.0) { Login(app).auto }
        host.finish()
        host.stop()
        server.requests.clear()

        // second start: a new process reads the saved login; the consent controls stay hidden
        app.login = Login(app)
        host.start()
        host.settle(0.2)
        assertNull(host.view("privacyAgree"))
        assertNull(host.view("app_enter"))
        // The automatic login must send the saved user name; the body is printed if the check
        // fails.
        val body = server.request("/api/login/")!!.body.readUtf8()
        assertTrue(body, body.contains("\"userName\":\"nurse1\""))
        host.settle(15.0) { host.view("main_pager") != null }
        assertNotNull(host.view("main_pager"))
        assertNull(host.view("btn_login"))
    }
}
