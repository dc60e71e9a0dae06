/*
 * Drives the daily screen for resident 1005 through Ward and Host against a TestServer. Opening
 * the screen asks /api/live/ for a week, a tapped bar of the week chart picks a day, and each of
 * the four tabs then asks its own endpoint for that day. The tests also cover the limits of the
 * week buttons and check that replies change charts only once the main looper runs. They also test
 * the conversion and formatting code on its own: dailyDataToValues, the chart marker and the two
 * axis formatters.
 */
package com.obsalor.nurse.monitor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.Gson
import com.obsalor.nurse.Host
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.monitor.Ward.Companion.day
import com.obsalor.nurse.monitor.Ward.Companion.rec
import com.obsalor.nurse.monitor.Ward.Companion.week
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The daily screen, its week chart and its four tabs. */
@RunWith(RobolectricTestRunner::class)
class DailyFrgmtTest {
    private val host = Host()
    private lateinit var server: TestServer
    private lateinit var ward: Ward

    @Before
    fun setUp() {
        // A new server and Ward per test, so routes and recorded requests start empty each time.
        server = TestServer()
        ward = Ward(host, server)
    }

    @After
    fun tearDown() {
        host.stop()
        server.close()
    }

    private fun texts(vararg v: CharSequence) = v.map { it.toString() }

    @Test
    fun weekBarsAndATappedDayFillTheFourTabs() {
        ward.openDaily()
        assertEquals("/api/live/1005", server.request("/api/live/")!!.path)
        assertNotNull("the reply's last day is shown", host.byText("12-15 星期二"))
        val chart = host.view("week_chart") as BarChart
        // Data set 1 holds one bar per day at x 1 to 7, with Monday at x 1; a day with no records
        // carries no data object, so tapping it selects nothing.
        val bars = chart.data.getDataSetByIndex(1).values
        assertEquals(listOf(1f, 2f, 3f, 4f, 5f, 6f, 7f), bars.map { it.x })
        assertNull("a blank day has no data to select", bars[2].data)

        // Monday's bar tapped at 01:00 (90000 s of the day drawn from 12:00): its stay in bed from 23:01
        ward.show(chart)
        // xToPx and yToPx turn chart values into touch pixels. The stay in bed runs from 23:01,
        // 82860 s, to 06:00, 108000 s, so y 90000 falls inside it. The 25140 s between reads
        // 6小时59分.
        ward.touch(chart, chart.xToPx(1f), chart.yToPx(90000f, chart.axisLeft))
        host.settle(2.0) { host.byText("12-14 星期一") != null }
        val marker = chart.marker as ChartMaker
        assertEquals(listOf("在床 6小时59分", "23:01", "06:00"), texts(marker.markerType.text, marker.markerBegin.text, marker.markerEnd.text))
        assertEquals(View.VISIBLE, marker.root.visibility)
        assertNotNull(host.byText("12-14 星期一"))

        // the time tip opens and closes
        ward.tap(host.view("qs")!!)
        assertNotNull(host.byText("统计时段：前一日 12:00 至当日 12:00"))
        ward.tap(host.view("toast_close")!!)
        assertNull(host.byText("统计时段：前一日 12:00 至当日 12:00"))

        // every tab asks for Monday and shows it
        ward.tap(host.byText("心率呼吸")!!)
        // Every tab's path ends in the device id and the tapped day, 2020-12-14, not the reply's
        // last day 12-15.
        assertEquals("/heartbreathe/1005/2020-12-14", server.request("/heartbreathe/")!!.path)
        val heart = host.view("heart_rate_chart") as LineChart
        host.settle(3.0) { heart.data.getDataSetByIndex(0).entryCount == 2 }
        // Heart x values count minutes from noon: 10 h × 60 = 600.
        assertEquals("22:00 is 600 min after noon", 600f, heart.data.getDataSetByIndex(0).values[0].x)
        ward.tap(host.byText("睡眠状态统计")!!)
        assertEquals("/sleepstage/1005/2020-12-14", server.request("/sleepstage/")!!.path)
        val stages = (host.view("stage_list") as RecyclerView).adapter!!
        host.settle(3.0) { stages.itemCount == 4 }
        assertEquals(4, stages.itemCount)
        ward.tap(host.byText("翻身")!!)
        assertEquals("/rollover/1005/2020-12-14", server.request("/rollover/")!!.path)
        host.settle(3.0) { host.byText("翻身总次数：3 次") != null }
        assertNotNull(host.byText("单时段最多：2 次"))
    }

