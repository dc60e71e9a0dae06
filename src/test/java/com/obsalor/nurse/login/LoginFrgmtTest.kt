package com.obsalor.nurse.login

import android.widget.EditText
import com.google.gson.JsonParser
import com.obsalor.nurse.Host
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.g_checking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logging in on the login screen, and what each refused login shows. */
@RunWith(RobolectricTestRunner::class)
class LoginFrgmtTest {
    private val host = Host()
    private lateinit var server: TestServer
    private val app get() = host.app as NurseApp

    @Before
    fun setUp() {
        server = TestServer()
        server.routes["/api/device/"] = """{"status":0,"data":[]}"""
        // through the splash as a new user: consent, Enter, the login screen
        host.toLogin()
    }

    @After
    fun tearDown() {
        host.stop()
        server.close()
    }

    private fun type(id: String, text: String) = (host.view(id) as EditText).setText(text)

    /** Taps Login (once the last tap's guard has passed) and waits for the message. */
    private fun tapShows(message: String) {
        host.settle(15.0) { !g_checking }
        host.view("btn_login")!!.performClick()
        host.settle(15.0) { host.byText(message) != null }
        assertNotNull("shows $message: ${host.texts()} busy=$g_checking", host.byText(message))
    }

    @Test
    fun rightPasswordOpensMonitorOfNursesFloor() {
        server.routes["/api/login/"] = """{"status":0,"data":{"id":7,"name":"王丽","role":1,"watchArea":2,
            "area":"护理区","area_id":2,"org":"颐和","org_id":1,"community":"东苑社区","community_id":3,
            "building":"1号楼","building_id":5,"floor":"1层","floor_id":4}}"""
        type("username", "nurse1")
        type("password", "123456")
        host.view("btn_login")!!.performClick()

        val body = JsonParser.parseString(server.request("/api/login/")!!.body.readUtf8()).asJsonObject
        assertEquals("nurse1", body["userName"].asString)
        assertEquals("e10adc3949ba59abbe56e057f20f883e", body["password"].asString)
        // the socket session carries the HTTP session cookie and the nurse's watch area
        host.settle(15.0) { server.received.isNotEmpty() }
        val socketLogin = server.received.poll()!!
        assertEquals("test-session", socketLogin["cookie"].asString)
        assertEquals(2, socketLogin["watchArea"].asInt)
        // the Monitor tab asks for the nurse's own floor and heads the list with it
        host.settle(15.0) { server.requests.any { it.path!!.startsWith("/api/device/") } }
        assertEquals("/api/device/?community=3&building=5&floor=4", server.request("/api/device/")!!.path)
        host.settle(15.0) { host.byText("东苑社区 1号楼 1层") != null }
        assertNotNull(host.byText("东苑社区 1号楼 1层"))
        assertNotNull(host.byText("王丽"))
        assertNotNull(host.byText("监测"))
        // the credentials are saved for the next start (the file a new process reads)
        host.settle(15.0) { Login(app).passwd == "123456" }
        val saved = Login(app)
        assertTrue(saved.auto)
        assertEquals("nurse1", saved.uname)
        assertEquals("123456", saved.passwd)
    }

    @Test
    fun refusedLoginsShowTheirMessage() {
        tapShows("用户名为空！")
        type("username", "nurse1")
        type("password", "  ")
        tapShows("密码为空！")
        type("password", "000000")
        server.routes["/api/login/"] = """{"status":2,"message":"密码错误"}"""
        tapShows("密码错误")
        // a reply that lacks the nurse's fields
        server.routes["/api/login/"] = """{"status":0,"data":{"id":7,"name":"王丽"}}"""
        tapShows("登录异常")
        app.login.logout = true
        tapShows("正在退出，请稍后!")
        app.login.logout = false
        server.http.shutdown()
        tapShows("请求失败")
        assertNotNull(host.view("btn_login"))
        assertFalse(app.login.auto)
    }
}
