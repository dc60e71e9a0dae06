/*
 * Runs the real app against a TestServer, through the login screen to a logged-in MainActivity. It
 * then checks the offline banner, the back-button sequence, the update offer, and push switches
 * sent on the socket. setUp gives the org, device and logout routes empty successful replies and
 * offers update version "1". Each test logs in through `login`, or starts the activity directly,
 * and then reads the server's queues of HTTP requests and socket messages. The main looper is
 * paused, so `later` moves the clock instead of sleeping.
 */
package com.obsalor.nurse.app

import android.content.Intent
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import com.obsalor.nurse.Host
import com.obsalor.nurse.R
import com.obsalor.nurse.TestServer
import java.time.Duration
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowToast

/** The real app logged in: network banner, back button, update dialog, push. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val host = Host()
    private val app = host.app as NurseApp
    private lateinit var server: TestServer
    private lateinit var main: MainActivity
    private val inst get() = InstrumentationRegistry.getInstrumentation()

    @Before
    fun setUp() {
        // g_checking is process-wide, and a login tap waits for it to clear (as LoginFrgmtTest's
        // tapShows does). Resetting it keeps an earlier test's state from blocking this login.
        g_checking = false
        server = TestServer()
        server.routes["/api/orgs/"] = """{"status":0,"data":[]}"""
        server.routes["/api/device/"] = """{"status":0,"data":[]}"""
        server.routes["/api/logout/"] = """{"status":0}"""
        update("1")
    }

    @After
    fun tearDown() {
        host.stop()
        // detaches MonitorFrgmt, which unregisters it from the push SDK
        if (::main.isInitialized) inst.callActivityOnDestroy(main)
        server.close()
    }

    /**
     * The app compares `version` with its own. The download address is what the test later expects
     * as the data of the ACTION_VIEW intent.
     */
    private fun update(version: String) {
        server.routes["/api/app_update_description/"] =
            """{"status":0,"data":{"version":"$version","description":"d","download_address":"http://dl.example/nurse.apk"}}"""
    }

    /**
     * community_id 1301 reappears in the device-list path after a notification is opened, and
     * watchArea 7 is the push tag checked later.
     */
    private fun login(role: Int = 1) {
        server.routes["/api/login/"] = """{"status":0,"data":{"name":"王丽","role":$role,"id":1,"org":"o",
            "community":"c","building":"b","floor":"f","area":"a","org_id":1,"community_id":1301,"building_id":11,
            "floor_id":111,"area_id":1,"watchArea":7}}"""
        main = host.toLogin() as MainActivity
        host.logIn()
        // Done once the socket session has logged in and the "more" button is on screen, or after
        // 8 s; the assertion below catches the timeout.
        host.settle(8.0) { app.listener.login && host.view("more") != null }
        assertTrue(app.listener.login)
    }

    /** The status of the next "push" the app sends on its socket, or null within the wait. */
    private fun pushSent(seconds: Long = 5): Int? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            val m = server.received.poll(100, TimeUnit.MILLISECONDS) ?: continue
            if (m["cmd"].asString == "push") return m["status"].asInt
        }
        return null
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due within it.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun lostNetworkShowsBannerAndRegainedHidesItAndReconnects() {
        login()
        // Clears the socket log, so the login found later can only come from the reconnect.
        server.received.clear()
        host.network(false)
        host.settle(0.2)
        // -1 is the app's network state for no connection.
        assertEquals(-1, app.netState.get())
        host.click(host.view("net_close")!!)
        host.settle(0.2)
        assertNull(host.view("net_close"))
        // Losing the network again brings back the banner that was closed by hand.
        host.network(false)
        host.settle(0.2)
        assertNotNull(host.view("net_close"))
        host.network(true)
        // Regaining the network must make the app log in again on the socket.
        host.settle(5.0) { server.received.any { it["cmd"].asString == "login" } }
        assertNull(host.view("net_close"))
        assertTrue(server.received.any { it["cmd"].asString == "login" })
    }

    @Test
    fun backClosesPopupThenPopsScreenThenExitsOnSecondPressWithin2s() {
        login(role = 0)
        host.view("more")!!.performClick()
        assertTrue(main.pop!!.isShowing)
        main.onBackPressed()
        assertFalse(main.pop!!.isShowing)
        host.view("nav_setting")!!.performClick()
        host.view("about_txt")!!.performClick()
        host.settle(0.3)
        assertNotNull(host.view("about_back"))
        main.onBackPressed()
        host.settle(0.3)
        assertNull(host.view("about_back"))
        val toasts = ShadowToast.shownToastCount()
        // On the main screen, with no popup or inner screen left, the first press only shows the
        // exit toast.
        main.onBackPressed()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast())
        // a press after more than 2 s only arms the exit again
        later(2001)
        main.onBackPressed()
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        // Exactly 2000 ms after the arming press still counts as within the window, so this press
        // finishes the activity and logs out.
        later(2000)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertNotNull(server.request("/api/logout/"))
    }

    @Test
    fun newerServerVersionOffersDownloadAndSameVersionNothing() {
        update("2")
        login()
        host.settle(3.0) { host.byText("下载安装") != null }
        host.click(host.byText("下载安装")!!)
        host.settle(0.2)
        // Drains the activities started so far and takes the first view intent, skipping any other
        // intents.
        val view = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("http://dl.example/nurse.apk", view.dataString)

        update("1")
        server.requests.clear()
        var offered = false
        // With the server back at the same version, the callback must not run even after the
        // request is served.
        app.update.start { _, _, _ -> offered = true }
        assertNotNull(server.request("/api/app_update_description/"))
        host.settle(1.0)
        assertFalse(offered)
    }

    @Test
    fun pushRegisteredOffWhileVisibleOnWhenPausedAndOpenedNotificationRefreshes() {
        login()
        // The push alias is the socket session's IMEI, and the tag is the watch area "7" from the
        // login reply.
        assertEquals(app.listener.IMEI, MobPush.getAlias())
        assertTrue(MobPush.getTags().contains("7"))
        // While the activity is visible the app sends push status 0, on pause 1, and on resume 0
        // again.
        assertEquals(0, pushSent())
        inst.callActivityOnPause(main)
        assertEquals(1, pushSent())
        inst.callActivityOnResume(main)
        assertEquals(0, pushSent())

        server.requests.clear()
        // Opened soon after a pause, a notification refreshes the device list for the nurse's
        // community, 1301.
        MobPush.open(MobPushNotifyMessage("t", "c"))
        host.settle(0.2)
        assertNotNull(server.request("/api/device/?community=1301"))

        // opened after more than the socket timeout in the background: no refresh here
        inst.callActivityOnPause(main)
        assertEquals(1, pushSent())
        // One millisecond past SocketTimeout, the background time has run out, as
        // backgroundTimeout below shows.
        later(SocketTimeout + 1L)
        server.requests.clear()
        MobPush.open(MobPushNotifyMessage("t", "c"))
        host.settle(1.0)
        assertTrue(server.requests.none { it.path!!.startsWith("/api/device/?community=1301") })
        inst.callActivityOnResume(main)
        assertEquals(0, pushSent())

        // push off in settings: the app leaves the server's push switch alone
        app.settingMgr.setting.stPush = false
        inst.callActivityOnPause(main)
        // Waits only 1 s; null means no push message was sent.
        assertNull(pushSent(1))
        // Restores the setting, which would otherwise stay off for later tests in this process.
        app.settingMgr.setting.stPush = true
    }

    @Test
    fun backgroundTimeoutCountsFromTheLastPause() {
        main = host.start() as MainActivity
        assertFalse(main.backgroundTimeout())
        inst.callActivityOnPause(main)
        // At exactly SocketTimeout ms after the pause it is not yet a timeout; one more
        // millisecond makes it one.
        later(SocketTimeout.toLong())
        assertFalse(main.backgroundTimeout())
        later(1)
        assertTrue(main.backgroundTimeout())
    }
}
