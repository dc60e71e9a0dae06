/*
 * Shows a popup over a stacked bar chart when a segment is highlighted. refreshContent adds up the
 * stack values below the chosen segment to get its begin and end, and formats both with
 * StringUtil. It names the segment by its stack index taken modulo 4, and hides the popup when the
 * segment has no positive length. getOffset centres the popup horizontally and raises it above the
 * touch point.
 */
package com.obsalor.nurse.monitor

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.obsalor.nurse.R
import com.obsalor.nurse.util.StringUtil

/**
 * @Description: 柱状图点击效果
 */
class ChartMaker(context: Context?) : MarkerView(context, R.layout.chart_marker) {

    var root: ConstraintLayout = findViewById(R.id.marker_root)
    var markerType:TextView = findViewById(R.id.marker_type)
    var markerBegin:TextView = findViewById(R.id.marker_begin)
    var markerEnd:TextView = findViewById(R.id.marker_end)


    override fun refreshContent(e: Entry?, highlight: Highlight?) {

        if (e !is BarEntry) return
        // highlight!! throws if highlight is null; an index past yVals returns early, before the
        // loop below reads yVals.
        if (highlight!!.stackIndex >= e.yVals.size ) return

        // The index wraps every four segments, so stackIndex 5 gives type 1.
        var type =  highlight.stackIndex % 4
        var begin = 0f
        (0..(highlight.stackIndex - 1)).forEach{
            begin += e.yVals[it]
        }
        var end = begin + e.yVals[highlight.stackIndex]

        // This is applied after end is computed, so for segment 0 the total becomes yVals[0] -
        // 43200, and the popup hides unless yVals[0] exceeds 43200.
        if (highlight.stackIndex == 0) begin += 12 * 60 * 60

        markerBegin.text = StringUtil.valueToTime(begin)
        markerEnd.text = StringUtil.valueToTime(end)
        var total = end - begin

        Log.e("ChartMaker", "marker : begin = $begin,end = $end,total = $total")

        // Returning here also skips super.refreshContent, so the popup is not re-measured.
        if (total <= 0) {
            root.visibility = View.GONE
            return
        } else {
            root.visibility = View.VISIBLE
        }

        var label = when(type) {
            0 -> "离床 ${StringUtil.howLong(total)}"
            1 -> "在床 ${StringUtil.howLong(total)}"
            2 -> "翻身 ${StringUtil.howLong(total)}"
            3 -> "未工作 ${StringUtil.howLong(total)}"
            else -> ""
        }
        markerType.text = label
        root.invalidate()
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifts left by half the width and up by the height less 12 pixels.
        return MPPointF(-(width/2).toFloat(), -height.toFloat() + 12)
    }

}
