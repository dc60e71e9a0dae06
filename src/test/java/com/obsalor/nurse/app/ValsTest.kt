package com.obsalor.nurse.app

import java.util.Date
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The clock rules of the daily chart: a day runs from 12:00 the day before to 12:00 of its date. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class ValsTest {
    private fun at(day: Int, h: Int, m: Int, s: Int = 0) = Date(120, 11, day, h, m, s)

    @Test
    fun hmsAndDaySecondsCountFromNoon() {
        assertEquals("09:05:07", hms(at(14, 9, 5, 7)))
        assertEquals("23:59:00", hms(at(14, 23, 59)))
        // 12:00 is the bottom of the day's axis (43200 s), the morning after lies past 24 h
        assertEquals(listOf(43200f, 86399f, 86400f, 129599f),
            listOf(at(14, 12, 0), at(14, 23, 59, 59), at(15, 0, 0), at(15, 11, 59, 59)).map { daySeconds(it) })
    }

    @Test
    fun aDayIsOverAtNoonOfItsDate() {
        val morning = at(16, 11, 59)
        val noon = at(16, 12, 0)
        assertEquals(listOf(false, true), listOf(morning, noon).map { afterDay(it, "12-16") })
        assertEquals(listOf(true, false, true), listOf("12-15", "12-17", "11-30").map { afterDay(morning, it) })
    }

    /** A reply setting one cookie keeps the others (the session); one of the same name replaces it. */
    @Test
    fun laterCookiesJoinTheStoredOnes() {
        val url = "http://127.0.0.1:9000/api/login/".toHttpUrl()
        for (c in listOf("sessionid=s1", "csrftoken=t1", "sessionid=s2"))
            cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "$c; Path=/")!!))
        assertEquals(listOf("csrftoken=t1", "sessionid=s2"), cookieJar.loadForRequest(url).map { "${it.name}=${it.value}" })
        cm.clear()
    }
}
