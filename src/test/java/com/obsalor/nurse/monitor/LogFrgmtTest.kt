/*
 * Tests the alert log page opened from the daily screen. The log fragment asks /api/log/ with the
 * device, the page number and a page size of 16, then shows the page and a page-of-pages label. At
 * the first or last page it refuses to step further, with a toast and no request. Its empty row
 * reports loading, a refusal from the server, an unreadable reply and a network failure. page()
 * builds a page reply, and noLogRequest() checks that the server holds no log request.
 */
package com.obsalor.nurse.monitor

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.Host
import com.obsalor.nurse.TestServer
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A resident's alert log from the daily screen, 16 entries a page. */
@RunWith(RobolectricTestRunner::class)
class LogFrgmtTest {
    private val host = Host()
    private lateinit var server: TestServer
    private lateinit var ward: Ward

    @Before
    fun setUp() {
        server = TestServer()
        ward = Ward(host, server)
    }

    @After
    fun tearDown() {
        host.stop()
        server.close()
    }

    /** Page n of pages: count entries, newest first, logTypes cycling through 0..7. */
    private fun page(n: Int, count: Int, pages: Int) = """{"status":0,"data":{"list":[${(1..count).joinToString(",") {
        """{"logType":${it % 8},"time":"2020-12-1$n ${"%02d".format(24 - it)}:00:00"}""" }}],
        "pageNumber":$n,"pageSize":16,"total":${16 * (pages - 1) + count},"pageTotal":$pages}}"""

    private fun noLogRequest() = server.requests.none { it.path!!.startsWith("/api/log/") }

    @Test
    fun logShowsSixteenAPageAndPagesWithinItsPages() {
        // The route keys end in "&" and serve requests that go on with pageSize=16. page(1, 16, 2)
        // gives a total of 16 × 1 + 16 = 32, and page(2, 3, 2) a total of 19, three of them on
        // page 2.
        server.routes["/api/log/?device=1005&pageNumber=1&"] = page(1, 16, 2)
        server.routes["/api/log/?device=1005&pageNumber=2&"] = page(2, 3, 2)
        ward.openDaily()
        ward.tap(host.view("log_title")!!)
        host.settle(5.0) { host.byText("第 1 / 2 页") != null }
        assertEquals("/api/log/?device=1005&pageNumber=1&pageSize=16", server.request("/api/log/")!!.path)
        val rows = (host.view("alert_list") as RecyclerView).adapter!!
        assertEquals(16, rows.itemCount)
        assertNotNull(host.byText("106房 吴秀英 报警日志"))
        // Entry it on page n is timed at 24 − it o'clock on 2020-12-1n, so page 1's first entry is
        // 23:00 on 12-11 and page 2's third is 21:00 on 12-12.
        assertNotNull(host.byText("2020-12-11 23:00:00"))
        assertNotNull(host.byText("解除呼叫"))

        // On page 1 the left arrow only toasts, and noLogRequest confirms that nothing was sent.
        ward.tap(host.view("left")!!)
        host.settle(2.0) { host.byText("已到第1页") != null }
        assertNotNull(host.byText("已到第1页"))
        assertTrue(noLogRequest())
        ward.tap(host.view("right")!!)
        assertEquals("/api/log/?device=1005&pageNumber=2&pageSize=16", server.request("/api/log/")!!.path)
        host.settle(3.0) { rows.itemCount == 3 && host.byText("第 2 / 2 页") != null }
        assertNotNull(host.byText("2020-12-12 21:00:00"))
        // Page 2 of 2 is the last, so the right arrow is refused the same way.
        ward.tap(host.view("right")!!)
        host.settle(2.0) { host.byText("已到最后一页") != null }
        assertNotNull(host.byText("已到最后一页"))
        assertTrue(noLogRequest())
        ward.tap(host.view("left")!!)
        assertEquals("/api/log/?device=1005&pageNumber=1&pageSize=16", server.request("/api/log/")!!.path)
        host.settle(3.0) { rows.itemCount == 16 }
        assertNotNull(host.byText("第 1 / 2 页"))
    }

    @Test
    fun aPageReplyChangesTheListOnTheUiThread() {
        server.routes["/api/log/?device=1005&pageNumber=1&"] = page(1, 16, 2)
        server.routes["/api/log/?device=1005&pageNumber=2&"] = page(2, 3, 2)
        ward.openDaily()
        ward.tap(host.view("log_title")!!)
        host.settle(5.0) { host.byText("第 1 / 2 页") != null }
        val rows = (host.view("alert_list") as RecyclerView).adapter!!
        ward.tap(host.view("right")!!)
        assertNotNull(server.request("/api/log/?device=1005&pageNumber=2&"))
        Thread.sleep(1500) // the reply is in, the main looper has not run
        assertEquals("the list waits for the UI thread", 16, rows.itemCount)
        host.settle(3.0) { rows.itemCount == 3 }
        assertEquals(3, rows.itemCount)
    }

    @Test
    fun theEmptyRowTellsLoadingRefusalAndFailure() {
        // Wraps TestServer's own dispatcher, so the log routes still answer. While reply is the
        // delaying function, their headers come a second late, which keeps the loading text on
        // screen long enough to be seen.
        val routes = server.http.dispatcher
        var reply: (MockResponse) -> MockResponse = { it.setHeadersDelay(1, TimeUnit.SECONDS) }
        server.http.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes.dispatch(request).let { if (request.path!!.startsWith("/api/log/")) reply(it) else it }
        }
        // A reply with status 1 is a refusal, and its message is shown in the empty row.
        server.routes["/api/log/"] = """{"status":1,"message":"设备不存在"}"""
        ward.openDaily()
        ward.tap(host.view("log_icon")!!)
        host.settle(0.8) { host.byText("加载中") != null }
        assertNotNull(host.byText("加载中"))
        host.settle(3.0) { host.byText("设备不存在") != null }
        assertNotNull(host.byText("设备不存在"))
        val log = (host.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("log") as LogFrgmt
        // A single row of view type -1, the empty row, carries the message.
        assertEquals("the empty row", listOf(1, -1), listOf(log.adapter.itemCount, log.adapter.getItemViewType(0)))

        // From here on, log replies come without delay.
        reply = { it }
        // A body that is not JSON shows the log-failure text.
        server.routes["/api/log/"] = "<html>busy</html>"
        log.getAlertLog("1005", 1)
        host.settle(3.0) { host.byText("查寻日志失败") != null }
        assertNotNull(host.byText("查寻日志失败"))

        // With the server shut down, the request cannot connect and the network-failure text shows
        // instead. getAlertLog is called directly for device 1005, page 1.
        server.http.shutdown()
        log.getAlertLog("1005", 1)
        host.settle(5.0) { host.byText("查寻失败，请在网络状态良好时重试！") != null }
        assertNotNull(host.byText("查寻失败，请在网络状态良好时重试！"))
    }
}
