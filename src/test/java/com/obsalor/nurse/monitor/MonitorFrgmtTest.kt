/*
 * Runs the Monitor tab through the real NurseApp and MainActivity, logged in by login() against a
 * TestServer. Its routes serve the device list, the org tree and the restore call, and its send()
 * pushes socket events. The tests read cards through the RecyclerView's DeviceAdapter and sounds
 * through played(), which counts playbacks on SoundPlayer's private pool under Robolectric.
 * Notifications and the nav badge are read through the system shadows. tearDown stops the host,
 * closes the server and resets the sound pool, so each test starts without these pieces of state.
 */
package com.obsalor.nurse.monitor

import android.app.Notification
import android.app.NotificationManager
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalor.nurse.Host
import com.obsalor.nurse.R
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.g_checking
import com.obsalor.nurse.util.SoundPlayer
import com.obsalor.nurse.util.SoundPool
import java.io.File
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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

/** The Monitor tab, through the real app logged in against a TestServer. */
@RunWith(RobolectricTestRunner::class)
class MonitorFrgmtTest {
    private val host = Host()
    private lateinit var server: TestServer
    private val app get() = host.app as NurseApp
    private val main get() = host.activity as MainActivity

    @Before
    fun setUp() {
        server = TestServer()
        g_checking = false // the login button's double-tap guard is a static another test may have left set
    }

    @After
    fun tearDown() {
        host.stop()
        server.close()
        SoundPool.resetSound()
    }

