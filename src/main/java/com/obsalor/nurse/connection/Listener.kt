package com.obsalor.nurse.connection

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.SocketTimeout
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.host
import com.obsalor.nurse.app.port
import com.obsalor.nurse.monitor.Device
import com.obsalor.nurse.monitor.DeviceObserver
import com.obsalor.nurse.util.LogUtil
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread

/*
 * Real-time session with the care server: a TCP socket to host:port (app/Vals.kt).
 *
 * Wire format, both ways: one JSON object a line, UTF-8, ended by "\n". Every object has "cmd".
 *
 * app -> server
 *   {"cmd":"login","cookie":"<session cookie of the HTTP login>","imei":"<IMEI>","watchArea":0}
 *   {"cmd":"push","status":1}                 push notifications on (1) or off (0)
 *   {"cmd":"logout"}                          end of the session, the socket is closed after it
 *
 * server -> app
 *   {"cmd":"login","status":0}                session accepted (non-zero status + "message": refused)
 *   {"cmd":"heartbeat","time":"HH:mm:ss"}     every few seconds; a silence longer than SocketTimeout
 *                                             counts as a lost connection
 *   {"cmd":"push","status":1}                 answer to "push": the push state now set (negative: failed)
 *   {"cmd":<event>,"data":<device>}           a device event, <device> as /api/device/ lists it:
 *       {"device":"1001","deviceStatus":1,"sensor":1,"sos":0,"warning":0,"onBed":1,"time":"HH:mm",
 *        "heart":{"device_id":1001,"status":0,"value":72,"desc":"","time":"HH:mm"},"breathe":{...},
 *        "elderly":{...}}
 *     <event>: "call", "sos", "voice_sos", "out_of_bed"     an alarm was raised
 *              "remove"                                      the device's alarm was cleared
 *              "status"                                      online/offline, back in bed, ...
 *              "heart_breathe"                               a heart/breath reading (heart.value, breathe.value)
 *              "heart_ex", "breathe_ex"                      a heart/breath anomaly (heart or breathe object)
 */
class Listener(var app: NurseApp) {

    var IMEI: String? = ""
    var watchArea = -1
    var cookie = ""

    /** True while the socket session is logged in. */
    @Volatile
    var login = false

    var deviceObserver: DeviceObserver? = null
    var listener: SocketListener? = null
    var loginCallback: (() -> Unit)? = null

    private var socket: Socket? = null
    private var writer: BufferedWriter? = null
    // True until login() is called and again after close(); no reconnect while closed.
    @Volatile
    private var closed = true
    @Volatile
    private var reconnecting = false
    private val connectLock = Any()
    private val pushCallbacks = ConcurrentLinkedQueue<(Int) -> Unit>()
    private val gson = Gson()

    fun login() {
        closed = false
        thread(isDaemon = true, name = "nurse-login") { connectAndLogin() }
    }

    private fun connectAndLogin() {
        synchronized(connectLock) {
            if (closed) return
            if (socket == null) {
                val s = Socket()
                try {
                    s.connect(InetSocketAddress(host, port), (connectTimeout * 1000).toInt())
                    s.soTimeout = SocketTimeout
                } catch (e: Exception) {
                    LogUtil.e("Listener", "connect $host:$port failed : ${e.message}")
                    try { s.close() } catch (x: Exception) { }
                    login = false
                    listener?.onSocketFailed()
                    reconnectLater()
                    return
                }
                synchronized(this) {
                    if (closed) {
                        s.close()
                        return
                    }
                    socket = s
                    writer = BufferedWriter(OutputStreamWriter(s.getOutputStream(), Charsets.UTF_8))
                }
                thread(isDaemon = true, name = "nurse-socket") { read(s) }
            }
            val msg = JsonObject().apply {
                addProperty("cmd", "login")
                addProperty("cookie", cookie)
                addProperty("imei", IMEI ?: "")
                addProperty("watchArea", watchArea)
            }
            send(msg)
        }
    }

    fun pushSwitch(status: Int, callback: (Int) -> Unit) {
        val msg = JsonObject().apply {
            addProperty("cmd", "push")
            addProperty("status", status)
        }
        pushCallbacks.add(callback)
        if (!login || !send(msg)) {
            if (pushCallbacks.remove(callback)) {
                thread(isDaemon = true) { callback(-1) }
            }
        }
    }

