/*
 * Tests DeviceAdapter's reordering helpers and card binding on a bare adapter, with no screen or
 * server. moveToTop by id leaves a card whose type is already 1 to 4 in place and lifts a card of
 * type 5. The overloads taking a device and an index move it from that index, first or last, and
 * keep the others in order. A reused holder must drop the pulse of the device it showed before.
 */
package com.obsalor.nurse.monitor

import com.obsalor.nurse.monitor.DeviceModelTest.Companion.device
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.obsalor.nurse.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DeviceAdapter's helpers that order the cards as alarms come and go. */
@RunWith(RobolectricTestRunner::class)
class DeviceAdapterTest {
    @Test
    fun moveHelpersReorderCards() {
        val adapter = DeviceAdapter()
        val (d1, d2, d3) = listOf(device("1"), device("2"), device("3"))
        adapter.devices.addAll(listOf(d1, d2, d3))
        val order = { adapter.devices.joinToString("") { it.device } }
        d3.type.set(3) // already alarming (1..4): stays where it is
        adapter.moveToTop("3")
        assertEquals("123", order())
        d3.type.set(5)
        adapter.moveToTop("3")
        assertEquals("312", order())
        adapter.moveToTop("9") // not listed
        assertEquals("312", order())
        adapter.moveToBottom(d3)
        assertEquals("123", order())
        // The index is d2's current position; d2 leaves it and goes first.
        adapter.moveToTop(d2, 1)
        assertEquals("213", order())
        // From index 0, d2 goes last.
        adapter.moveToBottom(d2, 0)
        assertEquals("132", order())
        adapter.moveToTop(d2)
        assertEquals("213", order())
    }

    @Test
    fun recycledCardShowsOnlyItsNewDevice() {
        val adapter = DeviceAdapter()
        val (d1, d2, d3) = listOf(device("1"), device("2"), device("3", sos = 1))
        d1.elderly.anim = true // a reading just came: the card pulses
        adapter.devices.addAll(listOf(d1, d2, d3))
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val holder = adapter.onCreateViewHolder(parent, 0) as DeviceAdapter.DeviceHolder
        val b = holder.binding!!
        adapter.onBindViewHolder(holder, 0)
        assertNotNull(b.contentHeart.animation)
        // Position 2 reuses the holder for device 3, which has a call, so the pulse set for device
        // 1 must be cleared.
        adapter.onBindViewHolder(holder, 2) // rebound in place to a call
        assertNull(b.contentHeart.animation)
        adapter.remove(d1, 0) // the list shrinks before the card is attached again
        // After the removal, position 2 is out of range, yet attaching the card starts the warning
        // animation for device 3.
        adapter.onViewAttachedToWindow(b.warning)
        assertNotNull(b.warning.animation) // device 3 calls
    }
}
