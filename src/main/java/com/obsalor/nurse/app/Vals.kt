/*
 * Holds the app-wide settings, one in-memory cookie store shared by the OkHttp clients, a
 * click-rate guard and Date formatting helpers. The cookie store keeps cookies per host in cm, so
 * requests to the same host share a session for the life of the process. The click guard uses
 * g_checking, handler and RUNABLE together to reject a second click within 666 ms. The JvmName
 * functions expose the extension functions to Java as plain static calls.
 */
package com.obsalor.nurse.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.obsalor.nurse.R
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

const val DEBUG = false
/**
 * Given in milliseconds, which is 60,000.
 */
val SocketTimeout = 1000 * 60

val connectTimeout = 30L
val Any.HEIGHT: Int get() = 33

val host = System.getProperty("nurse.host", "ward.careapp.example")
val httpHost = "http://$host:9000"
val port = 30000
val readTimeout = 30L
val soundDebug = false
val writeTimeout = 40L

var g_checking = false
lateinit var g_context: Context

var cm = HashMap<String, List<Cookie>>()

var cookieJar: CookieJar = object : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        Log.e("cookieJar", "saveFromResponse url = $url")
        // a new cookie replaces the stored one of the same name, domain and path; the others stay
        val kept = cm[url.host].orEmpty().filter { old -> cookies.none { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        cm.put(url.host, kept + cookies)
        Log.e("cookieJar", "saveFromResponse cookies = ")
        for (cookie in cookies) {
            Log.e("cookieJar", " , ${cookie.name}")
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        Log.e("cookieJar", "loadForRequest url = $url")
        var cookies = ArrayList<Cookie>()
        // Returns a new list holding every cookie stored under the request's exact host name, or
        // an empty list if there are none.
        val storedCookie = cm[url.host]
        if (storedCookie != null) {
            cookies.addAll(storedCookie)
        }
        for (cookie in cookies) {
            Log.e("cookieJar", "loadForRequest cookie = ${cookie.name}")
        }
        return cookies
    }

    override fun toString(): String {
        var ret = ""
        for (cookie in cm[host]!!) {
            ret += " , $cookie"
        }
        return ret
    }
}

val Any.ex_stu get() = stu
val stu = STU()

var Any.ex_context: Context get() = g_context
    set(value) {
    }

/**
 * Returns true, and shows a snackbar, when another click came within the last 666 ms. Otherwise it
 * sets g_checking and schedules RUNABLE on the main looper to clear it, then returns false.
 */
fun View.dualClick(): Boolean {
    var ret = false
    if (g_checking) {
        Snackbar.make(this, R.string.too_busy, Snackbar.LENGTH_SHORT).show()
        ret = true
    }
    else {
        // Removes any pending reset first, so only one reset is queued at a time.
        handler.removeCallbacks(RUNABLE)
        g_checking = true
        handler.postDelayed(RUNABLE, 666)
    }
    return ret
}

val handler = Handler(Looper.getMainLooper())

@JvmName("dualClickOf")
fun dualClick(v: View) = v.dualClick()

var RUNABLE: Runnable = object : Runnable {
    override fun run() {
        g_checking = false
    }
}

/**
 * Zero-pads each field using the deprecated local-time Date getters. For example, 9:05:30 becomes
 * "09:05:30".
 */
fun Date.hms(): String {
    val hour = if (hours < 10) {
        "0" + hours
    }
    else {
        hours.toString()
    }
    val minute = if (minutes < 10) {
        "0" + minutes
    }
    else {
        minutes.toString()
    }
    val second = if (seconds < 10) {
        "0" + seconds
    }
    else {
        seconds.toString()
    }
    return "$hour:$minute:$second"
}

/**
 * Counts seconds on a day that starts at noon: hours before 12 are moved 24 hours later. For
 * example, 13:00:00 gives 46800 and 01:00:00 gives 90000, so results run from 43200 to 129599.
 */
fun Date.daySeconds(): Float {
    var ret = 0F
    Log.e("Daily ", "daySeconds hour = " + hours)
    if (hours < 12) {
        ret = (hours + 24) * 3600F + (minutes * 60F) + seconds
    }
    else {
        ret = (hours) * 3600F + (minutes * 60F) + seconds
    }
    return ret
}

/**
 * Reads the month from the first two characters of d2 and the day from index 3 onward; Date.month
 * is zero-based, hence month2 - 1. The year is ignored. For example, with "03-15", March 15 at
 * 14:00 gives true, while at 11:00 it gives false.
 */
fun Date.afterDay(d2: String): Boolean {
    val month2 = d2.substring(0, 2).toInt()
    val day2 = d2.substring(3, d2.length).toInt()
    return this.month > month2 - 1 || (this.month == month2 - 1 && this.date > day2) || (this.month == month2 - 1 && this.date == day2 && this.hours >= 12)
}

@JvmName("hmsOf")
fun hms(d: Date) = d.hms()

@JvmName("daySecondsOf")
fun daySeconds(d: Date) = d.daySeconds()

@JvmName("afterDayOf")
fun afterDay(d: Date, d2: String) = d.afterDay(d2)
