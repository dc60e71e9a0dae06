/*
 * Holds one alert entry: a numeric type that getTypeString maps to a label, where even codes 0–6
 * raise an alert and the following odd code clears it. timeStr comes from the constructor, while
 * getTimeString formats the separate time field, which stays 0 unless assigned.
 */
package com.obsalor.nurse.monitor

import java.text.SimpleDateFormat
import java.util.Date

data class AlertLog(var type: Int, var timeStr: String) {
    var time: Long = 0

    fun getTypeString(): String {
        when (type) {
            0 -> {
                return "普通呼叫"
            }
            1 -> {
                return "解除呼叫"
            }
            2 -> {
                return "离床"
            }
            3 -> {
                return "解除离床"
            }
            4 -> {
                return "紧急呼叫"
            }
            5 -> {
                return "解除紧急呼叫"
            }
            6 -> {
                return "语音求救"
            }
            7 -> {
                return "解除语音求救"
            }
            else -> return ""
        }
    }



    fun getTimeString(): String {
        val date = Date(this.time)
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
    }

}
