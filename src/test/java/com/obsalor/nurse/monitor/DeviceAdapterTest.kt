package com.obsalor.nurse.monitor

import com.obsalor.nurse.monitor.DeviceModelTest.Companion.device
import org.junit.Assert.assertEquals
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
        adapter.moveToTop(d2, 1)
        assertEquals("213", order())
        adapter.moveToBottom(d2, 0)
        assertEquals("132", order())
        adapter.moveToTop(d2)
        assertEquals("213", order())
    }
}