    @Test
    fun weekSwitchesStayWithinFiveWeeksAndRefillTheOpenTab() {
        // Answers the pre_week requests of this test with one week, 12-06 to 12-13, whose last day
        // has a stay in bed from 22:00 to 06:00.
        server.routes["/api/live/1005?pre_week="] = week("12-06", "12-13", day(7, "12-13", rec(22, 0, 6, 0, 1)))
        ward.openDaily()
        // Takes the opening week request before the buttons are tried; the none-checks after each
        // refused switch look for any later /api/live/ request.
        server.request("/api/live/")
        ward.tap(host.byText("睡眠状态统计")!!)
        val stages = (host.view("stage_list") as RecyclerView).adapter!!
        host.settle(3.0) { stages.itemCount == 4 }

        // The screen opens on the current week, so there is no next one: only a toast, and no
        // request.
        ward.tap(host.view("next_week")!!)
        host.settle(2.0) { host.byText("没有下一周了") != null }
        assertNotNull(host.byText("没有下一周了"))
        assertTrue(server.requests.none { it.path!!.startsWith("/api/live/") })

        // last week: the open tab empties at once, then shows the last day of that week
        server.routes["/sleepstage/"] = """{"status":0,"data":[{"percent":0.6,"phase":2},{"percent":0.4,"phase":3}]}"""
        // Going back empties the open stage tab at the tap, before any reply. Until the new week
        // and its day come in, the adapter holds only the empty row, view type -10000.
        ward.tap(host.view("last_week")!!)
        assertEquals("only the empty row", -10000, stages.getItemViewType(0))
        assertEquals("/api/live/1005?pre_week=1", server.request("/api/live/")!!.path)
        host.settle(3.0) { stages.itemCount == 2 }
        // The stage request follows the week reply and asks for the new week's last day, 12-13;
        // its two phases give two rows.
        assertEquals("/sleepstage/1005/2020-12-13", server.request("/sleepstage/")!!.path)
        assertNotNull(host.byText("12-06 – 12-13"))
        assertNotNull(host.byText("12-13 星期日"))

        // the turn-over tab likewise
        ward.tap(host.byText("翻身")!!)
        host.settle(3.0) { host.byText("翻身总次数：3 次") != null }
        // Set before the tap, so the refill for the new week's day reads a total of 1.
        server.routes["/rollover/"] = """{"status":0,"data":{"max":1,"total_time":1,"times":[1]}}"""
        ward.tap(host.view("last_week")!!)
        // The turn-over chart is emptied at the tap, before pre_week=2 is answered.
        assertTrue((host.view("rollover_chart") as BarChart).data.dataSets.isEmpty())
        assertEquals("/api/live/1005?pre_week=2", server.request("/api/live/")!!.path)
        host.settle(3.0) { host.byText("翻身总次数：1 次") != null }
        assertNotNull(host.byText("翻身总次数：1 次"))

        // four weeks back is the oldest
        for (n in 3..4) {
            // pre_week 3 and 4 are still asked for. A fifth step back is refused with a toast and
            // no request, so the buttons span the current week and the four before it.
            ward.tap(host.view("last_week")!!)
            assertEquals("/api/live/1005?pre_week=$n", server.request("/api/live/")!!.path)
        }
        ward.tap(host.view("last_week")!!)
        host.settle(2.0) { host.byText("没有上一周了") != null }
        assertNotNull(host.byText("没有上一周了"))
        assertTrue(server.requests.none { it.path!!.startsWith("/api/live/") })
    }

    @Test
    fun weekAndHeartRepliesChangeTheChartsOnTheUiThread() {
        val daily = ward.openDaily()
        val week = daily.binding!!.weekChart
        ward.tap(host.view("last_week")!!)
        // The chart data as it stands right after the tap; the reply must not replace this object
        // until the main looper runs.
        val cleared = week.data
        assertNotNull(server.request("/api/live/1005?pre_week=1"))
        Thread.sleep(1500) // the reply is in, the main looper has not run
        assertSame("the week waits for the UI thread", cleared, week.data)
        // settle lets the looper run; the week reply then brings a new data object with seven day
        // bars.
        host.settle(3.0) { week.data !== cleared }
        assertEquals(7, week.data.getDataSetByIndex(1).entryCount)

        ward.tap(host.byText("心率呼吸")!!)
        val heart = daily.heartFrgmt.chart
        // Same check for the heart curves: the tab's data right after it opens, kept until the
        // looper runs.
        val empty = heart.data
        assertNotNull(server.request("/heartbreathe/"))
        Thread.sleep(1500)
        assertSame("the curves wait for the UI thread", empty, heart.data)
        host.settle(3.0) { heart.data !== empty }
        assertEquals(2, heart.data.getDataSetByIndex(0).entryCount)
    }

