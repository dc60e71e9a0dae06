/*
 * Lists communities in a RecyclerView with one focused row highlighted. Tapping a row stores its
 * position as focus, calls the optional callback and rebinds every row, so the old highlight
 * clears. add and addAll only change the list, so callers must notify the adapter themselves.
 */
package com.obsalor.nurse.monitor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.CommunityItemBinding
import java.util.ArrayList

class CommunityAdapter: RecyclerView.Adapter<CommunityAdapter.CommunityHolder> {

    constructor()
    constructor(click:(Community)->Unit) {
        cmClick = click
    }

    var focus = 0
    var communities:ArrayList<Community> = arrayListOf()
    var cmClick:((Community)->Unit)? = null

    /**
     * Throws if the list is empty or focus is out of range; focus starts at 0 and addAll does not
     * reset it.
     */
    fun focusItem(): Community {
        return communities[focus]
    }

    //for rebuild
    fun addAll(list: ArrayList<Community>) {
        communities.clear()
        communities.addAll(list)
    }

    //for add
    fun add(c:Community) {
        communities.add(c)
    }


    override fun getItemCount(): Int {
        return communities.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.community_item, parent, false)
        return CommunityHolder(view)
    }

    override fun onBindViewHolder(holder: CommunityHolder, position: Int) {
        var community = communities[position]
        holder.binding?.community = community
        holder.binding?.root?.setOnClickListener {
            // position is captured at bind time, so it can be stale if the list changes without a
            // rebind.
            focus = position
            cmClick?.invoke(community)
            // A full rebind is needed so the previously focused row is repainted white.
            notifyDataSetChanged()
        }

        if (focus == position) {
            holder.itemView.setBackgroundColor(holder.itemView.context.getColor(R.color.f8f8f8))
        } else {
            holder.itemView.setBackgroundColor(holder.itemView.context.getColor(R.color.colorWhite))
        }

    }

    inner class CommunityHolder(root:View): RecyclerView.ViewHolder(root) {
        /**
         * bind can return null, which is why the binding is used through safe calls.
         */
        var binding: CommunityItemBinding? =  DataBindingUtil.bind(root)
    }

}
