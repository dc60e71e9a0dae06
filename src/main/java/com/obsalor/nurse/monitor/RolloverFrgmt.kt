/*
 * Loads one device's turn-over counts for a day and draws them as a bar chart. rollOverData sends
 * an asynchronous GET, and its OkHttp callback hands the body to onRollOverResponse. That method
 * parses the body off the main thread, then on the UI thread writes max, total_time and times into
 * rollOver and calls refreshChart. initChart sets up the axes once the view exists, and clearData
 * zeroes rollOver and empties the chart. rollOver is also given to the layout binding, so its
 * fields feed the bound views.
 */
package com.obsalor.nurse.monitor

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.JsonParser
import com.obsalor.nurse.R
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.app.readTimeout
import com.obsalor.nurse.app.writeTimeout
import com.obsalor.nurse.databinding.RolloverBinding
import com.obsalor.nurse.util.StringUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 翻身: the day's turn-overs, one bar per 20-minute slot from 12:00 to the next day's 12:00 (73
 * slots). rollOver exists from construction and the binding is null until onCreateView, so data
 * and clearData calls before the view exists only update rollOver.
 */
class RolloverFrgmt : Fragment() {
    /**
     * Set in onCreateView; while it is null, refreshChart returns at once and initChart and
     * clearData touch no chart.
     */
    var binding: RolloverBinding? = null
    /**
     * Shared model, written by onRollOverResponse (on the UI thread) and by clearData, and read by
     * refreshChart and the binding.
     */
    val rollOver = RollOver()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rollover, container, false)
        binding = DataBindingUtil.bind(view)
        // The layout gets this same rollOver object, so values stored before the view existed are
        // bound without a new request.
        binding?.rollOver = rollOver
        // Needs binding to be set first; it ends by drawing whatever rollOver already holds.
        initChart()
        return view
    }

    fun initChart() {
        binding?.rolloverChart?.apply {
            description.isEnabled = false
            setPinchZoom(false)
            setScaleXEnabled(false)
            setDoubleTapToZoomEnabled(false)
            setDrawGridBackground(false)
            setDrawBarShadow(false)

            axisLeft.apply {
                axisMinimum = 0f
                // Only a starting top: refreshChart replaces it on every draw.
                axisMaximum = 4f
                // Five labels on a top that is a multiple of 4 keep them whole numbers.
                setLabelCount(5, true)
                valueFormatter = DailyFrgmt.YFormatter()
                setDrawZeroLine(false)
                setDrawLabels(true)
                setDrawAxisLine(true)
                setDrawGridLines(true)
            }

            axisRight.apply {
                isEnabled = false
            }

            xAxis.apply {
                // Slot 0 is 12:00 and slot 72 the next day's 12:00; nine labels fall every 3 hours.
                axisMinimum = 0f
                axisMaximum = 72f
                position = XAxis.XAxisPosition.BOTTOM
                setTextColor(Color.parseColor("#888888"))
                setLabelCount(9, true)
                valueFormatter = SlotFormatter()
                setDrawAxisLine(true)
                setDrawGridLines(false)
            }

            legend.apply {
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
                horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                orientation = Legend.LegendOrientation.HORIZONTAL
                setDrawInside(false)
            }
        }
        // Draws the current contents of rollOver right after setup.
        refreshChart()
    }

    /**
     * Draws rollOver.times; the left axis top is the highest slot (or max) rounded up to a multiple
     * of 4, at least 4.
     */
    fun refreshChart() {
        // Without a view, this returns and the data stays in rollOver for the next initChart.
        val chart = binding?.rolloverChart ?: return
        val values = ArrayList<BarEntry>()
        // Starting from max makes the axis fit the server's max even when every slot is lower.
        var peak = rollOver.max.toFloat()
        for (i in rollOver.times.indices) {
            val n = rollOver.times[i]
            if (n > peak) peak = n
            // x is the slot index; the entry holds a single stacked value, so each bar has one
            // segment.
            values.add(BarEntry(i * 1f, floatArrayOf(n)))
        }
        val set = BarDataSet(values, "翻身次数")
        set.setDrawIcons(false)
        set.setDrawValues(false)
        set.isHighlightEnabled = false
        set.axisDependency = YAxis.AxisDependency.LEFT
        set.colors = arrayListOf(Color.parseColor("#4785cb"))

        val sets = ArrayList<IBarDataSet>()
        sets.add(set)
        // E.g. peak 5: ceil(5 / 4) = 2, times 4 gives 8, so the five labels are 0, 2, 4, 6, 8;
        // peak 0 gives 0, which is raised to 4.
        chart.axisLeft.axisMaximum = Math.max(4, (Math.ceil(peak / 4.0) * 4).toInt()).toFloat()
        chart.data = BarData(sets)
        // postInvalidate queues the redraw on the UI thread, even when called from another thread.
        chart.postInvalidate()
    }

    fun rollOverData(daily: Daily, deviceId: String) {
        val url = "$httpHost/rollover/$deviceId/2020-${daily.date}"
        // Each request builds a new client, using the app's shared timeouts and cookie jar so that
        // stored cookies are sent.
        val okHttpClient = OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so any UI work
        // is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("RolloverFrgmt", "rollOverData onFailure error = ${e.message}")
                // If the fragment is detached, activity is null and no toast is shown.
                activity?.runOnUiThread {
                    Toast.makeText(context, "查询翻身数据失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body becomes "", which Gson parses to JsonNull; asJsonObject then
                // throws, and the catch shows the failure toast.
                val res = response.body?.string() ?: ""
                Log.e("RolloverFrgmt", "rollOverData onResponse = $res")
                this@RolloverFrgmt.onRollOverResponse(res)
            }
        })
    }

    /**
     * Expects {"status":0,"data":{"max":N,"total_time":S,"times":[73 numbers]}}; extra numbers are
     * dropped and missing ones stay 0. A non-zero status or bad JSON shows the failure toast.
     */
    fun onRollOverResponse(res: String) {
        try {
            val json = JsonParser.parseString(res).asJsonObject
            // A missing status makes get return null, so this line throws and also ends in the
            // catch.
            if (json.get("status").asInt != 0) {
                activity?.runOnUiThread {
                    Toast.makeText(context, "查询翻身数据失败", Toast.LENGTH_SHORT).show()
                }
                return
            }
            val data = json.getAsJsonObject("data")
            val max = data.get("max").asInt
            val total = data.get("total_time").asLong
            val array = data.getAsJsonArray("times")
            // Always 73 zero-filled slots, whatever the length of the array.
            val times = FloatArray(73)
            // E.g. 80 numbers fill all 73 slots; 50 numbers fill slots 0 to 49 and leave 50 to 72
            // at 0.
            for (i in 0 until Math.min(array.size(), times.size)) {
                times[i] = array[i].asFloat
            }
            // The bound texts and the chart change on the UI thread.
            activity?.runOnUiThread {
                rollOver.max = max
                rollOver.total_time = total
                rollOver.times = times
                refreshChart()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
                Toast.makeText(context, "查询翻身数据失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Zeroes the model on the calling thread, then empties the chart's entries, drops any
     * highlight and posts a redraw; the left axis keeps its last top until refreshChart runs.
     */
    fun clearData() {
        rollOver.max = 0
        rollOver.total_time = 0
        rollOver.times = FloatArray(73)
        binding?.rolloverChart?.apply {
            data?.clearValues()
            highlightValue(null)
            postInvalidate()
        }
    }

    /**
     * x is a slot index: slot i starts i * 20 minutes after 12:00.
     */
    class SlotFormatter : ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            // 12 * 3600 is noon in seconds. E.g. value 3 gives 46800, "13:00"; 36 gives 86400,
            // "00:00"; 72 gives 129600, the next day's "12:00".
            return StringUtil.valueToTime(12 * 3600 + value * 20 * 60)
        }
    }
}
