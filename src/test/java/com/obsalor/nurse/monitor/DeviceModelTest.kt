/*
 * Tests DeviceModel and OldieModel on hand-built devices. warningSize and refreshSound count the
 * alarms of online devices, and refreshSound plays one sound per kind of alarm. cancelWarning is
 * run against a socket that never answers. The companion's device() builder, used by the other
 * monitor tests, fills a Device with a heart value of 130 and a breath value of 30.
 */
package com.obsalor.nurse.monitor

import com.obsalor.nurse.R
import com.obsalor.nurse.app.cm
import com.obsalor.nurse.monitor.MonitorFrgmtTest.Companion.played
import com.obsalor.nurse.util.SoundPool
import org.junit.After
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DeviceModel's count of open warnings and its sound refresh (the working switch and the notification use them). */
@RunWith(RobolectricTestRunner::class)
class DeviceModelTest {
    /**
     * The sound player is reset before and after each test, so the play counts checked here are
     * not left over from another test.
     */
    @Before
    fun setUp() = SoundPool.resetSound()

    @After
    fun tearDown() = SoundPool.resetSound()

    @Test
    fun warningSizeCountsOnlineAlarmsOnly() {
        val model = DeviceModel()
        model.devices = arrayListOf(
            device("1"), device("2", sos = 1), device("3", status = 0, sos = 2), device("4", sensor = 0, warning = 1),
            device("5", warning = 1, onBed = 0), device("6", sensor = 0, sos = 3), device("7", heart = 1),
            device("8", onBed = 0, breathe = 1))
        // Device 3 is offline. Device 4 has lost its sensor, which drops its warning, while device
        // 6's voice call (sos 3) still counts without a sensor.
        assertEquals(5, model.warningSize()) // 2, 5, 6, 7, 8
    }

    @Test
    fun refreshSoundPlaysEachOpenAlarmsKindOnce() {
        val model = DeviceModel()
        model.devices = arrayListOf(
            device("1", sos = 1), device("2", sos = 1), device("3", sos = 2), device("4", sos = 3),
            device("5", warning = 1, heart = 1), device("6", onBed = 0, heart = 1), device("7", breathe = 1),
            device("8", status = 0, sos = 1))
        // Device 6 is off bed, so its heart alarm is not counted, and device 8 is offline. The two
        // plain calls share one call sound, and device 5's warning takes the place of its heart
        // alarm, so heart_ex does not play.
        assertEquals(6, model.refreshSound()) // 1, 2, 3, 4, 5, 7
        assertEquals(listOf(1, 1, 1, 1, 0, 1), listOf(R.raw.call, R.raw.sos, R.raw.voice_sos, R.raw.warning,
            R.raw.heart_ex, R.raw.breathe_ex).map { played(it) })
    }

    @Test
    fun cancelWarningGivesUpOnASilentServer() {
        val host = System.getProperty("nurse.host", "127.0.0.1")
        cm[host] = listOf() // a logged-in nurse's cookies
        ServerSocket().use { silent -> // takes the connection, never answers
            silent.reuseAddress = true
            // The request goes to this host on port 9000, where the bound socket accepts the
            // connection but never replies.
            silent.bind(InetSocketAddress(host, 9000))
            val failed = CountDownLatch(1)
            // The first callback is the one awaited as failure; the test passes only if it runs
            // within 25 seconds.
            DeviceModel().cancelWarning("1", { failed.countDown() }, {})
            assertTrue(failed.await(25, TimeUnit.SECONDS))
        }
    }

    @Test
    fun oldieRoomFilterOfRole0KeepsAllOldies() {
        val model = OldieModel()
        model.allOldies.addAll(listOf(Elderly().apply { watchArea = 1 }, Elderly().apply { watchArea = 2 }))
        // With role 0, allOldies stays whole; getOldies(1) then keeps only the oldie whose
        // watchArea is 1.
        model.getOldies("101", 0)
        model.getOldies(1)
        assertEquals(listOf(2, 1), listOf(model.allOldies.size, model.oldies.size))
    }

    companion object {
        fun device(id: String, status: Int = 1, sensor: Int = 1, sos: Int = 0, warning: Int = 0, onBed: Int = 1,
                   heart: Int = 0, breathe: Int = 0) = Device().also {
            it.device = id
            it.deviceStatus = status
            it.sensor = sensor
            it.sos = sos
            it.warning = warning
            it.onBed = onBed
            it.heart.status = heart
            // The fixed readings pair with the desc texts that typeString shows, as in 心率过快 : 130.
            it.heart.value = 130
            it.heart.desc = "心率过快"
            it.breathe.status = breathe
            it.breathe.value = 30
            it.breathe.desc = "呼吸过快"
        }
    }
}
