/*
 * Shows one device's week of routine records as a stacked bar chart, one bar per weekday, with
 * four child pages below that show details for a selected day. onCreateView stamps now, binds the
 * layout and sets up the chart, which seeds nine empty bars and starts the HTTP fetch in
 * dailyData; it then builds the pager. onDailyResponse turns the reply into one bar per day
 * through dailyDataToValues and binds the last day as binding.daily. Tapping a bar or switching
 * tabs pushes that day to the visible child page through refreshDaily. The arrow handlers and
 * dailyData share page, which counts weeks back from the latest, and a reply for a week that is no
 * longer selected is dropped.
 */
package com.obsalor.nurse.monitor

import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.StackedValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.obsalor.nurse.R
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.afterDay
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.daySeconds
import com.obsalor.nurse.app.dualClick
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.app.readTimeout
import com.obsalor.nurse.app.writeTimeout
import com.obsalor.nurse.databinding.DailyBinding
import com.obsalor.nurse.util.LogUtil
import com.obsalor.nurse.util.StringUtil

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileWriter
import java.io.IOException
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** 起居曲线页面
 *
 */
class DailyFrgmt : Fragment(), OnChartValueSelectedListener {

    /**
     * Null until initBinding binds the inflated view; every access uses ?., so calls made before
     * that do nothing.
     */
    var binding: DailyBinding? = null
    /**
     * Set once in onCreateView. dailyDataToValues measures where each bar ends against it, so bars
     * reflect when the view was created, not when data arrives.
     */
    lateinit var now: Date
    /**
     * onLastWeek stops at 4 and onNextWeek at 0, and dailyData sends the value as pre_week only
     * when it is above 0.
     */
    var page = ObservableInt(0) //页数 0最新 大于0早期 最大5周
    /**
     * Bound to the layout as start and end. onDailyResponse fills them with characters 5 to 9 of
     * the reply's start_time and end_time.
     */
    var startTime = ObservableField<String>("")
    var endTime = ObservableField<String>("")
    /**
     * Full end_time of the latest reply. It stays uninitialized until a reply carries start_time,
     * and by Kotlin's lateinit rule any read before that throws.
     */
    lateinit var lastTime: String

