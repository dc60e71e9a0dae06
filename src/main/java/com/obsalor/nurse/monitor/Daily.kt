/*
 * Holds one day's summary figures for data binding, plus a list of Records, each a time interval
 * with a type. Each bindable field notifies the binding when set. Record times are epoch seconds,
 * multiplied by 1000 to build a Date for hms and daySeconds. sort orders the records by start
 * time.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.obsalor.nurse.BR
import com.obsalor.nurse.app.daySeconds
import com.obsalor.nurse.app.hms
import java.util.Collections
import java.util.Date

class Daily: BaseObservable() {

    @get:Bindable
    var week = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.week)
        }
    @get:Bindable
    var date = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.date)
        }
    @get:Bindable
    var urgent = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.urgent)
        }
    @get:Bindable
    var call = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.call)
        }
    @get:Bindable
    var turnover = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.turnover)
        }
    @get:Bindable
    var leave_bed = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.leave_bed)
        }
    @get:Bindable
    var onbed:Long = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.onbed)
        }
    @get:Bindable
    var onbed_night:Long = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.onbed_night)
        }

    var record:MutableList<Record> = arrayListOf()

    /**
     * Logs the header, the date and every record on each call, but returns only the week and the
     * record count.
     */
    override fun toString(): String {
        var s = "week = $week"
        s += ",there are ${record.size} records : "
        Log.e("Daily ", "$s \n\n $date ")
        record.forEach {
            Log.e("Daily ", "$it ")
        }
        return s
    }

    /**
     * Sorts in place, earliest start first, using Record.compareTo.
     */
    fun sort() {
        Collections.sort(record)
    }

    class Record : Comparable<Record>{
        var start:Long = 0
        var end:Long = 0
        var type:Int = 0

        override fun toString(): String {
            // The duration is plain seconds: start 1000 and end 1600 give "600 s".
            var long = "${end - start} s"
            var e = hms(Date(end * 1000))
            var s = hms(Date(start * 1000))
            // Types 1 and 2 have their own labels; any other value falls to the third label.
            var t = when(type) {
                1 -> "在床"
                2 -> "翻身"
                else -> "未工作"
            }
            return "type = $t, $s - $e = $long"
        }

        override fun compareTo(other: Record): Int {
            // Gives a positive result when this record starts later, and zero when both start at
            // the same second: starts of 100 and 40 give 60.
            return (this.start - other.start).toInt()
        }
        /**
         * Converts start to a Date, then takes its daySeconds value as a Float, and logs it on
         * each call.
         */
        fun localStart():Float{
            var ret = daySeconds(Date(start * 1000))

            Log.e("Daily " , "localStart start = $start , ret = $ret")
            return ret
        }
        /**
         * Same as localStart, but for end.
         */
        fun localEnd():Float{
            var ret = daySeconds(Date(end * 1000))

            Log.e("Daily " , "localEnd end = $end , ret = $ret")
            return ret
        }
    }
}
