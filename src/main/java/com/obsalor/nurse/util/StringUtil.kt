package com.obsalor.nurse.util

object StringUtil {
    /**
     * Seconds of the chart's shifted day as "HH:mm": 43200 is 12:00, 84600 is 23:30, and values
     * past 86400 belong to the next day, so 90000 is 01:00 and 129600 is 12:00.
     */
    fun valueToTime(seconds: Number): String {
        val s = Math.round(seconds.toDouble())
        val hour = (s / 3600) % 24
        val minute = (s % 3600) / 60
        return String.format("%02d:%02d", hour, minute)
    }

    /**
     * A duration in seconds as hours and minutes, e.g. 27000 gives "7小时30分" and 1800 "30分";
     * under a minute it is given in seconds, e.g. "45秒".
     */
    fun howLong(seconds: Number): String {
        val s = Math.round(seconds.toDouble())
        if (s < 60) return "${s}秒"
        val hour = s / 3600
        val minute = (s % 3600) / 60
        return if (hour > 0) "${hour}小时${minute}分" else "${minute}分"
    }
}