    /**
     * Created only in initDailyPages. clearChartData and refreshDaily read these directly, so they
     * must run after initDailyPages.
     */
    lateinit var dailyDataFrgmt: DailyDataFrgmt
    lateinit var heartFrgmt: HeartBreatheFrgmt
    lateinit var sleepFrgmt: SleepStageFrgmt
    lateinit var rolloverFrmt: RolloverFrgmt
    /**
     * Index of the visible child page, in addPage order: 0 dailyDataFrgmt, 1 heartFrgmt, 2
     * sleepFrgmt, 3 rolloverFrmt. Only onPageSelected changes it.
     */
    var current = 0
    /**
     * Registered on the pager in initDailyPages and removed in onDestroyView; only onPageSelected
     * does any work.
     */
    var pageCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        // A tab change reloads the newly shown page with the day in binding.daily. The other pages
        // are left as they are until they are shown.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            current = position
            refreshDaily()
        }
    }

    /**
     * Order matters: oldie must be bound before initWeekChart runs, because initWeekChart ends in
     * dailyData, which reads binding.oldie.device to build the URL.
     */
    fun initBinding(view: View) {
        binding = DataBindingUtil.bind(view)
        binding?.page = page
        binding?.start = startTime
        binding?.end = endTime
        // oldie comes from the warning that the app's deviceModel holds for this deviceId. With no
        // deviceId argument or no such warning, oldie stays null and refreshDaily does nothing.
        arguments?.getString("deviceId")?.also {
            val app = activity?.application as NurseApp
            binding?.oldie = app.deviceModel.findWarning(it)?.elderly
        }
        binding?.close?.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        binding?.logTitle?.setOnClickListener(::onDetailLogClicked)
        binding?.logIcon?.setOnClickListener(::onDetailLogClicked)
        binding?.nextWeek?.setOnClickListener(::onNextWeek)
        binding?.lastWeek?.setOnClickListener(::onLastWeek)

        initWeekChart()


    }

    /**
     * Shared by the log title and icon. If v.dualClick() is true the handler returns early.
     * Otherwise a LogFrgmt for the same deviceId is added over R.id.main under the back-stack name
     * "log", so popping the back stack returns to this fragment.
     */
    fun onDetailLogClicked(v: View) {
        if (v.dualClick()) {
            return
        }
        val id = arguments?.getString("deviceId")
        val frgmt = LogFrgmt().apply {
            var bundle = Bundle().apply {
                putString("deviceId", id)
            }
            arguments = bundle
        }
        activity?.apply {
            supportFragmentManager.beginTransaction().addToBackStack("log")
                .add(R.id.main, frgmt, "log").commit()
        }
    }


    /**
     * Sets up the week chart, then seeds it and starts the fetch. The left axis holds time of day
     * in seconds for the routine bars. The right axis, from −12 to 12, holds zeroBar's weekday
     * labels.
     */
    fun initWeekChart() {
        binding?.weekChart?.apply {

            setOnChartValueSelectedListener(this@DailyFrgmt)
            description.isEnabled = false
            setPinchZoom(true)
            setScaleXEnabled(false)
            setDoubleTapToZoomEnabled(false)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
            // With full-bar highlight off, a tap highlights a single stack segment, and the
            // Highlight passed to onValueSelected carries that segment's stackIndex.
            setHighlightFullBarEnabled(false)

            setMarker(ChartMaker(this@DailyFrgmt.context))

            axisLeft.apply {
                // The range is 43200 to 129600 seconds, noon to noon of the next day, so each bar
                // spans 24 hours with 86400 (midnight) in the middle.
                axisMinimum = (12 * 3600).toFloat() //12:00
                axisMaximum = axisMinimum * 3
                setDrawTopYLabelEntry(true)
                val metrics = DisplayMetrics()
                // Without an activity, metrics keeps heightPixels at 0 and the axis gets 3 labels.
                activity?.also {
                    it.getWindowManager().getDefaultDisplay().getRealMetrics(metrics)
                }
                var count = if (metrics.heightPixels > 1280) {
                    7
                } else if (metrics.heightPixels > 960) {
                    5
                } else {
                    3
                }
                // Forcing the count spaces labels evenly over the 86400-second span. Seven labels
                // give a step of 14400, starting at 43200; five give 21600; three fall at 43200,
                // 86400 and 129600.
                setLabelCount(count, true)

                valueFormatter = TimeFormatter()
                setDrawZeroLine(false)
                setDrawLabels(true)
                setDrawAxisLine(true)
                setDrawGridLines(true)
            }

            axisRight.apply {
                // With a range of −12 to 12, the right axis's zero lies halfway up the chart,
                // level with 86400 on the left axis. Its zero line therefore marks midnight inside
                // every bar.
                axisMinimum = -12f
                axisMaximum = 12f
                setDrawZeroLine(true)
                zeroLineWidth = 0.66f
                zeroLineColor = Color.parseColor("#FF0000")
                setDrawLabels(false)
                setDrawAxisLine(true)
                setDrawGridLines(false)
            }
            xAxis.apply {
                // Bars sit at x 1 to 7, and the empty slots 0 and 8 leave a margin at each side.
                // Axis labels are off because zeroBar draws the weekday names as bar values.
                axisMinimum = 0f //从0开始
                axisMaximum = 8f //星期一为1，星期日为7
                position = XAxis.XAxisPosition.BOTTOM  //显示在底部
                setTextColor(Color.parseColor("#888888"))  //x轴数据字体颜色
                valueFormatter = WeekFormatter()
                setDrawAxisLine(true)
                setDrawGridLines(true)
                setDrawLabels(false)
            }

            legend.apply { //图例设置
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
                horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                orientation = Legend.LegendOrientation.HORIZONTAL
                setDrawInside(false)
                setFormSize(0f) //图例的大小
                setFormToTextSpace(4f) //文字间隔
            }
            // The nine zero bars let the chart draw before the asynchronous reply from dailyData
            // arrives.
            initDailyData() //初始化空图表数据
            dailyData()
        }
    }

    /**
     * 底部柱状图坐标轴线
     */
    fun zeroLine(): BarDataSet {
        // Nine bars at x 0 to 8 on the right axis, each stacked from −0.1 to 0.1. They form a thin
        // band around that axis's zero, level with 86400 on the left axis. Values and highlighting
        // are off, so the band takes no taps and shows no labels.
        val yzero = ArrayList<BarEntry>()
        for (i in 0..8) {
            var list = arrayListOf(-0.1f, 0.1f)
            yzero.add(BarEntry(i * 1f, list.toFloatArray()))
        }
        val set = BarDataSet(yzero, "")
        set.setDrawIcons(false)
        set.setDrawValues(false)
        set.axisDependency = YAxis.AxisDependency.RIGHT
        set.isHighlightEnabled = false //是否高亮显示
        set.valueFormatter = StackedValueFormatter(false, "", 5) //小数位数
        set.setValueTextColor(Color.parseColor("#727586")) //显示颜色
        var colors = arrayListOf(
            Color.parseColor("#727586"),
            Color.parseColor("#727586"),
        )
        set.colors = colors //颜色数组
        set.setStackLabels(arrayOf("", ""))
        set.barBorderWidth = 10f
        return set
    }

    /**
     * 底部柱状图柱子
     */
    fun zeroBar(): BarDataSet {
        // Invisible bars that only carry the weekday names. Each x from 0 to 8 stacks a 0 segment
        // and a segment of height normal on the right axis. ZeroStackedFormatter prints days[x] on
        // the second segment, so the 0 segment and the empty names at x 0 and 8 stay blank.
        val yzero = ArrayList<BarEntry>()

        val metrics = DisplayMetrics()
        // Height in right-axis units, out of 24 for the whole chart. Taller screens get a shorter
        // segment: 1.36 above 1280 px, 2.5 above 960 px, and 3 otherwise or with no activity.
        val normal = activity?.let {
            it.getWindowManager().getDefaultDisplay().getRealMetrics(metrics)
            if (metrics.heightPixels > 1280) {
                1.36f
            } else if (metrics.heightPixels > 960) {
                2.5f
            } else {
                3f
            }
        } ?: 3f
        var list = arrayListOf<Float>()
        for (i in 0..8) {
            list.clear()
            list.add(0f)
            list.add(normal)
            yzero.add(BarEntry(i * 1f, list.toFloatArray()))
        }
        val set = BarDataSet(yzero, "")
        set.setDrawIcons(false)
        set.setDrawValues(true)
        set.valueTextSize = 9f
        set.axisDependency = YAxis.AxisDependency.RIGHT
        set.isHighlightEnabled = false //是否高亮显示
        // Values below 0.6 get no label, so only the normal segment (at least 1.36) shows a name.
        set.valueFormatter = ZeroStackedFormatter()
        set.setValueTextColor(Color.parseColor("#716E6E")) //显示颜色
        var colors = arrayListOf(
            Color.parseColor("#00727586"),//透明
            Color.parseColor("#00727586"),//透明
        )
        set.colors = colors //颜色数组
        set.setStackLabels(arrayOf("", ""))
        return set
    }

    /**
     * One translucent 12-unit segment at each x from 0 to 8 on the right axis. It runs from the
     * right axis's zero to its top, which matches 86400 to 129600 on the left axis. A wide border
     * thickens it, and highlighting is off.
     */
    fun today(): BarDataSet {

        val yzero = ArrayList<BarEntry>()
        var list = arrayListOf<Float>()
        for (i in 0..8) {
            list.clear()
            list.add(12f)
            yzero.add(BarEntry(i * 1f, list.toFloatArray()))
        }
        val set = BarDataSet(yzero, "")
        set.setDrawIcons(false)
        set.setDrawValues(false)
        set.axisDependency = YAxis.AxisDependency.RIGHT
        set.isHighlightEnabled = false //是否高亮显示
        var colors = arrayListOf(
            Color.parseColor("#0f505050"),
        )
        set.colors = colors //颜色数组
        set.setStackLabels(arrayOf(""))
        set.barBorderColor = Color.parseColor("#0f505050")
        set.barBorderWidth = 18f
        return set
    }

    /**
     * 起居数据
     */
    fun dailyData() {
        // Fetches the routine data for the selected week and passes it to onDailyResponse on the
        // UI thread. Page 0 sends no query; page 2, for example, requests ?pre_week=2. Each call
        // builds a new OkHttpClient with the app-level timeouts and cookieJar.
        val code = binding?.oldie?.device
        // nth is captured now so the callback can tell whether the user changed week before the
        // reply came.
        val nth = page.get()
        val param = if (nth > 0) "?pre_week=${nth}" else ""
        val url = "${httpHost}/api/live/${code}${param}"
        OkHttpClient.Builder()
          .retryOnConnectionFailure(true)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
            .newCall(Request.Builder().url(url).get().build())
            .enqueue(object : Callback {
                // A failure only shows a toast. The chart keeps what it held, which after a week
                // switch is the cleared chart.
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("DailyFrgmt", "dailyData onFailure error = ${e.message}")
                    activity?.runOnUiThread {
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show()
                    }
                }

                // Runs on an OkHttp worker thread. The whole body is read into memory here, and no
                // view is touched until the runOnUiThread below.
                override fun onResponse(call: Call, response: Response) {
                    var content = ""
                    val bytes = ByteArrayOutputStream()
                    val stream = BufferedInputStream(response.body?.byteStream())
                    val buffer = ByteArray(8192)
                    stream.use {
                        // read returns −1 at end of stream. A zero-byte read is skipped without
                        // ending the loop.
                        do {
                            val n = stream.read(buffer)
                            if (n > 0) {
                                bytes.write(buffer, 0, n)
                            }
                        } while (n != -1)
                    }
                    // Decoded once at the end, so a character split between two reads stays whole.
                    content = bytes.toString()
                    Log.e("DailyFrgmt", "dailyData onResponse = ${content}")
                    // When LogUtil.TO_FILE is set, the raw reply overwrites daily.json in the
                    // app's external files directory. A write error is only logged and does not
                    // stop the chart update.
                    if (LogUtil.TO_FILE) {
                        try {
                            var file = FileWriter("${context?.getExternalFilesDir("")?.absolutePath}/daily.json")
                            file.write(content)
                            file.close()
                        } catch (exp: Exception) {
                            exp.printStackTrace()
                            Log.e("DailyFrgmt", "dailyData exception = ${exp.message}")
                        }
                    }
                    // Applied on the UI thread, and only if the week asked for is still the one selected.
                    activity?.runOnUiThread {
                        if (nth == page.get()) onDailyResponse(content)
                    }
                }
            })
    }


    /**
     * Moves one week toward the present. At page 0 it resets page to 0 and shows a snackbar
     * instead. Otherwise it clears the chart and the visible child page and blanks binding.daily
     * before it decrements page and fetches, so the previous week's bars and day are gone while
     * the new week loads.
     */
    fun onNextWeek(v: View) {
        if (v.dualClick()) {
            return
        }
        val nth = page.get()
        if (nth < 1) {
            page.set(0)
            Snackbar.make(
                v,
                "没有下一周了", Snackbar.LENGTH_SHORT
            ).show()
            return
        }
        clearChartData()
        resetDaily(Daily())
        page.set(nth - 1)
        dailyData()
    }

    /**
     * Replaces the day bound to the layout. Callers pass Daily() to show an empty day, or pass a
     * parsed day before calling refreshDaily, which reads binding.daily.
     */
    fun resetDaily(mock:Daily) {
        binding?.apply {
            daily = mock
        }
    }
    /**
     * Mirrors onNextWeek going back in time. Pages 0 to 3 step to nth + 1; at 4 or more, page is
     * set to 4 and a snackbar shows, so five weeks (0 to 4) can be viewed.
     */
    fun onLastWeek(v: View) {
        if (v.dualClick()) {
            return
        }
        val nth = page.get()
        if(nth>3) {
            page.set(4)
            Snackbar.make(v, "没有上一周了", Snackbar.LENGTH_SHORT).show()
            return
        }
        clearChartData()
        resetDaily(Daily())
        page.set(nth+1)
        dailyData()
    }

    /**
     * Running top of the bar being built, in the units of the record times. dailyDataToValues
     * resets it to 0 for each day, and it and lonely add every value they append, so each gap is
     * measured from where the previous segment ended.
     */
    var cursor = 0f

    /**
     * Expects a JSON object with status, an optional start_time and end_time, and, for status 0, a
     * data array of Daily objects. Blank bars are padded for weeks 1 to 7. A missing status or any
     * other parse error ends in the toast from the catch.
     */
    fun onDailyResponse(json: String) {
        try {
            Log.e("DailyFrgmt", "onDailyResponse = ${json}")
            val result = JsonParser.parseString(json).asJsonObject
            val code = result.get("status").asInt

            if (result.has("start_time")) {
                // Only characters 5 to 9 of each timestamp are shown. A string too short for that
                // throws and lands in the catch.
                var start = result.get("start_time").asString.substring(5, 10)
                lastTime = result.get("end_time").asString
                var end = lastTime.substring(5, 10)
                startTime.set(start)
                endTime.set(end)

            }
            if (code == 0) {
                val array = result.getAsJsonArray("data")
                val gson = Gson()
                val values = ArrayList<BarEntry>()
                // weekEnd starts at 0 and weekStart at 8, so the first day replaces both. For
                // example, days with week 3, 4 and 5 give weekStart 3 and weekEnd 5.
                var weekEnd = 0
                var weekStart = 8
                val days = ArrayList<Daily>()
                for (element in array) {
                    val daily = gson.fromJson(element, Daily::class.java)
                    if (daily.week > weekEnd) {
                        weekEnd = daily.week
                    }
                    if (daily.week < weekStart) {
                        weekStart = daily.week
                    }
                    days.add(daily)
                }
                // One four-zero stack serves every blank day. With weeks 3 to 5, the loops below
                // add blanks at 1 and 2, then the three days, then blanks at 6 and 7.
                var zeros = floatArrayOf(0f, 0f, 0f, 0f)
                // 数据之前的空白日
                for (i in 1..weekStart - 1) {
                    values.add(BarEntry(i * 1f, zeros))
                }
                for (daily in days) {
                    Log.e("DailyFrgmt", daily.toString())
                    val all = dailyDataToValues(daily)
                    // entry.data carries the Daily so onValueSelected can tell a real day from a
                    // blank one, whose data stays null.
                    var entry = BarEntry(daily.week * 1f, all)
                    entry.data = daily
                    values.add(entry)
                }
                // 数据之后的空白日 (none when there is no data, as the loop above covered all seven)
                for (i in maxOf(weekEnd, weekStart - 1) + 1..7) {
                    values.add(BarEntry(i * 1f, zeros))
                }
                // The last day in the array's order becomes the selected day, and the visible
                // child page is reloaded with it. An empty week leaves binding.daily unchanged.
                if(days.size>0) {
                    resetDaily(days[days.size-1])
                    refreshDaily()
                }
                // refreshChartData rebuilds zeroBar and puts it first, so the routine bars are
                // dataset 1 in every Highlight.
                refreshChartData(values)
            } else {
                val msg = "查询数据失败 = ${json}"
                Log.e("DailyFrgmt", msg)
                activity?.runOnUiThread {
                    Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
                Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Empties the chart's datasets and clears its highlight, but clears only the child page at
     * index current. The other pages keep their old contents until refreshDaily reaches them.
     */
    fun clearChartData() {
        binding?.apply {
            weekChart.data?.clearValues()
            weekChart.highlightValue(null)
        }
        when (current) {
            0 -> dailyDataFrgmt.clearData()
            1 -> heartFrgmt.clearData()
            2 -> sleepFrgmt.clearData()
            3 -> rolloverFrmt.clearData()
        }
    }

    /**
     * Appends one four-value group for a record outside a type 1→2 run. The group is the gap from
     * cursor to the record's start, then its duration in the slot for its type: slot 1 for type 1,
     * slot 2 for type 2, slot 3 for any other type. For example, a type 2 record from 500 to 800
     * with cursor at 300 gives [200, 0, 300, 0] and leaves cursor at 800.
     */
    fun lonely(data:LinkedList<Float>,record:Daily.Record) {
        val localStart = record.localStart()
        val localEnd = record.localEnd()
        if(record.type==1) {
            val dxCursor = localStart - cursor
            data.add(dxCursor)
            cursor += dxCursor

            val dxSelf = localEnd - localStart
            data.add(dxSelf)
            cursor += dxSelf

            data.add(0f)
            data.add(0f)
        }else if(record.type==2){
            val dxCursor = localStart - cursor
            data.add(dxCursor)
            cursor += dxCursor

            data.add(0f)
            val dxSelf = localEnd - localStart
            data.add(dxSelf)
            cursor += dxSelf

            data.add(0f)
        }else {
            val dxCursor = localStart - cursor
            data.add(dxCursor)
            cursor += dxCursor
            data.add(0f)
            data.add(0f)
            val dxSelf = localEnd - localStart
            data.add(dxSelf)
            cursor += dxSelf
        }
    }

    /**
     * 一天的所有数据
     */
    fun dailyDataToValues(daily: Daily): FloatArray {
        // Turns one day's records into the stack of a single bar, built in groups of four: gap,
        // type 1 length, type 2 length, type 0 length. Four values per group keep each kind in the
        // same slot of getColors, whose first color is transparent, so gaps draw nothing. A run
        // typed 1, 2, 0 shares one group, and the second and third lengths stack right after the
        // first with no gap of their own.
        var values = LinkedList<Float>() //一根柱子上的线段

        cursor = 0f
        val size = daily.record.size
        Log.e("DailyFrgmt", "dailyDataToValues : ${daily}")
        var index = 0
        // index has already moved past first at each check. (index + 1) < size means at least two
        // records follow first, index < size means exactly one follows, and otherwise first is the
        // last record.
        while (index < size) {
            var first = daily.record[index++]
            if ((index + 1) < size) {
                var second = daily.record[index++]
                var third = daily.record[index++]
                var fstart = first.localStart()
                var fend = first.localEnd()
                var sstart = second.localStart()
                var send = second.localEnd()
                var tstart = third.localStart()
                var tend = third.localEnd()
                // For example, records 1: 100–300, 2: 300–350 and 0: 350–500 with cursor at 0 give
                // [100, 200, 50, 150] and leave cursor at 500.
                if (first.type == 1 && second.type == 2 && third.type == 0) {
                    var dxCursor = fstart - cursor
                    values.add(dxCursor)
                    cursor += dxCursor
                    var dxSelf = fend - fstart
                    values.add(dxSelf)
                    cursor += dxSelf
                    dxSelf = send - sstart
                    values.add(dxSelf)
                    cursor += dxSelf
                    dxSelf = tend - tstart
                    values.add(dxSelf)
                    cursor += dxSelf
                } else if (first.type == 1 && second.type == 2) {
                    // The third record is not type 0, so index steps back and that record starts
                    // the next group. This group gets 0 in the type 0 slot.
                    index -= 1
                    var dxCursor = fstart - cursor
                    values.add(dxCursor)
                    cursor += dxCursor
                    var dxSelf = fend - fstart
                    values.add(dxSelf)
                    cursor += dxSelf
                    dxSelf = send - sstart
                    values.add(dxSelf)
                    cursor += dxSelf
                    dxSelf = 0f
                    values.add(dxSelf)
                } else {
                    // Neither pattern matched, so only first is used here and the loop resumes at
                    // the second record.
                    index -= 2
                    lonely(values,first)
                }

            } else if (index < size) { //剩两个
                // With exactly one record left, a 1→2 pair still shares one group. Otherwise first
                // goes alone and the loop comes back for the last record.
                var second = daily.record[index++]
                if (first.type == 1 && second.type == 2) {
                    var fstart = first.localStart()
                    var fend = first.localEnd()
                    var sstart = second.localStart()
                    var send = second.localEnd()
                    var dxCursor = fstart - cursor
                    values.add(dxCursor)
                    cursor += dxCursor
                    var dxSelf = fend - fstart
                    values.add(dxSelf)
                    cursor += dxSelf
                    dxSelf = send - sstart
                    values.add(dxSelf)
                    cursor += dxSelf
                    dxSelf = 0f
                    values.add(dxSelf)
                } else {
                    index -= 1
                    lonely(values,first)
                }
            } else {
                lonely(values,first)
            }
        }

        // This is where the bar must end. When afterDay(now, daily.date) holds, it is 129600, the
        // top of the left axis; otherwise it is daySeconds(now), for example 50400 when now is
        // 14:00.
        var total = (24 * 3600).toFloat()
        if (afterDay(now, daily.date)) {
            total += 12 * 3600
        } else {
            total = daySeconds(now) //当前时间到当天零点的秒数
        }

        if(size>0){
            val lastEnd = daily.record[size-1].localEnd()
            // A filler group [total − lastEnd, 0, 0, 0] pads the bar up to total in the
            // transparent slot. If the last record ends after total, nothing is added. A day with
            // no records becomes the single group [total, 0, 0, 0].
            if(lastEnd<=total) {
                //剩下时段
                val nolonger = total - lastEnd
                values.add(nolonger)
                cursor += nolonger
                values.add(0f)
                values.add(0f)
                values.add(0f)
            }
        } else {
            values.add(total)
            values.add(0f)
            values.add(0f)
            values.add(0f)
        }

        return values.toFloatArray()
    }

    /**
     * Replaces all chart data with two datasets. zeroBar's label bars sit at index 0 on the right
     * axis. The routine bars sit at index 1 on the default left axis and are the only
     * highlightable set. postInvalidate requests a redraw and may be called from any thread.
     */
    fun refreshChartData(values: ArrayList<BarEntry>) {
        val set = BarDataSet(values, "")
        set.setValues(values)
        set.setDrawIcons(false)
        set.setDrawValues(false)
        set.isHighlightEnabled = true //点击高亮
        set.valueFormatter = StackedValueFormatter(false, "", 1)
        var colors = getColors()
        set.colors = colors
        set.stackLabels = arrayOf("", "", "", "")

        var sets =
            ArrayList<IBarDataSet>()

        sets.add(zeroBar())
        sets.add(set)
        var data = BarData(sets)
        binding?.weekChart?.data = data
        binding?.weekChart?.postInvalidate()
    }

    /**
     * 颜色数组
     */
    private fun getColors(): MutableList<Int> {

        // One color per slot of the four-value groups from dailyDataToValues. Slot 0, used for
        // gaps and the filler, is transparent; slots 1 to 3 color the type 1, type 2 and type 0
        // segments.
        return mutableListOf<Int>(
            Color.parseColor("#005b9bd5"),//透明
            Color.parseColor("#4785cb"),
            Color.parseColor("#ed7d31"),
            Color.parseColor("#00baad"),
        )
    }

    /**
     * Nine zero stacks at x 0 to 8 let the chart draw its axes and zeroBar's weekday labels before
     * any reply arrives.
     */
    fun initDailyData() {
        var values = ArrayList<BarEntry>()
        for (i in 0..8) {
            var list = arrayListOf(0f, 0f, 0f, 0f)
            values.add(BarEntry(i * 1f, list.toFloatArray()))
        }
        refreshChartData(values)
    }

    /**
     * An alternative setup with a left axis from −12 to 12 and nine forced labels, seeded by
     * initDailyData2. initBinding calls initWeekChart instead.
     */
    fun initWeekChart2() {
        binding?.weekChart?.apply {
            setOnChartValueSelectedListener(this@DailyFrgmt)

            description.isEnabled = false
            setPinchZoom(false)
            setScaleXEnabled(false)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
            setHighlightFullBarEnabled(false)

            setMarker(ChartMaker(this@DailyFrgmt.context))

            axisLeft.apply {
                axisMinimum = -12f
                axisMaximum = 12f
                zeroLineWidth = 4f
                zeroLineColor = Color.parseColor("#68c948")
                setDrawTopYLabelEntry(true)
                setLabelCount(9, true)

                valueFormatter = TimeFormatter()
                setDrawZeroLine(true)
                setDrawLabels(true)
                setDrawAxisLine(true)
                setDrawGridLines(true)
            }

            axisRight.apply {
                isEnabled = true
                setDrawLabels(false)
                setDrawGridLines(false)
                setDrawAxisLine(true)
            }
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM  //显示在底部
                setTextColor(Color.parseColor("#888888"))  //x轴数据字体颜色
                setDrawAxisLine(true)
                setDrawGridLines(true)
                valueFormatter = WeekFormatter()
            }

            legend.apply { //图例设置
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
                horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                orientation = Legend.LegendOrientation.HORIZONTAL
                setDrawInside(false)
                setFormSize(0f) //图例的大小
                setYOffset(12f)
                setFormToTextSpace(4f)
            }
            initDailyData2() //初始化空图表数据
        }
    }

    fun initDailyData2() {
        var values = ArrayList<BarEntry>()
        // Seven identical sample stacks at x 0 to 6, each −3, −6, 1 and 1.
        for (i in 0..6) {
            var list = arrayListOf(-3f, -6f, 1f, 1f)
            values.add(BarEntry(i * 1f, list.toFloatArray()))
        }
        refreshChartData(values)
    }

    /**
     * Fills seven bars with random stacks of three values per group. relax is 1 to 3, so each bar
     * gets two to four groups. The first group starts between 15 and 20 and later ones between 0
     * and 1; each start is followed by a length of 2 to 5 and a tail below 0.5.
     */
    fun testData(view: View) {
        clearChartData()
        var values = ArrayList<BarEntry>()
        for (i in 0..6) {
            var list = arrayListOf<Float>()
            var relax = ((Math.random() * 10f).toInt() % 3 + 2) - 1
            if (relax >= 0) {
                for (i in 0..relax) {
                    var start =
                        if (i == 0) (Math.random() * 10).toFloat() % 5 + 15f else (Math.random() * 10f).toFloat() % 2 * 0.5f
                    list.add(start)
                    list.add((Math.random() * 10).toFloat() % 3 + 2)
                    list.add((Math.random().toFloat()) * 0.5f)
                }
            }

            values.add(BarEntry(i * 1f, list.toFloatArray()))
        }
        refreshChartData(values)
        binding?.weekChart?.invalidate() //刷新图表
    }

    /**
     * now must be set before initBinding, because initBinding ends in a fetch whose reply reads
     * now. The reply is posted to the UI thread, which is still running this method, so it arrives
     * after initDailyPages has built the pages that refreshDaily uses.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.daily, container, false)
        now =  Date()
        initBinding(view)
        initDailyPages()
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Unregistering stops onPageSelected from calling refreshDaily for a pager whose view has been
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.dailyPages?.unregisterOnPageChangeCallback(pageCallback)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onNothingSelected() {
        Log.e("DailyFrgmt", "onNothingSelected ")
    }

    /**
     * Only bars built from reply data carry a Daily. Blank days arrive with null data and are
     * ignored. Tapping the day whose week is already shown returns early, so the child page is not
     * reloaded.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        val daily = e?.data
        var stackIdx = h?.stackIndex
        var dataIdx = h?.dataIndex
        var dataSetIdx = h?.dataSetIndex
        Log.e("Highlight", "stackIdx = ${stackIdx},dataIdx = ${dataIdx},dataSetIdx = ${dataSetIdx}")
        if (daily != null) {
            var select = daily as Daily
            var beforeSelect = binding?.daily
            if (beforeSelect?.week == select.week) {
                return
            }
            resetDaily(select)
            refreshDaily()
        }
    }

    /**
     * Builds the four child pages and links them to the tabs. DailyAdapter returns these held
     * instances from createFragment, and refreshDaily and clearChartData call the same fields.
     * Swiping is off, so only tabs change pages, and offscreenPageLimit 3 keeps all four pages
     * alive around the current one.
     */
    fun initDailyPages() {

        var dailyTab = binding?.dailyTab
        var pager = binding?.dailyPages
        if(dailyTab!=null && pager!=null) {
            dailyDataFrgmt = DailyDataFrgmt()
            heartFrgmt = HeartBreatheFrgmt()
            sleepFrgmt = SleepStageFrgmt()
            rolloverFrmt = RolloverFrgmt()

            var adapter = DailyAdapter(childFragmentManager, lifecycle).apply {
                addPage(dailyDataFrgmt)
                addPage(heartFrgmt)
                addPage(sleepFrgmt)
                addPage(rolloverFrmt)
            }
            pager.apply {
                this.adapter = adapter
                setUserInputEnabled(false)
                offscreenPageLimit  = 3
                registerOnPageChangeCallback(pageCallback)
            }

            // Titles are looked up by position, so their order must match the addPage order above
            // and the indices used in refreshDaily and clearChartData.
            var titles = arrayOf("起居", "心率呼吸", "睡眠状态统计", "翻身")
            TabLayoutMediator(
                dailyTab, pager,
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.setText(titles[position])
                    }
                }).attach()
        }
    }

    /**
     * The page count is the number of added fragments. initDailyPages adds all pages before
     * setting the adapter on the pager, so no change notification is sent.
     */
    inner class DailyAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifecycle) {
        var pages = ArrayList<Fragment>()

        fun addPage(page: Fragment) {
            pages.add(page)
        }

        override fun getItemCount(): Int {
            return pages.size
        }

        override fun createFragment(position: Int): Fragment {
            return pages[position]
        }

    }

    /**
     * Sends binding.daily to the visible child page only, and does nothing until both oldie and a
     * day are bound. The sleep page also gets deviceId in its arguments before its load call.
     */
    fun refreshDaily() {
        val oldie = binding?.oldie
        val daily = binding?.daily
        if(oldie==null ||daily==null) {return}
        when (current) {
            0 -> dailyDataFrgmt.refreshDaily(daily)
            1 -> heartFrgmt.heartRateData(daily,oldie.device)
            2 -> {
                val bundle = Bundle().apply {
                    putString("deviceId",oldie.device)
                }
                sleepFrgmt.arguments = bundle
                sleepFrgmt.sleepStageData(daily,oldie.device)
            }
            3 -> rolloverFrmt.rollOverData(daily,oldie.device)
        }
    }

    /**
     * Maps x 1 to 7 to weekday names, with empty names at 0 and 8; any x outside 0 to 8 falls back
     * to the number itself. The log line casts axis to XAxis, so any other axis throws.
     */
    class WeekFormatter : ValueFormatter() {
        val days = arrayOf("", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日", "")
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            Log.e("WeekFormatter", "getAxisLabel value = ${value} ,axis = ${((axis as XAxis).mAxisRange)}")
            var label = days.getOrNull(value.toInt())
            return label ?: value.toString()
        }

        override fun getBarStackedLabel(value: Float, stackedEntry: BarEntry?): String {
            Log.e(
                "WeekFormatter",
                "getBarStackedLabel value = ${value} ,stackedEntry = ${(stackedEntry)}"
            )
            return super.getBarStackedLabel(value, stackedEntry)
        }

        override fun getBarLabel(barEntry: BarEntry?): String {
            return super.getBarLabel(barEntry)
        }


    }

    /**
     * Axis labels show only positive values, truncated to whole numbers: 3.7 becomes 3, and 0 or
     * below is blank.
     */
    class YFormatter : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            Log.e("TimeFormatter", "RollOverFormatter value = ${value} ")
            return value.toString()
        }

        override fun getAxisLabel(value: Float, axis: AxisBase): String {
            return if(value > 0) value.toInt().toString() else ""
        }

    }

    /**
     * Labels stacked values by the bar's x. Segments below 0.6 are blank, a null entry gives a
     * dash, and otherwise the label is days[x]. It is paired with zeroBar, whose x values stay
     * within days' indices 0 to 8.
     */
    class ZeroStackedFormatter : ValueFormatter() {
        val days = arrayOf("", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日", "")
        override fun getBarStackedLabel(value: Float, stackedEntry: BarEntry?): String {
            Log.e(
                "ZeroStackedFormatter",
                "getBarStackedLabel value = ${value} ,stackIdx = ${(stackedEntry?.x)}"
            )

            var stackIdx = stackedEntry?.x
            if(value < 0.6f) {
                return ""
            } else if(stackIdx==null) {
                return "-"
            }else {
                return  days[stackIdx.toInt()]
            }
        }

        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            Log.e("ZeroStackedFormatter", "getAxisLabel value = ${value} ")
            return super.getAxisLabel(value, axis)
        }

    }

    /**
     * Labels the left axis, which is in seconds. Anything below 43200 shows 12:00, and the rest
     * goes through StringUtil.valueToTime after truncation to whole seconds.
     */
    class TimeFormatter : ValueFormatter() {

        override fun getAxisLabel(value: Float, axis: AxisBase): String {
            if(value<(12*3600).toFloat()) {
                return "12:00"
            } else {
                return StringUtil.valueToTime(value.toLong())
            }
        }

        override fun getFormattedValue(value: Float): String {
            Log.e("TimeFormatter", "getFormattedValue value = ${value} ")
            return value.toString()
        }
    }

}
