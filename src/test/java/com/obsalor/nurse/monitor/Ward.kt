package com.obsalor.nurse.monitor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.obsalor.nurse.Host
import com.obsalor.nurse.TestServer
import com.obsalor.nurse.app.g_checking
import java.time.Duration
import java.util.GregorianCalendar
import org.robolectric.Shadows.shadowOf

/**
 * A nurse's way to resident 1005's daily screen in the tests (consent, login, the card's alert button), with the
 * server's replies it needs, and what a finger does there. Times are the device's local time of the 2020 week
 * Mon 12-14 .. Sun 12-20; day "MM-dd" runs from 12:00 the day before.
 */
class Ward(val host: Host, val server: TestServer) {
    init {
        server.routes["/api/login/"] = """{"status":0,"data":{"id":7,"name":"王丽","role":1,"watchArea":0,"area":"看护区",
            "area_id":0,"org":"颐和","org_id":1,"community":"东苑社区","community_id":1,"building":"1号楼",
            "building_id":11,"floor":"1层","floor_id":111}}"""
        server.routes["/api/device/"] = """{"status":0,"data":[{"device":"1005","deviceStatus":1,"sensor":1,"sos":0,
            "warning":0,"onBed":1,"time":"","heart":{"device_id":1005,"status":0,"value":74,"desc":"","time":""},
            "breathe":{"device_id":1005,"status":0,"value":16,"desc":"","time":""},"elderly":{"name":"吴秀英",
            "gender":0,"age":"77","phone":"","device":"1005","watchArea":0,"community_id":1,"building_id":11,
            "floor_id":111,"floor":"1层","room":"106","room_id":106,"heart_rate":74,"breathe_rate":16}}]}"""
        // Mon 12-14: in bed 22:00-06:00 with one turn at 23:00; Tue 12-15: in bed 21:00-07:00
        server.routes["/api/live/1005"] = week("12-13", "12-20",
            day(1, "12-14", rec(22, 0, 23, 0, 1), rec(23, 0, 23, 1, 2), rec(23, 1, 6, 0, 1)),
            day(2, "12-15", rec(21, 0, 7, 0, 1)))
        server.routes["/heartbreathe/"] = """{"status":0,"data":[{"start_time":"22:00:00","data":[
            {"heart_rate":70,"respiratory_rate":16},{"heart_rate":72,"respiratory_rate":17}]}],
            "max_heart_rate":72,"max_breathe_rate":17}"""
        server.routes["/respiratory/"] = """{"status":0,"data":[],"max":0}"""
        server.routes["/sleepstage/"] = """{"status":0,"data":[{"percent":0.5,"phase":0},{"percent":0.3,"phase":1},
            {"percent":0.2,"phase":-2},{"percent":0,"phase":10000}]}"""
        server.routes["/rollover/"] = """{"status":0,"data":{"max":2,"total_time":3,"times":[0,2,1]}}"""
    }

    /** Opens the daily screen and waits for its week. */
    fun openDaily(): DailyFrgmt {
        host.toLogin()
        host.logIn()
        host.settle(10.0) { host.view("alert") != null }
        host.view("alert")!!.performClick()
        host.settle(10.0) { host.byText("12-13 – 12-20") != null }
        return (host.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("daily") as DailyFrgmt
    }

    /** Taps a view once the last tap's guard (666 ms of the main looper's clock) has passed, as a person waits. */
    fun tap(v: View) {
        var n = 0
        while (g_checking && n++ < 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        host.click(v)
    }

    /** A finger's tap at (x, y) pixels of a view the screen has shown. */
    fun touch(v: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(t, t, a, x, y, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    fun show(v: View) = v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))

    companion object {
        /** Epoch seconds of h:m local time in day 12-14's window (hours before 12 fall on 12-14). */
        fun at(h: Int, m: Int) = GregorianCalendar(2020, 11, if (h < 12) 14 else 13, h, m).timeInMillis / 1000

        fun rec(h1: Int, m1: Int, h2: Int, m2: Int, type: Int) =
            """{"start":${at(h1, m1)},"end":${at(h2, m2)},"type":$type}"""

        fun day(week: Int, date: String, vararg records: String) = """{"week":$week,"date":"$date","urgent":0,
            "call":1,"turnover":1,"leave_bed":0,"onbed":28800,"onbed_night":25200,"record":[${records.joinToString(",")}]}"""

        fun week(start: String, end: String, vararg days: String) =
            """{"status":0,"start_time":"2020-$start 12:00:00","end_time":"2020-$end 12:00:00","data":[${days.joinToString(",")}]}"""
    }
}
