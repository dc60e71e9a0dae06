/*
 * Checks SettingMgr's save and load against real files in the Robolectric app's filesDir,
 * switching users by changing stName on the one shared setting object between calls. saveSetting
 * writes the four switches under the current name and loadSetting reads them back for the current
 * name, so whose values are loaded depends only on stName at call time.
 */
package com.obsalor.nurse.setting

import com.obsalor.nurse.app.NurseApp
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** SettingMgr's per-user files: <filesDir>/<user>.cfg, one byte each for audio, vibrate, push, working. */
@RunWith(RobolectricTestRunner::class)
class SettingMgrTest {
    private val app = RuntimeEnvironment.getApplication() as NurseApp
    private val mgr = SettingMgr(app)
    private val s = mgr.setting
    private fun cfg(user: String) = File(app.filesDir, "$user.cfg")
    /**
     * Same order as the bytes of a .cfg file.
     */
    private fun values() = listOf(s.stAudio, s.stVibrate, s.stPush, s.stWorking)

    @Test
    fun eachUserHasOwnFourByteFileAndThreeByteFilesKeepWorking() {
        // no user name: no file written
        s.stAudio = false
        mgr.saveSetting()
        assertFalse(app.filesDir.list()!!.any { it.endsWith(".cfg") })

        s.stName = "nurseA"
        s.stVibrate = true; s.stPush = false; s.stWorking = false
        mgr.saveSetting()
        assertArrayEquals(byteArrayOf(0, 1, 0, 0), cfg("nurseA").readBytes())
        s.stName = "nurseB"
        s.stAudio = true; s.stVibrate = false; s.stPush = true; s.stWorking = true
        mgr.saveSetting()
        assertArrayEquals(byteArrayOf(1, 0, 1, 1), cfg("nurseB").readBytes())

        s.stName = "nurseA"
        mgr.loadSetting()
        assertEquals(listOf(false, true, false, false), values())
        s.stName = "nurseB"
        mgr.loadSetting()
        assertEquals(listOf(true, false, true, true), values())

        // a file of an older version, without the working byte: working stays as it was
        cfg("older").writeBytes(byteArrayOf(0, 1, 0))
        s.stName = "older"
        mgr.loadSetting()
        // Working stays true from nurseB's load because the three-byte file has no fourth byte to
        // overwrite it.
        assertEquals(listOf(false, true, false, true), values())
        s.stWorking = false
        mgr.loadSetting()
        // After working is set to false by hand, loading again keeps it false, so a missing byte
        // leaves its switch untouched rather than resetting it.
        assertEquals(listOf(false, true, false, false), values())
    }
}
