/*
 * Lists tower storeys with one highlighted entry and reports taps to an optional callback. Binding
 * pushes each storey into the row's data binding and colours the row at index focus with f8f8f8
 * and every other row white. A tap moves focus to that row, calls the callback, then redraws all
 * rows so the old highlight is cleared. addAll and add change the list without notifying, so
 * callers must refresh the adapter afterwards.
 */
package com.obsalor.nurse.monitor

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.StoreyItemBinding

class StoreyAdapter() : RecyclerView.Adapter<StoreyAdapter.StoreyHolder>() {

    /**
     * Index of the highlighted row; it is not adjusted when the list changes.
     */
    var focus :Int = 0
    var storeys = ArrayList<Community.Tower.Storey>()
    var storeyClick: ((Community.Tower.Storey)->Unit)? = null

    constructor(click:(Community.Tower.Storey)->Unit): this(){
        this.storeyClick = click
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty or focus is past its end.
     */
    fun focusItem() = storeys[focus]

    fun addAll(list: ArrayList<Community.Tower.Storey>) {
        storeys.clear()
        storeys.addAll(list)
    }

    fun add(storey:Community.Tower.Storey){
        storeys.add(storey)
    }

    override fun getItemCount() = storeys.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreyHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.storey_item, parent, false)
        return StoreyHolder(view)
    }

    override fun onBindViewHolder(holder: StoreyHolder, position: Int) {
        val storey = storeys[position]
        holder.binding?.storey = storey
        // The lambda captures the position from this bind; the full refresh in it rebinds every
        // row, so the captured values are renewed.
        holder.itemView.setOnClickListener {
            focus = position
            storeyClick?.invoke(storey)
            notifyDataSetChanged()
        }
        val color = if(focus == position){
            // Context.getColor needs API 23, older versions use the Resources call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.itemView.context.getColor(R.color.f8f8f8)
            else {
                holder.itemView.context.resources.getColor(R.color.f8f8f8)
            }
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.itemView.context.getColor(R.color.colorWhite)
            else {
                holder.itemView.context.resources.getColor(R.color.colorWhite)
            }
        }
        holder.itemView.setBackgroundColor(color)
    }

    inner class StoreyHolder(root: View): RecyclerView.ViewHolder(root) {
        /**
         * Nullable so that binding stays skipped, through the safe call in onBindViewHolder, if
         * bind returns null.
         */
        var binding:StoreyItemBinding? = DataBindingUtil.bind(root)
    }
}
