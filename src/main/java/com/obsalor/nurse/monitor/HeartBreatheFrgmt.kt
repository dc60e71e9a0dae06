/*
 * Shows one device's daily heart-rate and breathing readings on a single MPAndroidChart line chart
 * whose x axis counts minutes from noon to the next noon. A caller starts a fetch with
 * heartRateData or breatheData. Each sends an OkHttp GET to httpHost, reads the body on OkHttp's
 * worker thread, can dump it to a file, and then passes the text to onHeartRateResponse or
 * onBreatheResponse on the UI thread. Those parse the JSON and hand the data array to
 * refreshHeartRate or refreshBreatheChart, which rebuild the datasets, y-axis tops, zoom and
 * scroll position. Every method shares the chart field, which is set only in onCreateView, so
 * chart work must wait until the view exists; both network and parse failures end in a short
 * toast.
 */
package com.obsalor.nurse.monitor

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.obsalor.nurse.R
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.app.readTimeout
import com.obsalor.nurse.app.writeTimeout
import com.obsalor.nurse.util.LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/**
 * Keeps no readings of its own beyond the chart: each refresh replaces chart.data outright, so the
 * view shows only the latest response.
 */
class HeartBreatheFrgmt : Fragment() {
    /**
     * Assigned in onCreateView; calling refreshHeartRate, refreshBreatheChart, an init method or
     * clearData before then throws UninitializedPropertyAccessException.
     */
    lateinit var chart: LineChart    //折线图

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.heart_breathe, container, false)
        chart = view.findViewById(R.id.heart_rate_chart)
        // Only the heart-rate layout is applied here; initBreatheChart reconfigures this same
        // chart, and whichever runs last decides the axes and legend.
        initHeartRateChart()
        return view
    }

    /**
     * Configures the chart for two series on the left axis before any data arrives; the two empty
     * datasets exist so the legend already names both series.
     */
    fun initHeartRateChart() {
        //折线图显示设置
        chart.setDrawGridBackground(false)
        chart.description.isEnabled = false
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        chart.setPinchZoom(false)

        //折线图Y轴（左轴）
        val yAxis: YAxis = chart.axisLeft  //获取左边y轴
        yAxis.axisMinimum = 0f
        // Placeholder top; refreshHeartRate replaces it with the day's peak plus 30 once data
        // arrives.
        yAxis.axisMaximum = 200f
        yAxis.valueFormatter = DailyFrgmt.YFormatter()
        yAxis.setDrawTopYLabelEntry(true)
        yAxis.setLabelCount(5, true)
        yAxis.setDrawZeroLine(false)
        yAxis.setDrawLabels(true)
        yAxis.setDrawAxisLine(true)
        yAxis.setDrawGridLines(true)
        yAxis.enableGridDashedLine(3f, 3f, 10f)

        // Hidden, and every dataset in this class is bound to the left axis, so this range (a
        // quarter of 200, i.e. 50) affects no drawn line.
        val yAxis1: YAxis = chart.axisRight
        yAxis1.axisMinimum = 0f
        yAxis1.axisMaximum = (yAxis.axisMaximum) / 4
        yAxis1.valueFormatter = DailyFrgmt.YFormatter()
        yAxis1.isEnabled = false
        yAxis1.setDrawLabels(false)
        yAxis1.setDrawGridLines(false)
        yAxis1.setDrawAxisLine(false)

        //折线图X轴
        val xAxis: XAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.enableGridDashedLine(3f, 3f, 0.5f)
        // vertical grid lines
        xAxis.setLabelCount(9, true);
        xAxis.xOffset = 6f;
        xAxis.valueFormatter = H24Formatter()
        // X values are minutes after noon, 1440 being a full day, matching the shift applied to
        // start_time in refreshHeartRate.
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 1440f
        xAxis.yOffset = 4f;
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(true)

        // 绘制图表的注释
        val legend = chart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.yOffset =12f
        legend.formToTextSpace = 4f


        //折线
        val yValues1 = ArrayList<Entry>()
        val set1 = LineDataSet(yValues1, "心率")
        set1.color = Color.parseColor("#e03e22")  //线条颜色
        set1.lineWidth = 1f
        set1.axisDependency = YAxis.AxisDependency.LEFT     //更具那个轴更具数据
        set1.setDrawValues(false)                       //是否显示点的数据
        set1.setDrawCircles(false)                       //是否画小圆
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER     //用贝塞尔曲线表示(曲线)
        set1.setDrawFilled(false)

        val yValues2 = ArrayList<Entry>()
        val set2 = LineDataSet(yValues2, "呼吸")
        set2.color = Color.parseColor("#4785cb")  //线条颜色
        set2.lineWidth = 1f
        set2.axisDependency = YAxis.AxisDependency.LEFT     //更具那个轴更具数据
        set2.setDrawValues(false)                       //是否显示点的数据
        set2.setDrawCircles(false)                       //是否画小圆
        set2.mode = LineDataSet.Mode.CUBIC_BEZIER     //用贝塞尔曲线表示(曲线)
        set2.setDrawFilled(false)

        //显示图表
        val data: LineData = LineData(set1)
        data.addDataSet(set2)

        chart.data = data
    }

    /**
     * Fetches one day's combined heart and breathing record for deviceId and returns at once; the
     * path joins a fixed year prefix with daily.date, so daily.date supplies only the part after
     * it.
     */
    fun heartRateData(daily: Daily, deviceId: String) {
        val url = httpHost + "/heartbreathe/" + deviceId + "/2020-" + daily.date
        // A new client is built for each request, with retries on connection failure, the app-wide
        // timeouts in seconds and the shared cookieJar.
        val okHttpClient = OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // enqueue runs these callbacks on an OkHttp worker thread, so view work goes through
        // runOnUiThread; if the fragment is detached, activity is null and the toast or refresh is
        // silently dropped.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("DailyFrgmt", "heartRateData onFailure error = ${e.message}")

                activity?.runOnUiThread {
                    Toast.makeText(context, "查询心率数据失败", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // Only logs the cookies this response sets; keeping them is left to cookieJar.
                val cookies = Cookie.parseAll(request.url, response.headers)
                for (cookie in cookies)
                    Log.e("Cookies ", "cookie : name = ${cookie.name} value = ${cookie.value}")

                val stream = response.body?.byteStream()
                val bufferedStream = BufferedInputStream(stream)
                var srting = ""
                val bytes = ByteArray(1024 * 8)
                var byteLen = 0
                val out = ByteArrayOutputStream()
                bufferedStream.use {
                    // read returns -1 at end of stream and a 0-byte read writes nothing and loops
                    // again, so the whole body is in out before use closes the stream.
                    while (true) {
                        byteLen = bufferedStream.read(bytes)
                        if (byteLen > 0)
                            out.write(bytes, 0, byteLen)
                        if (byteLen == -1)
                            break
                    }
                }
                // Decoded once at the end, so a character split between two reads stays whole.
                srting = out.toString()
                Log.e("DailyFrgmt", "heartRateData onResponse = $srting")
                // With LogUtil.TO_FILE on, each response overwrites heartRate.json in the app's
                // external files dir; a write failure is only logged and does not block the chart
                // update.
                if (LogUtil.TO_FILE) {
                    try {
                        val file = FileWriter(context?.getExternalFilesDir("")?.absolutePath + "/heartRate.json")
                        file.write(srting)
                        file.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("DailyFrgmt", "heartRateData exception = ${e.message}")
                    }
                }
                // The chart is changed on the UI thread only.
                activity?.runOnUiThread {
                    this@HeartBreatheFrgmt.onHeartRateResponse(srting)
                }
            }
        })
    }

    /**
     * Runs on the UI thread. Expects an object with a data array and integer max_heart_rate and
     * max_breathe_rate; a missing field, a non-object body or any exception thrown inside
     * refreshHeartRate ends in the catch and shows the failure toast.
     */
    fun onHeartRateResponse(res: String) {
        try {
            val json = JsonParser.parseString(res).asJsonObject
            val data = json.getAsJsonArray("data")
            val maxHeartRate = json.get("max_heart_rate").asInt
            val maxBreatheRate = json.get("max_breathe_rate").asInt

            refreshHeartRate(data, maxHeartRate, maxBreatheRate)
        } catch (e: Exception) {
            e.printStackTrace()
            // Already on the UI thread here, so runOnUiThread runs the toast immediately rather
            // than posting it.
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    Toast.makeText(context, "查询心率数据失败", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Each data element is read as a HeartBreathe segment with a start_time and a list of
     * readings; every segment gets its own heart and breathing datasets, so separate segments are
     * not joined by a line.
     */
    fun refreshHeartRate(data: JsonArray, maxHeartRate: Int, maxBreatheRate: Int) {
        val yAxis: YAxis = chart.axisLeft  //获取左边y轴
        // Axis tops follow the day's peaks plus 30 of headroom, e.g. a max of 96 gives 126; a zero
        // or negative max falls back to 200 on the left or 50 on the right.
        yAxis.axisMaximum = if (maxHeartRate > 0) maxHeartRate + 30f else 200f
        val yAxis1: YAxis = chart.axisRight
        yAxis1.axisMaximum = if (maxBreatheRate > 0) maxBreatheRate + 30f else 50f

        val data1 = LineData()
        val gson = Gson()
        var startTime = 0F

        var xMax = 0f

        if (data.size() > 0) {
            for (i in 0..data.size() - 1) {
                val breathe = gson.fromJson(data[i], HeartBreathe::class.java)

                // A start_time not matching HH:mm:ss throws ParseException, which
                // onHeartRateResponse catches; seconds are parsed but not used.
                val time = SimpleDateFormat("HH:mm:ss").parse(breathe.start_time)
                // Shifts the clock by 12 hours so the axis starts at noon: 20:15 becomes 8*60+15 =
                // 495 and 03:30 becomes 15*60+30 = 930, putting the night in the middle of the
                // chart.
                if (time.hours < 12)
                    startTime = (time.hours+12) * 60 + time.minutes + 0F
                else
                    startTime = (time.hours-12) * 60 + time.minutes + 0F

                // xMax ends as the latest segment start, not the latest sample; the view is later
                // scrolled to it.
                xMax = if (startTime > xMax) startTime else xMax

                val heartYValues = ArrayList<Entry>()
                val breatheYValues = ArrayList<Entry>()
                for (j in breathe.data.indices) {
                    val rate = breathe.data[j]
                    // Sample j sits j minutes after the segment start, and both series share these
                    // x values.
                    heartYValues.add(Entry(startTime + 1 * j, rate.heart_rate))
                    breatheYValues.add(Entry(startTime + 1 * j, rate.respiratory_rate))
                }
                // Only the first segment's pair gets legend text; later pairs get empty labels and
                // a zero form size, so each series appears in the legend once.
                val label1 = if (i == 0) "心率" + " 次/分" else ""
                val heartSet: LineDataSet = LineDataSet(heartYValues, label1)
                heartSet.axisDependency = YAxis.AxisDependency.LEFT
                heartSet.color = Color.parseColor("#ff0000")  //线条颜色
                heartSet.lineWidth = 1f
                heartSet.setDrawValues(false)                       //是否显示点的数据
                heartSet.setDrawCircles(false)                       //是否画小圆
                heartSet.mode = LineDataSet.Mode.CUBIC_BEZIER     //用贝塞尔曲线表示(曲线)
                heartSet.setDrawFilled(false)

                if (i != 0)
                    heartSet.setFormSize(0f)

                val label2 = if (i == 0) "呼吸率" + " 次/分" else ""
                val breatheSet: LineDataSet = LineDataSet(breatheYValues, label2)
                breatheSet.color = Color.parseColor("#4785cb")  //线条颜色
                breatheSet.axisDependency = YAxis.AxisDependency.LEFT
                breatheSet.lineWidth = 1f
                if (i != 0)
                    breatheSet.setFormSize(0f)
                breatheSet.setDrawValues(false)                       //是否显示点的数据
                breatheSet.setDrawCircles(false)                       //是否画小圆
                breatheSet.mode = LineDataSet.Mode.CUBIC_BEZIER     //用贝塞尔曲线表示(曲线)
                breatheSet.setDrawFilled(false)
                // For each segment the heart set is added before the breathing set, so dataset
                // indices alternate heart, breathing, heart, and so on.
                data1.addDataSet(heartSet)
                data1.addDataSet(breatheSet)
            }
        }

        // Replacing data drops all earlier datasets; an empty array leaves the chart with an empty
        // LineData.
        chart.data = data1
        chart.zoomToCenter(0f, 0f)
        // Horizontal zoom factor is (segment count mod 4) * 5, e.g. 1 segment gives 5x and 3 give
        // 15x; y stays unscaled, and moveViewToX then scrolls so xMax sits at the left edge.
        chart.zoom((data.size() % 4) * 5F, 1.0f, 0.0f, 0.0f, YAxis.AxisDependency.LEFT)  //放大
        chart.moveViewToX(xMax)
        // postInvalidate schedules a redraw and may be called from any thread.
        chart.postInvalidate()
    }


    /**
     * Breathing-only setup for the same chart: a 0..50 left axis, the right axis drawn as a bare
     * line without labels, legend forms hidden and one empty unnamed dataset. Nothing in this
     * class calls it, and it overwrites whatever initHeartRateChart set.
     */
    fun initBreatheChart() {
        //折线图显示设置
        chart.setDrawGridBackground(false)
        chart.description.isEnabled = false
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        chart.setPinchZoom(false)
        //折线图Y轴（左轴）
        val yAxis: YAxis = chart.axisLeft  //获取左边y轴
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 50f
        yAxis.valueFormatter = DailyFrgmt.YFormatter()
        yAxis.setDrawTopYLabelEntry(true)
        yAxis.setLabelCount(5, true)
        yAxis.setDrawZeroLine(false)
        yAxis.setDrawLabels(true)
        yAxis.setDrawAxisLine(true)
        yAxis.setDrawGridLines(true)
        yAxis.enableGridDashedLine(3f, 3f, 10f)

        val yAxis1: YAxis = chart.axisRight
        yAxis1.isEnabled = true
        yAxis1.setDrawLabels(false)
        yAxis1.setDrawGridLines(false)
        yAxis1.setDrawAxisLine(true)
        //折线图X轴
        val xAxis: XAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.enableGridDashedLine(3f, 3f, 0.5f)
        // vertical grid lines
        xAxis.setLabelCount(9, true);
        xAxis.xOffset = 6f;
        xAxis.valueFormatter = H24Formatter()
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 1440f
        xAxis.yOffset = 4f;
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(true)

        // 绘制图表的注释
        val legend = chart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        // A zero form size hides the colour square for every legend entry, so only label text
        // shows.
        legend.formSize = 0f
        legend.yOffset =12f
        legend.formToTextSpace = 4f

        //折线
        val yValues2 = ArrayList<Entry>()
        val set2 = LineDataSet(yValues2, "")
        set2.color = Color.parseColor("#4785cb")  //线条颜色
        set2.lineWidth = 1f
        set2.setDrawValues(false)                       //是否显示点的数据
        set2.setDrawCircles(false)                       //是否画小圆
        set2.mode = LineDataSet.Mode.CUBIC_BEZIER     //用贝塞尔曲线表示(曲线)
        set2.setDrawFilled(false)

        //显示图表
        val data: LineData = LineData(set2)

        chart.data = data
    }

    /**
     * Same request flow as heartRateData, but against the respiratory path, and deviceId is read
     * from the fragment arguments under the key deviceId instead of being passed in.
     */
    fun breatheData(daily: Daily) {
        val deviceId = arguments?.getInt("deviceId")
        val url = httpHost + "/respiratory/" + deviceId + "/2020-" + daily.date
        val okHttpClient = OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("DailyFrgmt", "breatheData onFailure error = ${e.message}")

                activity?.runOnUiThread {
                    Toast.makeText(context, "查询呼吸率数据失败", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                val cookies = Cookie.parseAll(request.url, response.headers)
                for (cookie in cookies)
                    Log.e("Cookies ", "cookie : name = ${cookie.name} value = ${cookie.value}")

                val stream = response.body?.byteStream()
                val bufferedStream = BufferedInputStream(stream)
                var srting = ""
                val bytes = ByteArray(1024 * 8)
                var byteLen = 0
                val out = ByteArrayOutputStream()
                bufferedStream.use {
                    while (true) {
                        byteLen = bufferedStream.read(bytes)
                        if (byteLen > 0)
                            out.write(bytes, 0, byteLen)
                        if (byteLen == -1)
                            break
                    }
                }
                srting = out.toString()
                Log.e("DailyFrgmt", "breatheData onResponse = $srting")
                if (LogUtil.TO_FILE) {
                    try {
                        val file = FileWriter(context?.getExternalFilesDir("")?.absolutePath + "/breathe.json")  //覆盖状态写入文件
                        file.write(srting)
                        file.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("DailyFrgmt", "breatheData exception = ${e.message}")
                    }
                }
                // Parsing and chart work happen on the UI thread, as in heartRateData.
                activity?.runOnUiThread {
                    this@HeartBreatheFrgmt.onBreatheResponse(srting)
                }
            }
        })
    }

    /**
     * Expects status, data and max. A non-zero status shows the failure toast and leaves the chart
     * as it was; missing fields or an unparsable body end in the same toast through the catch.
     */
    fun onBreatheResponse(res: String) {
        try {
            val json = JsonParser.parseString(res).asJsonObject
            val status = json.get("status").asInt
            if (status != 0) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        Toast.makeText(context, "查询呼吸率数据失败", Toast.LENGTH_SHORT).show()
                    }
                })

                return
            }


            val data = json.getAsJsonArray("data")
            val max = json.get("max").asInt

            refreshBreatheChart(data, max)
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    Toast.makeText(context, "查询呼吸率数据失败", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Breathing-only counterpart of refreshHeartRate: the left-axis top is max plus 10 (a max of
     * 22 gives 32), or 200 when max is not positive, and each segment becomes one dataset.
     */
    fun refreshBreatheChart(data: JsonArray, axisMax: Int) {
        val yAxis: YAxis = chart.axisLeft  //获取左边y轴
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = if (axisMax > 0) axisMax + 10f else 200f

        val chartData = LineData()
        val gson = Gson()
        var startTime = 0F
        var xMax = 0f

        if (data.size() > 0) {
            for (i in 0..data.size() - 1) {
                val breathe = gson.fromJson(data[i], HeartBreathe::class.java)

                val time = SimpleDateFormat("HH:mm:ss").parse(breathe.start_time)
                // Same noon-based shift as refreshHeartRate; H24Formatter reverses it for the axis
                // labels.
                if (time.hours < 12)
                    startTime = (time.hours+12) * 60 + time.minutes + 0F
                else
                    startTime = (time.hours-12) * 60 + time.minutes + 0F

                xMax = if (startTime > xMax) startTime else xMax

                val breatheYValues = ArrayList<Entry>()
                //仅读取数据，未加入曲线
                for (j in breathe.data.indices) {
                    val rate = breathe.data[j]
                }
                // As in refreshHeartRate, only the first dataset carries legend text and later
                // ones get a zero form size.
                val label2 = if (i == 0) "次/分" else ""
                val breatheSet: LineDataSet = LineDataSet(breatheYValues, label2)
                breatheSet.color = Color.parseColor("#4785cb")  //线条颜色
                breatheSet.lineWidth = 1f
                if (i != 0)
                    breatheSet.setFormSize(0f)
                breatheSet.setDrawValues(false)                       //是否显示点的数据
                breatheSet.setDrawCircles(false)                       //是否画小圆
                breatheSet.mode = LineDataSet.Mode.CUBIC_BEZIER     //用贝塞尔曲线表示(曲线)
                breatheSet.setDrawFilled(false)
                chartData.addDataSet(breatheSet)
            }
        }

        chart.data = chartData
        chart.zoomToCenter(0f, 0f)
        // Same zoom rule and scroll to the latest segment start as refreshHeartRate.
        chart.zoom((data.size() % 4) * 5F, 1.0f, 0.0f, 0.0f, YAxis.AxisDependency.LEFT)  //放大
        chart.moveViewToX(xMax)
        chart.postInvalidate()
    }

    /**
     * Empties the chart's values and clears any highlight, but keeps the axis and legend settings
     * for the next refresh.
     */
    fun clearData() {
        chart.clearValues()
        chart.highlightValue(null)
    }

    /**
     * Turns an x value in minutes after noon back into a clock label for the x axis.
     */
    class H24Formatter : ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase): String {
            // Undoes the noon shift: 495 gives hour 8 and minute 15, then (8+12)%24 = 20, printed
            // as 20 : 15; 1440 gives (24+12)%24 = 12, printed as 12 : 00. Fractions of a minute
            // are truncated.
            var hour = (value / 60).toInt()
            val minute = (value - hour * 60).toInt()
            hour = (hour+12) % 24
            var hstr = ""
            var mstr = ""
            // Both parts are zero-padded to two digits, so 9 becomes 09.
            if (hour < 10)
                hstr = "0" + hour.toString()
            else
                hstr = hour.toString()
            if (minute < 10)
                mstr = "0" + minute.toString()
            else
                mstr = minute.toString()

            return "$hstr" + " : " + "$mstr"
        }

        /**
         * Used for value text, which no dataset here draws since each has setDrawValues(false); it
         * only logs and returns the raw float.
         */
        override fun getFormattedValue(value: Float): String {
            Log.e("TimeFormatter", "RollOverFormatter value = $value ")
            return value.toString()
        }
    }
}
