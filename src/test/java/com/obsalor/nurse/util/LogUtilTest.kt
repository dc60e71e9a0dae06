/*
 * Turns LogUtil's file output on, logs from two named threads and polls the log file in the app's
 * external logs directory until the seven tagged lines appear, then checks their layout. The
 * finally block stops logging and restores TO_FILE for other tests.
 */
package com.obsalor.nurse.util

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** LogUtil's file lines: "<time> [ <thread id, 4 wide> , <thread name, 11 wide> / <level> ] <tag> <message>". */
@RunWith(RobolectricTestRunner::class)
class LogUtilTest {
    @Test
    fun linesCarryTimeThreadAndLevel() {
        val was = LogUtil.TO_FILE
        LogUtil.init(true)
        try {
            val worker = Thread({
                LogUtil.v("T13", "one"); LogUtil.d("T13", "two"); LogUtil.i("T13", "three")
                LogUtil.w("T13", "four"); LogUtil.e("T13", "five"); LogUtil.f("T13", "six")
            }, "worker")
            val long = Thread({ LogUtil.e("T13", "seven") }, "a-long-thread-name")
            worker.start(); worker.join(); long.start(); long.join()
            val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir("logs"), "jkyfns.log")
            var lines = listOf<String>()
            val end = System.currentTimeMillis() + 3000
            // Lines reach the file some time after the calls return, so the file is re-read every
            // 20 ms for up to 3 s.
            while (lines.size < 7 && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                lines = file.readLines().filter { it.contains(" T13 ") }
            }
            // Thread ids are padded to four columns, so id 12 appears as two spaces then 12;
            // longer ids are cut to five characters.
            fun id(t: Thread) = t.id.toString().let { if (it.length > 4) it.substring(0, 5) else it.padStart(4) }
            val time = """\d{4}-\S+-\d{2} \d{2}:\d{2}:\d{2}:\d{3}"""
            assertTrue(lines[0], Regex("""$time \[ ${id(worker)} , worker      / 1 ] T13 one""").matches(lines[0]))
            assertEquals(listOf(1, 2, 3, 4, 5, 6), lines.take(6).map { it.substringAfter(" / ").substringBefore(" ]").toInt() })
            // The 18-character thread name is cut to its first 8 characters plus three dots, which
            // fills the same 11 columns that pad worker with five spaces.
            assertTrue(lines[6], lines[6].endsWith("[ ${id(long)} , a-long-t... / 5 ] T13 seven"))
        } finally {
            LogUtil.stopLog()
            LogUtil.TO_FILE = was
        }
    }
}
