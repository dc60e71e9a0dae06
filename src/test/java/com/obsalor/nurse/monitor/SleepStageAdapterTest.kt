/*
 * Drives SleepStageAdapter under Robolectric with no stages, then with nine stages, then after
 * reset. Each stage's phase number is also its view type, and the holder created for that type is
 * checked by simple class name. Binding sizes the row's baseline view from the stage_width
 * dimension times the stage's fraction. With no stages the adapter still reports one row, of type
 * -10000, whose layout holds stage_empty.
 */
package com.obsalor.nurse.monitor

import android.view.View
import android.widget.FrameLayout
import com.obsalor.nurse.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sleep-stage tab's rows: one layout per phase, an empty row without data. */
@RunWith(RobolectricTestRunner::class)
class SleepStageAdapterTest {
    @Test
    fun eachPhaseGetsItsRowAndWidth() {
        val app = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(app)
        val adapter = SleepStageAdapter()
        assertEquals(1, adapter.itemCount)
        assertEquals(-10000, adapter.getItemViewType(0))
        val empty = adapter.onCreateViewHolder(parent, -10000)
        adapter.onBindViewHolder(empty, 0)
        assertNotNull(empty.itemView.findViewById<View>(R.id.stage_empty))

        // Phase 7 has no holder of its own and gets StageHolder0, the class phase 0 uses, while
        // its view type stays 7.
        val phases = listOf(-2, -1, 0, 1, 2, 3, 4, 10000, 7)
        val holders = listOf("R", "W", "0", "1", "2", "3", "4", "G", "0").map { "StageHolder$it" }
        phases.forEach { adapter.stages.add(Stage(0.25f, it)) }
        val width = (app.resources.getDimension(R.dimen.stage_width) * 0.25f).toInt()
        for (i in phases.indices) {
            val type = adapter.getItemViewType(i)
            assertEquals(phases[i], type)
            val holder = adapter.onCreateViewHolder(parent, type)
            assertEquals(holders[i], holder.javaClass.simpleName)
            val base = holder.itemView.findViewById<View>(R.id.baseline)
            val own = base.layoutParams.width
            adapter.onBindViewHolder(holder, i)
            // Phase 10000 keeps the baseline width its layout gave it; every other phase gets
            // stage_width scaled by 0.25 and truncated to an int, as computed before the loop.
            assertEquals("phase ${phases[i]}", if (type == 10000) own else width, base.layoutParams.width)
        }
        adapter.reset()
        assertEquals(listOf(1, -10000), listOf(adapter.itemCount, adapter.getItemViewType(0)))
    }
}
