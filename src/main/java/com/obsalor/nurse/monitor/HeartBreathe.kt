/*
 * Holds a start time and a list of heart and respiratory rate pairs, observable for data binding.
 */
package com.obsalor.nurse.monitor

import androidx.databinding.BaseObservable

import java.util.ArrayList

class HeartBreathe : BaseObservable() {
    var start_time : String = ""
    inner class Rates {
        var heart_rate : Int = 0
        var respiratory_rate : Int = 0
    }
    var data : ArrayList<Rates> = arrayListOf<Rates>()
}
