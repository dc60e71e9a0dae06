/*
 * Drives MainActivity's lifecycle by hand through the instrumentation. After each step it checks
 * three flags: the app's foreground flag, its visible flag and the activity's own isOnForeground.
 * Pause and resume switch the foreground flags. Stop and start switch visibility, which stays true
 * between pause and stop.
 */
package com.obsalor.nurse.app

import androidx.test.platform.app.InstrumentationRegistry
import com.obsalor.nurse.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's LifecycleCallbacks: in the foreground while resumed, visible while started. */
@RunWith(RobolectricTestRunner::class)
class LifecycleCallbacksTest {
    private val host = Host()

    @After
    fun tearDown() = host.stop()

    @Test
    fun foregroundFollowsResumeAndPauseVisibleFollowsStartAndStop() {
        val main = host.start() as MainActivity
        val cb = (host.app as NurseApp).lifeCb
        val inst = InstrumentationRegistry.getInstrumentation()
        // The order is app foreground, app visible, activity foreground, matching each expected
        // list below.
        fun state() = listOf(cb.isApplicationInForeground(), cb.isApplicationVisible(), main.isOnForeground())
        assertEquals(listOf(true, true, true), state())
        inst.callActivityOnPause(main)
        assertEquals(listOf(false, true, false), state())
        inst.callActivityOnStop(main)
        assertEquals(listOf(false, false, false), state())
        inst.callActivityOnStart(main)
        assertEquals(listOf(false, true, false), state())
        inst.callActivityOnResume(main)
        assertEquals(listOf(true, true, true), state())
    }
}
