/*
 * Feeds a RecyclerView with alert log rows and falls back to one placeholder row when there are
 * none. getItemCount reports 1 for an empty list and getItemViewType marks that case with -1.
 * onCreateViewHolder turns -1 into an EmptyHolder bound to this adapter, so its layout can read
 * emptyText, and onBindViewHolder leaves it untouched. Otherwise each row gets an AlertHolder
 * whose binding receives the AlertLog, a 1-based number and a color for its type. addAlertLog and
 * clear change only alertArray and do not notify the RecyclerView themselves.
 */
package com.obsalor.nurse.monitor

import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.AlertLogItemBinding
import com.obsalor.nurse.databinding.EmptyHolderBinding
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class AlertAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Its binding is filled by onCreateViewHolder, not by the holder.
     */
    inner class EmptyHolder(var root: View) : RecyclerView.ViewHolder(root) {
        var binding: EmptyHolderBinding? = null
    }



    inner class AlertHolder(var root: View) : RecyclerView.ViewHolder(root) {
        var binding: AlertLogItemBinding? = null

        fun initBinding() {
            this.binding = DataBindingUtil.bind(root)
        }
    }

    var alertArray: ArrayList<AlertLog> = ArrayList<AlertLog>()

    /**
     * Observable, so the placeholder layout, which holds this adapter, picks up a message set
     * through emptyText(txt).
     */
    var emptyText: ObservableField<String> = ObservableField<String>("")

    fun emptyText(txt: String) {
        emptyText.set(txt)
    }


    fun test() {
        for (i in 0 until 19) {
            val date = Date()
            val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
            val log = AlertLog(i % 4, timeFormat)
            alertArray.add(log)
        }



    }

    /**
     * 添加日志
     */
    fun addAlertLog(log: AlertLog) {
        this.alertArray.add(log)
    }

    fun clear() {
        alertArray.clear()
    }

    /**
     * 返回条目总数
     */
    override fun getItemCount(): Int {
        // Example: 0 logs gives a count of 1 for the placeholder; 3 logs gives 3.
        if (alertArray.size == 0) return 1
        else return alertArray.size
    }

    override fun getItemViewType(position: Int): Int {
        if (alertArray.size == 0) return -1
        // With logs present the base class returns 0 for every position, so -1 only ever stands
        // for the empty placeholder.
        return super.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == -1) {
            // empty holder 的ViewHolder
            val view = inflater.inflate(R.layout.empty_holder, parent, false)
            val emptyHolder = EmptyHolder(view)
            emptyHolder.binding = DataBindingUtil.bind(view)
            emptyHolder.binding?.adpater = this
            return emptyHolder
        } else {
            val view = inflater.inflate(R.layout.alert_log_item, parent, false)
            val holder = AlertHolder(view)
            holder.initBinding()
            return holder
        }
    }

    /**
     * 将数据绑定到 ViewHolder 的view 上
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Checked before indexing alertArray, since the placeholder's position 0 has no log behind
        // it.
        if (getItemViewType(position) == -1) {
            // empty holder 的ViewHolder 不应该操作
            return
        }

        if (holder !is AlertHolder) return

        val alertLog = this.alertArray[position]

        holder.binding?.alertLog = alertLog
        // Position 0 is shown as 1.
        holder.binding?.alertNo?.text = "" + (position + 1)

        if (alertLog.type == 0) {
            // 普通呼叫
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The Context getColor(int) overload exists only from API 23 (M); older devices
                // use the Resources method.
                holder.binding?.alertType?.setTextColor(holder.itemView.context.getColor(R.color.call))
            } else {
                holder.binding?.alertType?.setTextColor(holder.itemView.context.resources.getColor(R.color.call))
            }
        } else if (alertLog.type == 4) {
            // 紧急呼叫
            holder.binding?.alertType?.setTextColor(Color.RED)
        } else {
            // Types other than 0 and 4, including the clearing types, are drawn in dark grey.
            holder.binding?.alertType?.setTextColor(Color.DKGRAY)
        }
    }

}
