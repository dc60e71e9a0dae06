/*
 * Checks Device's ranking and card text on devices built with DeviceModelTest.device.
 * calcWarningType returns the rank and also stores it in type. The ranks run from voice call 1
 * down to off bed 6, with 0 for a lost sensor alone and negative values for an offline device.
 * typeString maps the same states to text, and HeartBreatheEx.copy must take every field.
 */
package com.obsalor.nurse.monitor

import com.obsalor.nurse.monitor.DeviceModelTest.Companion.device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a device's state ranks (calcWarningType: the card's place) and reads (typeString: the card's text). */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    @Test
    fun calcWarningTypeRanksVoiceSosSosCallWarningThenBed() {
        // A lost sensor still ranks by a call or a warning (g, h) and gives 0 only alone. An
        // offline device gives -1, or -2 when its sensor is lost as well.
        val cases = listOf(
            device("a", sos = 3, warning = 1) to 1, device("b", sos = 2, warning = 1) to 2,
            device("c", sos = 1, warning = 1) to 3, device("d", warning = 1, onBed = 0) to 4, device("e") to 5,
            device("f", onBed = 0) to 6, device("g", sensor = 0, sos = 3) to 1, device("h", sensor = 0, warning = 1) to 4,
            device("i", sensor = 0) to 0, device("j", status = 0, sos = 2) to -1, device("k", status = 0, sensor = 0) to -2)
        for ((d, type) in cases) {
            assertEquals(d.device, type, d.calcWarningType())
            assertEquals(d.device, type, d.type.get())
        }
    }

    @Test
    fun typeStringReadsTheDeviceState() {
        // An offline device reads 设备离线 whatever its call, and so does sos 4. In f the warning
        // outranks the heart reading, and in g heart outranks breath.
        val cases = listOf(
            device("a", status = 0, sos = 1) to "设备离线", device("b", sos = 3) to "语音求救", device("c", sos = 2) to "紧急呼叫",
            device("d", sos = 1) to "普通呼叫", device("e", sensor = 0, warning = 1) to "传感器离线",
            device("f", warning = 1, heart = 1) to "正在起床", device("g", heart = 1, breathe = 1) to "心率过快 : 130",
            device("h", breathe = 1) to "呼吸过快 : 30", device("i") to "在床", device("j", onBed = 0, heart = 1) to "离床",
            device("k", sos = 4) to "设备离线")
        for ((d, text) in cases) assertEquals(d.device, text, Device.typeString(d))
    }

    @Test
    fun copyTakesTheOtherReadingAndLeavesItAsItWas() {
        val from = HeartBreatheEx().apply { device_id = 1005; status = 1; value = 130; desc = "心率过快"; time = "08:30" }
        val to = HeartBreatheEx()
        to.copy(from)
        for (x in listOf(to, from)) assertEquals(listOf(1005, 1, 130, "心率过快", "08:30"), listOf(x.device_id, x.status, x.value, x.desc, x.time))
    }
}