    @Test
    fun cardsLoadInAlarmOrder_failedListRetriesOnTap() {
        login() // no device route yet: the list request fails
        // A failed list request shows the FAILED text in the list, and tapping it is the retry.
        host.settle(8.0) { host.byText(FAILED) != null }
        server.routes["/api/device/"] = list(dev("1"), dev("2", status = 0), dev("3", warning = 1, onBed = 0),
            dev("4", heart = 1), dev("5", sensor = 0), dev("6", breathe = 1), dev("7", sos = 1), dev("8", sos = 4))
        host.click(host.byText(FAILED)!!)
        host.settle(8.0) { adapter().devices.size == 8 }
        // The query takes the community, building and floor ids 1, 11 and 111 from the login
        // reply.
        assertEquals("/api/device/?community=1&building=11&floor=111", server.request("/api/device/")!!.path)
        // alarms go first, latest first; the rest keep the reply's order
        assertEquals(listOf("7", "6", "4", "3", "1", "2", "5", "8"), adapter().devices.map { it.device })
        // Lets the cards bind before their texts are read: device 7 reads 普通呼叫 and device 6 its
        // breath value of 16.
        host.settle(1.0)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("普通呼叫", "呼吸过快 : 16", "在线")))
        (host.view("oldie_list") as RecyclerView).scrollToPosition(5)
        host.settle(1.0)
        // Further down, device 2 reads 离线, and the plain readings 70 and 16 show with their units.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("离线", "70 次/分", "16 次/分")))
        host.view("more")!!.performClick() // a role-1 nurse gets no popup
        assertNull(main.pop)
    }

    @Test
    fun listRefreshedOffTheUiThreadWhileScrolling() {
        server.routes["/api/device/"] = list(*(1..8).map { dev("$it") }.toTypedArray())
        login()
        host.settle(8.0) { adapter().devices.size == 8 }
        host.settle(1.0)
        val rv = host.view("oldie_list") as RecyclerView
        // a refresh as the login callback or the timer runs it, while the nurse scrolls
        thread { (adapter().deviceStatusListener as MonitorFrgmt).refreshDeviceStatus() }.join()
        // Scrolling right after a refresh from another thread must not lose or duplicate cards;
        // the count is checked again once the posted work has run.
        rv.scrollBy(0, rv.height)
        host.settle(2.0)
        host.settle(5.0) { adapter().devices.size == 8 }
        assertEquals(8, adapter().devices.size)
    }

    @Test
    fun alarmsRaiseCardSoundBadgeVibrationNotification_clearingStopsThem() {
        server.routes["/api/device/"] = list(dev("1"), dev("2"), dev("3"))
        login()
        host.settle(8.0) { adapter().devices.size == 3 }
        // A heart_breathe event updates the card's readings in place: 88 replaces 70.
        server.send("heart_breathe", dev("1", heartValue = 88, breatheValue = 21))
        host.settle(3.0) { host.byText("88 次/分") != null }
        server.send("call", dev("3", sos = 1))
        server.send("sos", dev("2", sos = 2))
        server.send("call", dev("1", sos = 1))
        // The notification text carries the count of open alarms in brackets.
        host.settle(3.0) { notice().contains("( 3 )") }
        // The order follows arrival, newest first, not rank: device 1's call sits above device 2's
        // sos.
        assertEquals(listOf("1", "2", "3"), adapter().devices.map { it.device })
        assertTrue(host.texts().containsAll(listOf("普通呼叫", "紧急呼叫")))
        assertEquals(1, played(R.raw.call)) // one call sound for two calls
        assertEquals(1, played(R.raw.sos))
        assertNotNull(main.mainService!!.vibrateTimer)
        assertNotNull(badge())
        // Once all three alarms are removed, the count, the badge, the vibration and the call
        // texts all go.
        for (id in listOf("3", "2", "1")) server.send("remove", dev(id))
        host.settle(3.0) { notice().contains("( 0 )") && badge() == null }
        assertNull(badge())
        assertNull(main.mainService!!.vibrateTimer)
        assertNull(host.byText("普通呼叫"))
        server.send("call", dev("3", sos = 1)) // the cleared sound was stopped, so a new call plays again
        host.settle(3.0) { played(R.raw.call) == 2 }
        assertEquals(2, played(R.raw.call))
    }

    @Test
    fun sensorIconOfAlarmingCardRestoresIt() {
        server.routes["/api/device/"] = list(dev("1"), dev("3", warning = 1, onBed = 0))
        // The restore reply carries device 3 off bed with no warning.
        server.routes["/api/restore/"] = """{"status":0,"data":${dev("3", onBed = 0)}}"""
        login()
        host.settle(8.0) { adapter().devices.size == 2 }
        card(0).findViewById<View>(R.id.sensor).performClick()
        // Tapping the sensor icon of the warning card posts the device id in a JSON body.
        assertEquals("3", JSONObject(server.request("/api/restore/")!!.body.readUtf8()).getString("device"))
        server.send("remove", dev("3", onBed = 0)) // the server's answer to a restore
        host.settle(3.0) { adapter().devices.first().device == "1" }
        assertEquals(listOf("1", "3"), adapter().devices.map { it.device })
        // No open warning is left, and the card drops back below device 1.
        assertEquals(0, app.deviceModel.warningSize())
    }

    @Test
    fun recycledCardKeepsNoTapOfAnotherResident() {
        server.routes["/api/device/"] = list(dev("1"), dev("2"))
        server.routes["/api/restore/"] = """{"status":0,"data":${dev("2")}}"""
        login()
        host.settle(8.0) { adapter().devices.size == 2 }
        // Device 2 goes on top, then device 1; removing device 1's call puts device 2 first again,
        // and card 1 now shows device 1 with no alarm.
        server.send("call", dev("2", sos = 1))
        host.settle(3.0) { adapter().devices.first().device == "2" }
        server.send("call", dev("1", sos = 1))
        host.settle(3.0) { adapter().devices.first().device == "1" }
        server.send("remove", dev("1"))
        host.settle(3.0) { adapter().devices.first().device == "2" }
        card(1).findViewById<View>(R.id.sensor).performClick() // resident 1 has no alarm left
        host.settle(1.0)
        // No restore request at all: the tap goes by the card's current device, not by the one the
        // holder showed before.
        assertFalse(server.requests.any { it.path == "/api/restore/" })
    }

    @Test
    fun role0PicksFloorFromPopup() {
        server.routes["/api/device/"] = list(dev("1"))
        // Floor 112 has its own list route. The org tree has one community and one building, with
        // two floors.
        server.routes["/api/device/?community=1&building=11&floor=112"] = list(dev("6"), dev("7", sos = 1))
        server.routes["/api/orgs/"] = """{"status":0,"data":[{"community_id":1,"label":"东苑社区","children":[
            {"building_id":11,"label":"1号楼","children":[{"floor_id":111,"label":"1层"},{"floor_id":112,"label":"2层"}]}]}]}"""
        login(role = 0)
        // With role 0, the org tree for community 1 is asked for after login.
        host.settle(8.0) { adapter().devices.size == 1 && server.requests.any { it.path == "/api/orgs/1" } }
        host.view("more")!!.performClick()
        host.settle(1.0) { host.byText("2层") != null }
        assertTrue(main.pop!!.isShowing)
        assertTrue(main.pop!!.width > main.window.decorView.width / 2) // wide enough to read the three lists
        host.click(host.byText("2层")!!)
        host.settle(8.0) { adapter().devices.size == 2 }
        assertFalse(main.pop!!.isShowing)
        // The calling device 7 is lifted above device 6.
        assertEquals(listOf("7", "6"), adapter().devices.map { it.device })
        host.settle(1.0) { host.byText("东苑社区 1号楼 2层") != null }
        assertNotNull(host.byText("东苑社区 1号楼 2层"))
    }

    @Test
    fun workingSwitchSetsAllOffAndOn() {
        server.routes["/api/device/"] = list(dev("3", warning = 1, onBed = 0))
        login()
        host.settle(8.0) { adapter().devices.size == 1 }
        val st = app.settingMgr.setting
        // The off-bed warning played once when the list loaded.
        assertEquals(1, played(R.raw.warning))
        host.view("working_click")!!.performClick()
        // Switching off turns audio, vibration, push and working off together and stops the
        // vibration timer.
        assertFalse(st.stAudio || st.stVibrate || st.stPush || st.stWorking)
        // nurse1.cfg stores the four switches as one byte each.
        assertArrayEquals(byteArrayOf(0, 0, 0, 0), File(app.filesDir, "nurse1.cfg").readBytes())
        assertNull(main.mainService!!.vibrateTimer)
        host.view("working_click")!!.performClick() // mobile data is off
        assertTrue(st.stAudio && st.stVibrate && st.stPush && st.stWorking)
        assertArrayEquals(byteArrayOf(1, 1, 1, 1), File(app.filesDir, "nurse1.cfg").readBytes())
        assertEquals(2, played(R.raw.warning)) // the open alarm sounds again
        assertNotNull(main.mainService!!.vibrateTimer)
        // Turning on with mobile data off offers a dialog whose 打开 button starts the wireless
        // settings screen for a result.
        host.settle(1.0) { host.byText("打开") != null }
        host.click(host.byText("打开")!!)
        host.settle(0.5)
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun detailOpensAndCloses() {
        server.routes["/api/device/"] = list(dev("1"))
        login()
        host.settle(8.0) { adapter().devices.size == 1 }
        card(0).findViewById<View>(R.id.detail).performClick()
        host.settle(2.0) { host.byText("居民详情") != null }
        // The detail screen shows the name and device number from the elderly object in the list
        // reply.
        assertTrue(host.texts().containsAll(listOf("住户1", "设备编号：1")))
        host.view("close")!!.performClick()
        host.settle(2.0) { host.byText("居民详情") == null }
        assertNull(host.byText("居民详情"))
        assertNotNull(host.view("oldie_list"))
    }

    /**
     * Routes a login reply with the given role and the org and floor ids that the list query uses.
     * It then logs in through the login screen and waits up to 5 s for the card list.
     */
    private fun login(role: Int = 1) {
        server.routes["/api/login/"] = """{"status":0,"data":{"id":1,"name":"王丽","role":$role,"watchArea":0,
            "area":"看护区","area_id":0,"org":"颐和","org_id":1,"community":"东苑社区","community_id":1,
            "building":"1号楼","building_id":11,"floor":"1层","floor_id":111}}"""
        host.toLogin()
        host.logIn()
        host.settle(5.0) { host.view("oldie_list") != null }
    }

    private fun adapter() = (host.view("oldie_list") as RecyclerView).adapter as DeviceAdapter

    /**
     * Only laid-out positions have a holder, so the !! fails for a card that is off screen.
     */
    private fun card(position: Int) =
        (host.view("oldie_list") as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * getBadge gives null while the Monitor item has no badge.
     */
    private fun badge() = (host.view("MainNavigation") as BottomNavigationView).getBadge(R.id.nav_monitor)

    /**
     * Text of the last posted notification, or an empty string when none has been posted.
     */
    private fun notice() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .lastOrNull()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""

    companion object {
        const val FAILED = "加载失败，点击这里重试！"

        fun played(resId: Int): Int {
            // pool is private in SoundPlayer, so reflection reads it from the shared instance; the
            // Robolectric shadow records each play by resource id.
            val pool = SoundPlayer::class.java.getDeclaredField("pool").apply { isAccessible = true }
                .get(SoundPlayer.instance) as android.media.SoundPool
            return shadowOf(pool).getResourcePlaybacks(resId).size
        }

        /**
         * Wraps device JSON strings in a status-0 list reply.
         */
        fun list(vararg devices: String) = """{"status":0,"data":[${devices.joinToString(",")}]}"""

        /** A device as the server's list and socket events carry it. */
        fun dev(id: String, status: Int = 1, sensor: Int = 1, sos: Int = 0, warning: Int = 0, onBed: Int = 1,
                heart: Int = 0, breathe: Int = 0, heartValue: Int = 70, breatheValue: Int = 16) =
            """{"device":"$id","deviceStatus":$status,"sensor":$sensor,"sos":$sos,"warning":$warning,"onBed":$onBed,
            "time":"08:30","heart":{"status":$heart,"value":$heartValue,"desc":"心率过快","time":"08:30"},
            "breathe":{"status":$breathe,"value":$breatheValue,"desc":"呼吸过快","time":"08:30"},
            "elderly":{"name":"住户$id","device":"$id","room":"10$id","floor":"1层"}}""".replace(Regex("\\s*\n\\s*"), "")
    }
}
