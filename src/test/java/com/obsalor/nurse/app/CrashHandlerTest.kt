/*
 * Covers the app's crash handling under Robolectric: uncaught exceptions are written to crash.log
 * in the external "logs" directory and handed on to the handler that was in place before. The
 * first test goes through the started app. It waits for the VIBRATE permission and for a network
 * change to reach the app log, then crashes a thread. The second test builds CrashHandler
 * instances directly over a recording handler, and then over none. The default uncaught-exception
 * handler is process-wide, so setUp saves it and tearDown restores it; otherwise later tests would
 * inherit whatever handler a test left installed.
 */
package com.obsalor.nurse.app

import com.obsalor.nurse.Host
import java.io.File
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The crash.log from the app's CrashHandler, handed on to the earlier handler; the app log after permissions. */
@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    private val host = Host()
    private val app = host.app as NurseApp
    private val logs get() = app.getExternalFilesDir("logs")!!
    /**
     * The default handler from before the test, possibly null; tearDown puts it back.
     */
    private var saved: Thread.UncaughtExceptionHandler? = null

    @Before
    fun setUp() {
        saved = Thread.getDefaultUncaughtExceptionHandler()
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved)
        host.stop()
    }

    /**
     * The exception escapes on a new thread named "crasher", so the default handler runs on that
     * thread. join returns only after that thread ends, so crash.log is written before the caller
     * reads it.
     */
    private fun crash(message: String) = thread(name = "crasher") { throw IllegalStateException(message) }.join()

    @Test
    fun uncaughtExceptionGoesToCrashLogAndAppLogStartsAfterPermissions() {
        host.start()
        // A permission check result of 0 means granted; the app log is checked only after this
        // point.
        host.settle(2.0) { host.app.checkSelfPermission(android.Manifest.permission.VIBRATE) == 0 }
        host.network(true)
        val appLog = File(logs, "jkyfns.log")
        host.settle(2.0) { appLog.readText().contains("NetReceiver") }
        assertTrue(appLog.readText().contains("NetReceiver"))

        // The handler the app installed at start must be the current default, or the crash below
        // would bypass it.
        assertSame(app.crash, Thread.getDefaultUncaughtExceptionHandler())
        crash("an uncaught failure")
        val log = File(logs, "crash.log").readText()
        assertTrue(log.contains("name = crasher"))
        assertTrue(log.contains("IllegalStateException: an uncaught failure"))
    }

    @Test
    fun handsOnToTheEarlierHandlerAndStandsAlone() {
        val seen = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        // Wraps the recording handler set just above, so the crash should reach both the log and
        // `seen`.
        CrashHandler(app).start()
        crash("first")
        assertEquals(listOf("first"), seen.map { it.message })
        assertTrue(File(logs, "crash.log").readText().contains("first"))

        // With no earlier handler, the second CrashHandler has nothing to hand on to. So `seen`
        // must stay at one entry, and crash.log must hold only the second crash.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CrashHandler(app).start()
        crash("second")
        assertEquals(1, seen.size)
        val log = File(logs, "crash.log").readText()
        assertTrue(log.contains("second"))
        assertFalse(log.contains("first"))
    }
}
