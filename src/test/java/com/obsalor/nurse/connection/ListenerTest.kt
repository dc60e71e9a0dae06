/*
 * Runs the app's Listener socket session against a TestServer on port 30000. Each DeviceObserver
 * and SocketListener callback, and each completed login, is written as one line to `calls`. The
 * test thread then waits for those lines in order with `next`. setUp wires the callbacks and logs
 * in, and it consumes that first "login" before any test starts. tearDown closes the Listener
 * before the server.
 */
package com.obsalor.nurse.connection

import com.google.gson.Gson
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.monitor.Device
import com.obsalor.nurse.monitor.DeviceObserver
import com.obsalor.nurse.monitor.MonitorFrgmtTest.Companion.dev
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's socket session (its Listener) against a TestServer: event dispatch and a lost connection. */
@RunWith(RobolectricTestRunner::class)
class ListenerTest {
    private lateinit var server: TestServer
    private val app get() = RuntimeEnvironment.getApplication() as NurseApp
    private val calls = LinkedBlockingQueue<String>()

    private fun rec(name: String, d: Device) {
        // Records the device number, its type, its elderly person's device, and how many warnings
        // the device model holds at the moment of the callback.
        calls.add("$name ${d.device} type=${d.type.get()} elderly=${d.elderly.device} open=${app.deviceModel.warningSize()}")
    }

    private val observer = object : DeviceObserver {
        override fun onVoiceSos(device: Device) = rec("voice_sos", device)
        override fun onSos(device: Device) = rec("sos", device)
        override fun onCall(device: Device) = rec("call", device)
        override fun onOutingBed(device: Device) = rec("out_of_bed", device)
        override fun onRemoveWarning(device: Device) = rec("remove", device)
        override fun onStatusChanged(device: Device) = rec("status", device)
        override fun onHeartBreathe(device: Int, heart: Int, breathe: Int) {
            calls.add("heart_breathe $device $heart $breathe")
        }
        // Records status, value and description; the time argument is left out.
        override fun onHeartEx(device: Int, status: Int, value: Int, desc: String, time: String) {
            calls.add("heart_ex $device $status $value $desc")
        }
        override fun onBreatheEx(device: Int, status: Int, value: Int, desc: String, time: String) {
            calls.add("breathe_ex $device $status $value $desc")
        }
    }

    private val socket = object : SocketListener {
        override fun onSocketFailed() { calls.add("failed") }
        override fun onSocketReconnect() { calls.add("reconnect") }
        override fun onHearBeat() { calls.add("heartbeat") }
    }

    @Before
    fun setUp() {
        server = TestServer()
        app.listener.deviceObserver = observer
        app.listener.listener = socket
        app.listener.loginCallback = { calls.add("login") }
        app.listener.login()
        // A login that fails or takes over 10 s leaves null here, and setUp fails.
        assertEquals("login", next())
    }

    @After
    fun tearDown() {
        app.listener.close()
        server.close()
    }

    /**
     * Waits up to 10 s for the next record and returns null on timeout, so a missing callback
     * fails the comparison instead of hanging.
     */
    private fun next() = calls.poll(10, TimeUnit.SECONDS)

    @Test
    fun eventsReachTheirObserverMethod() {
        // the listed device (MonitorFrgmt hands the model its list): an alarm for it counts before the observer runs
        app.deviceModel.devices = arrayListOf(Gson().fromJson(dev("1"), Device::class.java))
        val sent = listOf(
            "call" to dev("1", sos = 1), "sos" to dev("2", sos = 2), "voice_sos" to dev("3", sensor = 0, sos = 3),
            "out_of_bed" to dev("4", warning = 1, onBed = 0), "remove" to dev("1"), "status" to dev("5", status = 0),
            "heart_breathe" to dev("1", heartValue = 80, breatheValue = 20),
            "heart_ex" to dev("1", heart = 1, heartValue = 130), "breathe_ex" to dev("1", breathe = 1, breatheValue = 30),
            "heartbeat" to "{}")
        // Sent back to back; the Listener must hand each to its own observer method, in the order
        // sent.
        for ((cmd, data) in sent) server.send(cmd, data)
        // The type recorded for each command is: call 3, sos 2, voice_sos 1, out_of_bed 4, remove
        // 5 and status -1. The open count is 1 throughout. The call alarm for listed device 1
        // counts before its callback runs, the unlisted devices 2 to 4 add nothing, and the count
        // is still 1 when the remove callback for device 1 runs. With heart status 1 at 130 and
        // breathe status 1 at 30, the descriptions are the "too fast" texts.
        assertEquals(listOf(
            "call 1 type=3 elderly=1 open=1", "sos 2 type=2 elderly=2 open=1", "voice_sos 3 type=1 elderly=3 open=1",
            "out_of_bed 4 type=4 elderly=4 open=1", "remove 1 type=5 elderly=1 open=1", "status 5 type=-1 elderly=5 open=1",
            "heart_breathe 1 80 20", "heart_ex 1 1 130 心率过快", "breathe_ex 1 1 30 呼吸过快", "heartbeat"),
            sent.map { next() })
    }

    @Test
    fun lostConnectionFailsThenReconnects() {
        // Closing the server side of the socket must make the Listener report failure, and clear
        // its login flag, before it reconnects.
        server.dropSocket()
        assertEquals("failed", next())
        assertFalse(app.listener.login)
        assertEquals("reconnect", next())
        assertEquals("login", next())
        // The server has now seen two socket logins, one from setUp and one after the reconnect.
        assertEquals(2, server.received.count { it["cmd"].asString == "login" })
    }
}
