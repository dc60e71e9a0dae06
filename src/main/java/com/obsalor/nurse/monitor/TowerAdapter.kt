/*
 * Feeds a RecyclerView with Community.Tower rows and keeps one row highlighted as the focused one.
 * Rows are inflated from tower_item and bound through TowerItemBinding. Tapping a row stores its
 * index in focus, calls the optional towerClick callback and rebinds every row so the highlight
 * moves. Callers fill the list with addAll or add and read the current choice with focusItem.
 */
package com.obsalor.nurse.monitor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.TowerItemBinding

class TowerAdapter() : RecyclerView.Adapter<TowerAdapter.TowerHolder>() {
    var towers = ArrayList<Community.Tower>()
    var towerClick: ((Community.Tower) -> Unit)? = null
    /**
     * Index into towers of the highlighted row; it starts at 0 and only a row click changes it.
     */
    var focus:Int = 0

    constructor(click: (Community.Tower) -> Unit) : this() {
        this.towerClick = click
    }

    /**
     * Throws IndexOutOfBoundsException unless focus is below towers.size, as on an empty list.
     */
    public fun focusItem():Community.Tower{
        return towers.get(focus)
    }

    /**
     * Replaces the contents rather than appending. Neither this nor add notifies the adapter, so
     * the caller has to.
     */
    public fun addAll(list:ArrayList<Community.Tower>){
        this.towers.clear();
        this.towers.addAll(list)
    }

    public fun add(t:Community.Tower){
        this.towers.add(t)
    }


    override fun getItemCount(): Int {
        return towers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TowerHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.tower_item, parent, false)
        return TowerHolder(v)
    }

    override fun onBindViewHolder(holder: TowerHolder, position: Int) {
        val t = towers[position]
        holder.binding?.setTower(t)
        // The lambda captures position as it was at bind time, so a click records the index the
        // row had when it was last bound.
        holder.itemView.setOnClickListener(View.OnClickListener { focus = position
            this.towerClick?.invoke(t)
            // Rebinds all rows so the highlight moves: with focus 0, tapping row 2 sets focus to
            // 2, row 2 turns f8f8f8 and row 0 turns white.
            notifyDataSetChanged()
        })

        var color = 0;
        if(focus == position){
            color = holder.itemView.context.getColor(R.color.f8f8f8)
        } else {
            color = holder.itemView.context.getColor(R.color.colorWhite)}

        holder.itemView.setBackgroundColor(color)
    }

    inner class TowerHolder : RecyclerView.ViewHolder {
        var binding: TowerItemBinding? = null

        constructor(itemView: View) : super(itemView) {
            binding = DataBindingUtil.bind(itemView)
        }
    }

}
