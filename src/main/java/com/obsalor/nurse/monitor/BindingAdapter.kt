/*
 * Supplies data-binding adapters that turn observable network and page state, and an area code,
 * into widget text, icons and colors. The companion functions are @JvmStatic so layouts reach them
 * statically; setAreaText is an instance method.
 */
package com.obsalor.nurse.monitor

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ObservableInt
import com.obsalor.nurse.R

class BindingAdapter {

    companion object {

        /**
         * 网络连接状态文字标识
         */
        @androidx.databinding.BindingAdapter("netStateText")
        @JvmStatic
        fun setNetStateText(text: TextView, state: ObservableInt) {
            // -1 means no network, 0 mobile data, 1 WiFi; any other value leaves the previous text
            // in place.
            when (state.get()) {
                -1 -> text.text = "网络连接不可用"
                0  -> text.text = "数据网络已打开"
                1  -> text.text = "WiFi已打开"
            }
        }

        /**
         * 网络连接状态 ICON 标识
         */
        @androidx.databinding.BindingAdapter("netStateIcon")
        @JvmStatic
        fun setNetStateIcon(icon: ImageView, state: ObservableInt) {
            when (state.get()) {
                -1    -> icon.setImageResource(R.mipmap.exclamation)
                // Mobile data and WiFi share one icon; only -1 shows the exclamation icon.
                0     -> icon.setImageResource(R.mipmap.connecting)
                1     -> icon.setImageResource(R.mipmap.connecting)
            }
        }

        /**
         * 下一页文字标识
         */
        @androidx.databinding.BindingAdapter("nextPageColor")
        @JvmStatic
        fun setNextPageColor(text: TextView, page: ObservableInt) {
            // Page 0 gets the #7f7f7f7f color, any other page #3ba8ff.
            if (page.get() == 0) {
                text.setTextColor(Color.parseColor("#7f7f7f7f"))
            } else {
                text.setTextColor(Color.parseColor("#3ba8ff"))
            }
        }

        /**
         * 上一页文字标识
         */
        @androidx.databinding.BindingAdapter("lastPageColor")
        @JvmStatic
        fun setLastPageColor(text: TextView, page: ObservableInt) {
            // Uses the same two colors as setNextPageColor, but switches to #7f7f7f7f at page 4
            // instead of page 0.
            if (page.get() == 4) {
                text.setTextColor(Color.parseColor("#7f7f7f7f"))
            } else {
                text.setTextColor(Color.parseColor("#3ba8ff"))
            }
        }
    }

    /**
     * 区域设置
     */
    @androidx.databinding.BindingAdapter("areaText")
    fun setAreaText(text: TextView, area: Int) {
        // -1 reads as not filled in, 0 care area, 1 independent living area, 2 all areas; any
        // other value changes nothing.
        when (area) {
            -1 -> text.text = "未填写"
            0  -> text.text = "看护区"
            1  -> text.text = "独立生活区"
            2  -> text.text = "所有区域"
        }
    }




}
