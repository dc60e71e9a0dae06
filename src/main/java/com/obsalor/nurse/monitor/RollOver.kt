/*
 * Data binding holder for a maximum and a total time. Each setter notifies binding through its BR
 * id. It also holds a times array of 73 floats that is not bound.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.obsalor.nurse.BR

class RollOver: BaseObservable() {
    @get:Bindable
    var max: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.max)
        }

    @get:Bindable
    var total_time: Long = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.total_time)
        }

    /**
     * times is not observable, so replacing or changing it triggers no binding update.
     */
    var times: FloatArray = FloatArray(73);

    fun showValue() {
        // This local max hides the max property and holds the last index of times.
        var max = times.size - 1
        for (i in 0..max) {
            Log.e("RollOver", "values[$i] = ${times[i]}")
        }
    }

    override fun toString(): String {
        return "max = $max , total = $total_time, values.sz = ${times.size}"
    }
}