    fun close() {
        closed = true
        login = false
        val s: Socket?
        val w: BufferedWriter?
        synchronized(this) {
            s = socket
            w = writer
            socket = null
            writer = null
        }
        if (s == null) return
        thread(isDaemon = true) {
            try {
                w?.write("{\"cmd\":\"logout\"}\n")
                w?.flush()
            } catch (e: Exception) {
            }
            try { s.close() } catch (e: Exception) { }
            failPush()
        }
    }

    private fun send(msg: JsonObject): Boolean {
        val w = writer ?: return false
        try {
            synchronized(w) {
                w.write(msg.toString())
                w.write("\n")
                w.flush()
            }
            return true
        } catch (e: Exception) {
            LogUtil.e("Listener", "send failed : ${e.message}")
            return false
        }
    }

    private fun read(s: Socket) {
        try {
            val reader = BufferedReader(InputStreamReader(s.getInputStream(), Charsets.UTF_8))
            while (true) {
                val line = reader.readLine() ?: break
                if (line.isBlank()) continue
                try {
                    onMessage(JsonParser.parseString(line).asJsonObject)
                } catch (e: Exception) {
                    LogUtil.e("Listener", "bad message $line : ${e.message}")
                }
            }
        } catch (e: Exception) {
            LogUtil.e("Listener", "read failed : ${e.message}")
        }
        lost(s)
    }

    private fun onMessage(msg: JsonObject) {
        val cmd = msg.get("cmd")?.asString ?: return
        when (cmd) {
            "heartbeat" -> listener?.onHearBeat()
            "login" -> {
                val status = msg.get("status")?.asInt ?: -1
                if (status == 0) {
                    login = true
                    LogUtil.e("Listener", "socket login succeed")
                    loginCallback?.invoke()
                } else {
                    // A refused session is not retried; the next login() (a new HTTP login or the
                    // network coming back) tries again.
                    LogUtil.e("Listener", "socket login refused : ${msg.get("message")}")
                    login = false
                    closed = true
                    socket?.close()
                }
            }
            "push" -> pushCallbacks.poll()?.invoke(msg.get("status")?.asInt ?: -1)
            else -> onDevice(cmd, msg)
        }
    }

    private fun onDevice(cmd: String, msg: JsonObject) {
        val device = gson.fromJson(msg.get("data"), Device::class.java) ?: return
        device.elderly.device = device.device
        device.calcWarningType()
        val observer = deviceObserver ?: return
        val id = device.device.toIntOrNull() ?: -1
        when (cmd) {
            "call" -> {
                alarm(device)
                observer.onCall(device)
            }
            "sos" -> {
                alarm(device)
                observer.onSos(device)
            }
            "voice_sos" -> {
                alarm(device)
                observer.onVoiceSos(device)
            }
            "out_of_bed" -> {
                alarm(device)
                observer.onOutingBed(device)
            }
            "remove" -> observer.onRemoveWarning(device)
            "status" -> observer.onStatusChanged(device)
            "heart_breathe" -> observer.onHeartBreathe(id, device.heart.value, device.breathe.value)
            "heart_ex" -> with(device.heart) { observer.onHeartEx(id, status, value, desc, time) }
            "breathe_ex" -> with(device.breathe) { observer.onBreatheEx(id, status, value, desc, time) }
        }
    }

    // deviceModel holds the listed devices (MonitorFrgmt hands it the adapter's list); addWarning
    // copies the alarm into the listed device, so warningSize() counts it.
    private fun alarm(device: Device) {
        if (app.deviceModel.containsWarning(device)) {
            app.deviceModel.addWarning(device)
        }
    }

    private fun lost(s: Socket) {
        synchronized(this) {
            if (s !== socket) return
            socket = null
            writer = null
        }
        try { s.close() } catch (e: Exception) { }
        val wasLogin = login
        login = false
        failPush()
        LogUtil.e("Listener", "socket lost, login was $wasLogin")
        listener?.onSocketFailed()
        reconnectLater()
    }

    private fun failPush() {
        while (true) {
            val callback = pushCallbacks.poll() ?: break
            callback(-1)
        }
    }

    private fun reconnectLater() {
        if (closed || reconnecting) return
        reconnecting = true
        thread(isDaemon = true) {
            Thread.sleep(RECONNECT_DELAY)
            reconnecting = false
            if (!closed && socket == null) {
                listener?.onSocketReconnect()
                login()
            }
        }
    }

    companion object {
        const val RECONNECT_DELAY = 5000L
    }
}
