package com.obsalor.nurse

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedWriter
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The server side of a test, where the host setting (nurse.host) points the app: its HTTP requests answered by an
 * OkHttp MockWebServer on port 9000 from `routes` (the longest path prefix wins; none: 404), and its socket on port
 * 30000 speaking connection.Listener's wire format (logins and push switches accepted, events sent by the test).
 */
class TestServer : Closeable {
    val host: String = System.getProperty("nurse.host", "127.0.0.1")
    val http = MockWebServer()
    val routes = ConcurrentHashMap<String, String>()
    val requests = LinkedBlockingQueue<RecordedRequest>()
    /** What the app sent on its socket, one JSON object a line. */
    val received = LinkedBlockingQueue<JsonObject>()
    private val sockets = ServerSocket()
    @Volatile private var writer: BufferedWriter? = null
    @Volatile private var client: Socket? = null

    init {
        http.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path ?: ""
                val body = routes.entries.filter { path.startsWith(it.key) }.maxByOrNull { it.key.length }?.value
                    ?: return MockResponse().setResponseCode(404)
                return MockResponse().addHeader("Set-Cookie", "sessionid=test-session; Path=/").setBody(body)
            }
        }
        http.start(InetAddress.getByName(host), 9000)
        sockets.reuseAddress = true
        sockets.bind(InetSocketAddress(host, 30000))
        thread(isDaemon = true, name = "test-socket") {
            while (!sockets.isClosed) {
                val s = try { sockets.accept() } catch (e: Exception) { break }
                client = s
                val w = s.getOutputStream().bufferedWriter()
                writer = w
                thread(isDaemon = true) {
                    try {
                        s.getInputStream().bufferedReader().forEachLine { line ->
                            val msg = JsonParser.parseString(line).asJsonObject
                            received.add(msg)
                            when (msg["cmd"].asString) {
                                "login" -> write(w, """{"cmd":"login","status":0}""")
                                "push" -> write(w, """{"cmd":"push","status":${msg["status"].asInt}}""")
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private fun write(w: BufferedWriter, line: String) = synchronized(this) {
        w.write(line + "\n")
        w.flush()
    }

    /** A device event to the connected app: cmd as Listener reads it, data a device as /api/device/ lists it. */
    fun send(cmd: String, data: String) = write(writer ?: error("no app connected"), """{"cmd":"$cmd","data":$data}""")

    /** The next request to a path starting with this prefix, waiting up to 10 s. */
    fun request(prefix: String): RecordedRequest? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            val r = requests.poll(100, TimeUnit.MILLISECONDS) ?: continue
            if (r.path?.startsWith(prefix) == true) return r
        }
        return null
    }

    /** Drops the app's socket connection, as a lost network or a server restart does. */
    fun dropSocket() {
        client?.close()
    }

    override fun close() {
        try { client?.close() } catch (e: Exception) {}
        sockets.close()
        http.shutdown()
    }
}
