/*
 * Renders a list of sleep stage entries in a RecyclerView, one row per Stage. Each entry's phase
 * picks both the row layout and the holder class, and its percent scales the width of that
 * layout's baseline view. getItemViewType passes the phase to onCreateViewHolder, which inflates
 * the matching layout. onBindViewHolder repeats the same phase switch to cast the holder and size
 * the baseline from the stage_width dimension. When stages is empty, a single placeholder row of
 * view type -10000 is shown. Callers change the public stages list directly and must notify the
 * adapter themselves, as reset does.
 */
package com.obsalor.nurse.monitor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.R

class SleepStageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order. Position n shows stages[n], so adding, removing or reordering entries
     * changes what each position shows.
     */
    val stages = ArrayList<Stage>()

    /**
     * Empties the list and refreshes everything, which leaves only the placeholder row because
     * getItemCount then returns 1.
     */
    fun reset() {
        stages.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends a fixed run of sample stages after any existing ones. Phase 10000 entries come after
     * every few segments, and phases range from -2 to 4. It does not notify the adapter, so the
     * entries appear only after a later notify call or a fresh bind.
     */
    fun test() {
        stages.add(
            Stage().apply {
                percent = .1f
                phase = 0
            }
        )
        stages.add(
            Stage().apply {
                percent = .4f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = 0
            }
        )
        stages.add(
            Stage().apply {
                percent = .1f
                phase = -1
            }
        )
        // Phase 10000 entries set no percent; their bind branch never reads it, so the value is
        // not used.
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .45f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .1f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                percent = .05f
                phase = 0
            }
        )
        stages.add(
            Stage().apply {
                percent = .1f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .1f
                phase = -2
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = -2
            }
        )
        stages.add(
            Stage().apply {
                percent = .4f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .4f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .4f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                percent = .05f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .3f
                phase = 0
            }
        )
        stages.add(
            Stage().apply {
                percent = .1f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .15f
                phase = -2
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .15f
                phase = -2
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .3f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                // A percent above 1 is allowed: the width becomes 1.3 times stage_width, which is
                // wider than that dimension.
                percent = 1.3f
                phase = 2
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .15f
                phase = -2
            }
        )
        stages.add(
            Stage().apply {
                percent = .5f
                phase = 2
            }
        )
        stages.add(
            Stage().apply {
                percent = .8f
                phase = 3
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .7f
                phase = 4
            }
        )
        stages.add(
            Stage().apply {
                percent = .5f
                phase = 2
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .8f
                phase = 3
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = 1
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
        stages.add(
            Stage().apply {
                percent = .3f
                phase = 2
            }
        )
        stages.add(
            Stage().apply {
                percent = .5f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                percent = .3f
                phase = 0
            }
        )
        stages.add(
            Stage().apply {
                percent = .2f
                phase = -1
            }
        )
        stages.add(
            Stage().apply {
                phase = 10000
            }
        )
    }

    /**
     * @param viewType the stage phase, or -10000 when there are no stages
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Maps each view type to its own layout and holder class; onBindViewHolder casts by the
        // same values, so the two switches must stay in step or the cast throws
        // ClassCastException.
        return when (viewType) {
            -10000 -> {
                val v = inflater.inflate(R.layout.sleep_stage_no, parent, false)
                StageEmtpy(
                    v
                )
            }
            // Phase 10000 gets its own layout, and binding leaves that layout's width as inflated.
            10000 -> {
                val v = inflater.inflate(R.layout.sleep_stage_g, parent, false)
                StageHolderG(
                    v
                )
            }
            -2 -> {
                val v = inflater.inflate(R.layout.sleep_stage_r, parent, false)
                StageHolderR(
                    v
                )
            }
            -1 -> {
                val v = inflater.inflate(R.layout.sleep_stage_w, parent, false)
                StageHolderW(
                    v
                )
            }
            1 -> {
                val v = inflater.inflate(R.layout.sleep_stage_1, parent, false)
                StageHolder1(
                    v
                )
            }
            2 -> {
                val v = inflater.inflate(R.layout.sleep_stage_2, parent, false)
                StageHolder2(
                    v
                )
            }
            3 -> {
                val v = inflater.inflate(R.layout.sleep_stage_3, parent, false)
                StageHolder3(
                    v
                )
            }
            4 -> {
                val v = inflater.inflate(R.layout.sleep_stage_4, parent, false)
                StageHolder4(
                    v
                )
            }
            else -> {
                // Phase 0 and every phase not listed above, such as 5 or -3, fall through to the
                // sleep_stage_0 layout.
                val v = inflater.inflate(R.layout.sleep_stage_0, parent, false)
                StageHolder0(
                    v
                )
            }
        }
    }

    /**
     * Reports one row even with no data so the placeholder layout can be shown. It therefore never
     * returns 0.
     */
    override fun getItemCount(): Int =
        if (stages.size == 0)
            1
        else
            stages.size

    /**
     * The position check keeps the placeholder position from indexing into an empty list. A stage
     * whose phase is itself -10000 would also get the placeholder layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (stages.size > 0 && position < stages.size) {
            stages[position].phase
        } else {
            -10000
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Recomputes the view type instead of reading holder.itemViewType; both come from the same
        // stages entry as long as the list has not changed since the holder was created.
        val viewType = getItemViewType(position)
        // The placeholder has no Stage behind it, so there is nothing to bind.
        if (viewType == -10000) return
        if (position >= stages.size) return
        val stage = stages[position]
        val context = holder.itemView.context
        // The dimension is read in pixels as a float. With stage_width at 200px and percent .45f,
        // the width becomes (200 * 0.45).toInt() = 90, truncated rather than rounded.
        val stageWidth = context.resources.getDimension(R.dimen.stage_width)

        // Each branch writes the width into the existing layout params rather than replacing them,
        // so the other constraints in the row layout are kept.
        when (viewType) {
            -2 -> {
                ((holder as StageHolderR).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }

            -1 -> {
                ((holder as StageHolderW).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }

            1 -> {
                ((holder as StageHolder1).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }

            2 -> {
                ((holder as StageHolder2).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }

            3 -> {
                ((holder as StageHolder3).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }

            4 -> {
                ((holder as StageHolder4).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }
            // Reads the params without assigning, so separator rows keep the width from
            // sleep_stage_g.
            10000 -> {
                (holder as StageHolderG).base.layoutParams as ConstraintLayout.LayoutParams
            }
            else -> {
                ((holder as StageHolder0).base.layoutParams as ConstraintLayout.LayoutParams).width =
                    (stageWidth * stage.percent).toInt()
            }
        }

    }

    /**
     * view holders
     */
    inner class StageHolder0(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The baseline view whose width encodes the stage length; every holder except the
         * placeholder looks it up by the same id, so each stage layout must contain R.id.baseline
         * or findViewById yields null.
         */
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolder1(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolder2(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolder3(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolder4(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolderW(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolderR(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    inner class StageHolderG(v: View) : RecyclerView.ViewHolder(v) {
        var base: View = v.findViewById(R.id.baseline)
    }

    /**
     * Holds no views because the placeholder row is never bound to data.
     */
    inner class StageEmtpy(v: View) : RecyclerView.ViewHolder(v)
}
