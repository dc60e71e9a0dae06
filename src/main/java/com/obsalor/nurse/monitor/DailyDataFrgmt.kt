/*
 * Shows one Daily record through data binding and lets the user open and close a toast panel. The
 * binding is created in onCreateView. refreshDaily and the click handlers reach views only through
 * the nullable binding, so calls made before the view exists do nothing. Taps on dayTime or qs
 * toggle the toast, and the close button hides it.
 */
package com.obsalor.nurse.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.obsalor.nurse.databinding.DailyDataBinding

class DailyDataFrgmt : Fragment() {

    /**
     * Setting the variable and then calling notifyChange makes every bound expression re-read the
     * new Daily at once.
     */
    fun refreshDaily(daily: Daily) {
        binding?.daily = daily
        binding?.notifyChange()
    }


    fun clearData(){

    }

    var binding: DailyDataBinding? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(com.obsalor.nurse.R.layout.daily_data, container, false)
        binding = DataBindingUtil.bind(v)
        binding?.apply {
            dayTime.setOnClickListener(this@DailyDataFrgmt::onTimeToast)
            qs.setOnClickListener(this@DailyDataFrgmt::onTimeToast)
            toastClose.setOnClickListener(this@DailyDataFrgmt::onToastClose)
        }
        return v
    }

    // Toggles the toast and its close button
    fun onTimeToast(v: View) {
        val toast = binding?.toast
        toast?.apply {
            // The toast's own visibility decides the state: if it is visible, both views are
            // hidden and the return skips the show path below.
            if (toast.visibility == View.VISIBLE) {
                toast.visibility = View.GONE
                binding?.toastClose?.visibility = View.GONE
                return
            }
        }
        binding?.toast?.visibility = View.VISIBLE
        binding?.toastClose?.visibility = View.VISIBLE
    }

    fun onToastClose(v: View) {
        binding?.toast?.visibility = View.GONE
        binding?.toastClose?.visibility = View.GONE
    }

}
