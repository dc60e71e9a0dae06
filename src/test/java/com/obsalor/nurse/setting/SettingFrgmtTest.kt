/*
 * Robolectric tests that log a nurse in through Host against a TestServer with canned JSON
 * replies, open the settings tab of MainActivity and tap its rows by view id. Each test gets a
 * fresh server from setUp and checks the app's settings manager, login state and device list.
 * Switch state is read both from the live setting object and from the per-user .cfg file. tearDown
 * stops the host, destroys the activity if login() created one, closes the server and restarts
 * push, which exit stops.
 */
package com.obsalor.nurse.setting

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.platform.app.InstrumentationRegistry
import com.mob.pushsdk.MobPush
import com.obsalor.nurse.Host
import com.obsalor.nurse.R
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.g_checking
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Settings tab of a logged-in nurse, and exit from it. */
@RunWith(RobolectricTestRunner::class)
class SettingFrgmtTest {
    private val host = Host()
    private val app = host.app as NurseApp
    /**
     * A getter, so each read goes through settingMgr again and sees whichever setting object it
     * holds at that moment.
     */
    private val setting get() = app.settingMgr.setting
    private lateinit var server: TestServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Clears the global flag that Ward.tap also polls, so each test starts with it cleared.
        g_checking = false
        server = TestServer()
        server.routes["/api/login/"] = """{"status":0,"data":{"name":"王丽","role":1,"id":1,"org":"o",
            "community":"c","building":"b","floor":"f","area":"a","org_id":1,"community_id":1,"building_id":11,
            "floor_id":111,"area_id":1,"watchArea":7}}"""
        server.routes["/api/orgs/"] = """{"status":0,"data":[]}"""
        server.routes["/api/device/"] = """{"status":0,"data":[]}"""
        server.routes["/api/logout/"] = """{"status":0}"""
        server.routes["/api/app_update_description/"] = """{"status":1,"message":"none"}"""
    }

    @After
    fun tearDown() {
        host.stop()
        // main is only set once login() has run; the isInitialized check keeps teardown from
        // throwing for a test that failed before that.
        if (::main.isInitialized) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main)
        server.close()
        MobPush.restartPush()
    }

    private fun typeLogin(user: String) {
        later()
        host.logIn(user)
        // Waits until the app's listener reports a login and the main screen's exitTxt view exists
        // before switching to the settings tab.
        host.settle(8.0) { app.listener.login && host.view("exitTxt") != null }
        host.view("nav_setting")!!.performClick()
        host.settle(0.3)
        later()
    }

    private fun login(user: String) {
        main = host.toLogin() as MainActivity
        typeLogin(user)
    }

    /** Lets the 666 ms double-click guard of the last tap pass. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    private fun tap(id: String) {
        host.view(id)!!.performClick()
        later()
    }

    /**
     * Drains the activities started for a result, in order, and returns the first with this
     * action; when none matches, the sequence ends at null and first() throws
     * NoSuchElementException.
     */
    private fun askedFor(action: String): Intent =
        generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }.first { it.action == action }

    private fun cfg(user: String) = File(app.filesDir, "$user.cfg").readBytes()

    @Test
    fun switchesSavedForTheUserAndPushAsksThroughSystemSettings() {
        login("nurse1")
        assertNotNull(host.byText("nurse1"))
        tap("audio_group")
        tap("vibrate_group")
        // Both taps cleared their bytes while push and working are still 1; the byte order is
        // audio, vibrate, push, working.
        assertArrayEquals(byteArrayOf(0, 0, 1, 1), cfg("nurse1"))
        assertNotNull(host.byText("关"))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        tap("push_group")
        // With system notifications blocked, this tap turns push off in the setting.
        assertFalse(setting.stPush)
        tap("push_group")
        // Turning push back on while notifications are blocked sends the nurse to the system's
        // notification settings for this package.
        val ask = askedFor(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        assertEquals(app.packageName, ask.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null)
        host.settle(0.5) { host.byText(app.getString(R.string.notify_failed)) != null }
        assertNotNull(host.byText(app.getString(R.string.notify_failed)))
        assertFalse(setting.stPush)
        tap("push_group")
        val again = askedFor(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        notifications.setNotificationsEnabled(true)
        // The result code is still CANCELED, yet push ends up on, so the screen goes by whether
        // notifications are enabled on return, not by the result code.
        shadowOf(main).receiveResult(again, Activity.RESULT_CANCELED, null)
        assertTrue(setting.stPush)
        assertArrayEquals(byteArrayOf(0, 0, 1, 1), cfg("nurse1"))

        tap("about_txt")
        assertNotNull(host.byText("版本号：1.0"))
    }

    @Test
    fun exitReturnsToLoginWithAutoLoginOffAndEndsTheSession() {
        login("nurse1")
        tap("audio_group")
        // Cleared so the checks below only see what exit sends.
        server.received.clear()
        host.view("exitTxt")!!.performClick()
        assertNotNull(server.request("/api/logout/"))
        val loggedOut = { server.received.any { it["cmd"].asString == "logout" } }
        // Exit is done when the login button is back, app.login.logout has dropped back to false
        // and a message with cmd logout has reached the server.
        host.settle(5.0) { host.view("btn_login") != null && !app.login.logout && loggedOut() }
        assertNotNull(host.view("btn_login"))
        assertTrue(loggedOut())
        assertFalse(app.listener.login)
        assertTrue(MobPush.isPushStopped())
        // The auto-login byte can be written after the screen has switched, so it is awaited
        // before being asserted.
        host.settle(1.0) { File(app.filesDir, "login").readBytes()[0] == 0.toByte() }
        assertEquals(0.toByte(), File(app.filesDir, "login").readBytes()[0])
        assertEquals("", setting.stName)
        assertEquals(-1, app.login.id)
        assertTrue(app.deviceModel.devices.isEmpty())

        // another nurse logs in with her own settings; the first one's stay in her file
        typeLogin("nurse2")
        assertEquals("nurse2", setting.stName)
        assertTrue(setting.stAudio)
        // nurse1's file keeps audio off and vibrate on from her session, while nurse2 starts with
        // audio on.
        assertArrayEquals(byteArrayOf(0, 1, 1, 1), cfg("nurse1"))
    }

    @Test
    fun exitWithAnUnreadableLogoutReplyStillEndsTheLogoutAndItsLog() {
        // A reply that is not JSON at all; logout must still clear its flag, and exit.log must end
        // with four newlines.
        server.routes["/api/logout/"] = "OK"
        login("nurse1")
        host.view("exitTxt")!!.performClick()
        assertNotNull(server.request("/api/logout/"))
        host.settle(5.0) { !app.login.logout }
        assertFalse(app.login.logout)
        assertTrue(File(app.getExternalFilesDir("logs"), "exit.log").readText().endsWith("\n\n\n\n"))
    }
}
