/*
 * Callback interface whose implementer receives the Elderly passed to onOldieStatusClick.
 */
package com.obsalor.nurse.monitor

interface DeviceStatusListener {
    fun onOldieStatusClick(elderly: Elderly)
}
