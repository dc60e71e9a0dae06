package com.obsalor.nurse.app

import com.obsalor.nurse.Host
import com.obsalor.nurse.TestServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashFrgmtTest {
    private val host = Host()
    private lateinit var server: TestServer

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
        assertFalse(enter.isEnabled)
        host.view("privacyAgree")!!.performClick()
        assertTrue(enter.isEnabled)
        enter.performClick()
        host.settle(3.0) { host.view("btn_login") != null }
        assertNotNull(host.view("btn_login"))
    }
}
