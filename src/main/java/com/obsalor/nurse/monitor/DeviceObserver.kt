package com.obsalor.nurse.monitor

/**
 * Device events from the server's socket, as connection.Listener hands them on.
 */
interface DeviceObserver {
    fun onVoiceSos(device: Device)
    fun onSos(device: Device)
    fun onCall(device: Device)
    fun onOutingBed(device: Device)
    fun onRemoveWarning(device: Device)
    fun onStatusChanged(device: Device)
    fun onHeartBreathe(device: Int, heart: Int, breathe: Int)
    fun onHeartEx(device: Int, status: Int, value: Int, desc: String, time: String)
    fun onBreatheEx(device: Int, status: Int, value: Int, desc: String, time: String)
}