    @Test
    fun dailyDataToValuesGroupsRecordsInFourSlotRuns() {
        val f = DailyFrgmt()
        @Suppress("DEPRECATION")
        f.now = Date(120, 11, 16, 9, 0) // 12-16 09:00: day 12-15 is over, 12-16 under way
        // Stack values are seconds from the midnight before the counted day. 13:00 is 46800, 21:01
        // is 75660 and 06:00 the next morning is 108000, so the stay in the first case is 108000 −
        // 75660 = 32340. The segments of a past day add up to 129600, 36 h, which is noon of the
        // next day.
        fun values(date: String, vararg r: String) =
            f.dailyDataToValues(Gson().fromJson(day(3, date, *r), Daily::class.java)).toList()

        // slots: gap, in bed, turning, not working. A 1-2-0 run; a 1-2 run before a stay in bed, which
        // then stands alone; a past day's rest up to 12:00 a gap
        assertEquals(listOf(46800f, 3600f, 60f, 3540f, 18000f, 3600f, 60f, 0f, 0f, 32340f, 0f, 0f, 21600f, 0f, 0f, 0f),
            values("12-15", rec(13, 0, 14, 0, 1), rec(14, 0, 14, 1, 2), rec(14, 1, 15, 0, 0),
                rec(20, 0, 21, 0, 1), rec(21, 0, 21, 1, 2), rec(21, 1, 6, 0, 1)))
        // a turn alone, not working alone, a closing 1-2 pair
        assertEquals(listOf(50400f, 0f, 60f, 0f, 3540f, 0f, 0f, 3600f, 21600f, 3600f, 60f, 0f, 46740f, 0f, 0f, 0f),
            values("12-15", rec(14, 0, 14, 1, 2), rec(15, 0, 16, 0, 0), rec(22, 0, 23, 0, 1), rec(23, 0, 23, 1, 2)))
        // a day under way ends at now (33 h = 09:00); any other type counts as not working
        assertEquals(listOf(46800f, 0f, 0f, 3600f, 0f, 3600f, 0f, 0f, 64800f, 0f, 0f, 0f),
            values("12-16", rec(13, 0, 14, 0, 5), rec(14, 0, 15, 0, 1)))
        // With no records, a day under way is a single gap of 118800 s, 33 h, which reaches
        // exactly to now at 09:00.
        assertEquals(listOf(118800f, 0f, 0f, 0f), values("12-16"))
        // 13:00 to 10:00 the next morning is 75600 s, 21 h; the stack ends at 34 h, past now, and
        // no gap follows.
        assertEquals("no gap after a record past now", listOf(46800f, 75600f, 0f, 0f), values("12-16", rec(13, 0, 10, 0, 1)))
    }

    @Test
    fun markerAndAxesTellClockTimesOfTheDayFromNoon() {
        // The last argument of Highlight is the stack index, so show(k) reads segment k's kind,
        // start and end from the marker's three texts.
        val marker = ChartMaker(host.app)
        // The first segment ends at 50400, 14:00, but the bar is read from noon, 43200, so it
        // shows 2 h from 12:00.
        val e = BarEntry(1f, floatArrayOf(50400f, 3600f, 45f, 1800f, 40000f, 0f))
        fun show(k: Int, entry: BarEntry = e): List<String> {
            marker.refreshContent(entry, Highlight(1f, 0f, 1, k))
            return texts(marker.markerType.text, marker.markerBegin.text, marker.markerEnd.text)
        }
        assertEquals(listOf("离床 2小时0分", "12:00", "14:00"), show(0))
        assertEquals(listOf("在床 1小时0分", "14:00", "15:00"), show(1))
        assertEquals(listOf("翻身 45秒", "15:00", "15:00"), show(2))
        assertEquals(listOf("未工作 30分", "15:00", "15:30"), show(3))
        // Segment 4 starts at 50400 + 3600 + 45 + 1800 = 55845, shown as 15:30, and ends at 95845,
        // which reads 02:37 the next morning. Its length, 40000 s, is 11 h 6 min 40 s, and the
        // text drops the seconds.
        assertEquals(listOf("离床 11小时6分", "15:30", "02:37"), show(4))
        assertEquals(View.VISIBLE, marker.root.visibility)
        show(5)
        assertEquals("an empty segment", View.GONE, marker.root.visibility)
        // 40000 ends before noon, 43200, so a first segment lying wholly before noon hides the
        // marker as well.
        show(0, BarEntry(2f, floatArrayOf(40000f, 100f)))
        assertEquals("a first record before 12:00", View.GONE, marker.root.visibility)

        val time = DailyFrgmt.TimeFormatter()
        // Seconds from the previous midnight read as clock times: 84600 is 23:30, 90000 wraps to
        // 01:00 and 129600 to 12:00. 30000, below noon, still reads 12:00.
        assertEquals(listOf("12:00", "23:30", "01:00", "12:00"),
            listOf(30000f, 84600f, 90000f, 129600f).map { time.getAxisLabel(it, YAxis()) })
        val slot = RolloverFrgmt.SlotFormatter()
        // Slots are 20 minutes from noon: 9 slots are 3 h, 15:00; 36 are 12 h, 00:00; 72 are a
        // full day, 12:00 again. The axis argument may be null.
        assertEquals(listOf("12:00", "15:00", "00:00", "12:00"), listOf(0f, 9f, 36f, 72f).map { slot.getAxisLabel(it, null) })
    }
}
