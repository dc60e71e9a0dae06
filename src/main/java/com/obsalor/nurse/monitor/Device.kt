/*
 * Holds one monitored bed device's status flags and maps them to a numeric alarm code, display
 * labels and sound playback. Incoming flag values are copied in with reset or exchanged with swap.
 * calcWarningType then turns deviceStatus, sensor, sos, warning and onBed into the code stored in
 * type. getTypeTitle, getTypeString and the typeString(ObservableInt) helper read that code, so
 * they show stale text until calcWarningType runs. typeString(Device), isWarning, playAudio and
 * stopAudio read the flags directly instead, and playAudio and stopAudio drive SoundPool.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.ObservableInt
import com.obsalor.nurse.util.IdUtil
import com.obsalor.nurse.util.SoundPool
import java.text.SimpleDateFormat
import java.util.Date

class Device : BaseObservable() {
    // deviceStatus 设备状态 0 离线 1 在线
    var deviceStatus = 0

    /**
     * Only 0 and 1 are tested elsewhere: 0 makes typeString(Device) report the sensor as offline,
     * and isWarning and calcWarningType treat only 1 as an online sensor.
     */
    var sensor = 0

    /**
     * Filled with the current HH:mm by now() only while it is empty.
     */
    var time = ""

    // sos 紧急呼叫
    var sos = 0

    // warning 起床
    var warning = 0

    // onBed 是否在床
    var onBed = 0

    // 心跳
    var heart = HeartBreatheEx()

    // 呼吸
    var breathe = HeartBreatheEx()

    /**
     * Holds the code written by calcWarningType: 1 to 3 are the sos levels 3 to 1, 4 is getting
     * up, 5 is on bed, 6 is off bed, 0 or -1 is sensor offline and -2 is device offline. It starts
     * at -1.
     */
    var type = ObservableInt(-1)

    var device = ""

    var elderly = Elderly()

    /**
     * The constructor's init block overwrites this default with IdUtil.nextId().
     */
    var notifyId = 10000

    /**
     * Same labels as getTypeString except code 4 and the fallback, which returns "无" for any
     * unlisted code.
     */
    fun getTypeTitle(): String {
        when (type.get()) {
            6 -> {
                return "离床"
            }
            5 -> {
                return "在床"
            }
            4 -> {
                return "起床了"
            }
            3 -> {
                return "普通呼叫"
            }
            2 -> {
                return "紧急呼叫"
            }
            1 -> {
                return "语音求救"
            }
            0, -1 -> {
                return "传感器离线"
            }
            -2 -> {
                return "设备离线"
            }
        }
        return "无"
    }

    fun getTypeString(): String {
        when (type.get()) {
            6 -> {
                return "离床"
            }
            5 -> {
                return "在床"
            }
            4 -> {
                return "正在起床"
            }
            3 -> {
                return "普通呼叫"
            }
            2 -> {
                return "紧急呼叫"
            }
            1 -> {
                return "语音求救"
            }
            0, -1 -> {
                return "传感器离线"
            }
            -2 -> {
                return "设备离线"
            }
        }
        // Any code outside -2..6 falls through to this label; notifyTxt uses this method.
        return "需要护理"
    }

    companion object {
        @JvmStatic
        fun typeString(type: ObservableInt): String {
            when (type.get()) {
                6 -> {
                    return "离床"
                }
                5 -> {
                    return "在床"
                }
                4 -> {
                    return "正在起床"
                }
                3 -> {
                    return "普通呼叫"
                }
                2 -> {
                    return "紧急呼叫"
                }
                1 -> {
                    return "语音求救"
                }
                0, -1 -> {
                    return "传感器离线"
                }
                -2 -> {
                    return "设备离线"
                }
            }
            // Unlike the member methods, an unknown code here yields "-".
            return "-"
        }

        @JvmStatic
        fun typeString(device: Device): String {
            // Checks in priority order: device online, then sos level, then sensor, then getting
            // up, then on bed. For example, deviceStatus 1, sos 0, sensor 1, warning 0, onBed 1
            // and heart.status 1 gives "desc : value" built from heart. Any sos above 3 reports
            // the device as offline.
            val status = when (device.deviceStatus) {
                1 -> {
                    when (device.sos) {
                        3 -> "语音求救"
                        2 -> "紧急呼叫"
                        1 -> "普通呼叫"
                        0 -> {
                            if (device.sensor == 0)
                                "传感器离线"
                            else
                                when (device.warning) {
                                    1 -> "正在起床"
                                    else -> {
                                        when (device.onBed) {
                                            1 -> {
                                                if (device.heart.status == 1) {
                                                    "${device.heart.desc} : ${device.heart.value}"
                                                } else if (device.breathe.status == 1) {
                                                    "${device.breathe.desc} : ${device.breathe.value}"
                                                } else {
                                                    "在床"
                                                }
                                            }
                                            else -> "离床"
                                        }
                                    }
                                }
                        }
                        else -> "设备离线"
                    }
                }
                else -> "设备离线"
            }
            return status
        }

        @JvmStatic
        fun isWarning(device: Device): Boolean {
            // An sos call counts whatever the sensor flag is, but getting up and abnormal vitals
            // count only with sensor == 1.
            if (device.deviceStatus == 1 && device.sos > 0) {
                return true
            }
            if (device.deviceStatus == 1 && device.sensor == 1) {
                if (device.warning == 1) {
                    return true
                }
                if (device.onBed == 1) {
                    if (device.heart.status == 1 || device.breathe.status == 1) {
                        return true
                    }
                }
            }
            return false
        }

    }


    init {
        // Runs after the property initializers, so the value from IdUtil replaces 10000.
        notifyId = IdUtil.nextId()
    }


    // 重置报警状态
    fun resetWarning() {
        warning = 0
        sos = 0
    }

    /**
     * Stops the sound for the current sos level and the getting-up sound, without checking
     * deviceStatus or sensor as stopAudio does.
     */
    fun removeSound() {
        when (sos) {
            0 -> {

            }
            1 -> SoundPool.stopCall()
            2 -> SoundPool.stopSos()
            3 -> SoundPool.stopVoiceSos()
        }
        if (warning == 1) {
            SoundPool.stopWarning()
        }
    }

    /**
     * Higher sos levels win, then getting up, then bed presence. Heart and breathe status are not
     * considered. Example: deviceStatus 1, sensor 0, all flags 0 gives 0; deviceStatus 0 with
     * sensor 1 gives -1.
     */
    fun calcWarningType(): Int {

        if (deviceStatus == 1 && sensor == 1) {
            if (sos == 3)
                type.set(1)
            else if (sos == 2)
                type.set(2)
            else if (sos == 1)
                type.set(3)
            else if (warning == 1)
                type.set(4)
            else {
                if (onBed == 1)
                    type.set(5)
                else
                    type.set(6)
            }
        } else if (deviceStatus == 1) {
            if (sos == 3)
                type.set(1)
            else if (sos == 2)
                type.set(2)
            else if (sos == 1)
                type.set(3)
            else if (warning == 1)
                type.set(4)
            else
                type.set(0)
        } else {
            if (sensor == 1)
                type.set(-1)
            else
                type.set(-2)
        }
        return type.get()
    }

    /**
     * Clears only the first of sos == 1, warning, onBed, so sos 2 or 3 survives. Example: sos 1
     * with warning 1 clears sos only and the new code is 4. When offline, the 0 set here is
     * immediately replaced by -1 or -2.
     */
    fun resetWarningType(): Int {
        if (deviceStatus == 1) {
            if (sos == 1)
                sos = 0
            else if (warning == 1)
                warning = 0
            else if (onBed == 1)
                onBed = 0
        } else {
            type.set(0)
        }
        return calcWarningType()

    }

    /**
     * Compares only flags and vital statuses; time, vital values, device and elderly are ignored.
     */
    fun isSameType(d2: Device): Boolean {
        return (d2.deviceStatus == deviceStatus && d2.sensor == sensor
                && d2.sos == sos && d2.warning == warning
                && d2.onBed == onBed && d2.heart.status == heart.status
                && d2.breathe.status == breathe.status)
    }

    fun notifyTxt(): String {
        return elderly.room.toString() + " 房 " + elderly.name + " " + getTypeString()
    }

    /**
     * Exposes the same id as the notifyId property.
     */
    fun notifyId(): Int {
        return notifyId
    }

    /**
     * Exchanges every field except notifyId, so each object keeps its own id. heart, breathe and
     * elderly are swapped by reference. The lock is taken on this object only.
     */
    @Synchronized
    fun swap(other: Device) {
        var t = deviceStatus
        deviceStatus = other.deviceStatus
        other.deviceStatus = t

        t = sensor
        sensor = other.sensor
        other.sensor = t

        var s = time
        time = other.time
        other.time = s

        t = sos
        sos = other.sos
        other.sos = t

        t = warning
        warning = other.warning
        other.warning = t

        t = onBed
        onBed = other.onBed
        other.onBed = t

        var h = heart
        heart = other.heart
        other.heart = h

        h = breathe
        breathe = other.breathe
        other.breathe = h

        t = type.get()
        type.set(other.type.get())
        other.type.set(t)

        s = device
        device = other.device
        other.device = s

        var e = elderly
        elderly = other.elderly
        other.elderly = e

    }

    // 关闭声音
    fun stopAudio() {
        // Returns only for deviceStatus 0, so any other non-1 value still reaches the sound calls.
        if (deviceStatus == 0)
            return
        when (sos) {
            // With sos 0 and an online sensor, only the getting-up sound is stopped; the heart and
            // breathe sounds started by playAudio are not stopped here.
            0 -> if (sensor == 0) {

            } else {
                if (warning == 1)
                    SoundPool.stopWarning()
            }
            1 -> SoundPool.stopCall()
            2 -> SoundPool.stopSos()
            3 -> SoundPool.stopVoiceSos()
        }
    }

    // 播放声音
    fun playAudio() {
        if (deviceStatus == 0)
            return
        // Plays at most one sound: an sos level first, otherwise getting up, then an abnormal
        // heart, then an abnormal breathe while on bed.
        when (sos) {
            0 -> {
                if (sensor == 0) {

                } else {
                    if (warning == 1) {
                        SoundPool.playWarning()
                    } else if (onBed == 1) {
                        if (heart.status == 1)
                            SoundPool.playHeartEx()
                        else if (breathe.status == 1)
                            SoundPool.playBreatheEx()
                    }
                }
            }
            1 -> {
                SoundPool.playCall()
            }
            2 -> {
                SoundPool.playSos()
            }
            3 -> SoundPool.playVoiceSos()
        }
    }

    /**
     * Copies the flags and vitals from device into this object's existing heart and breathe
     * objects. It leaves type, device, elderly and notifyId untouched, so calcWarningType must run
     * afterwards for type to match.
     */
    fun reset(device: Device) {
        Log.e("WarningMgr", "reset warning : " + this + " ")
        deviceStatus = device.deviceStatus

        sensor = device.sensor
        time = device.time

        sos = device.sos

        warning = device.warning

        onBed = device.onBed


        breathe.status = device.breathe.status
        // A vital's value is copied only when the incoming status is 0; while abnormal, the
        // previously stored value is kept.
        if (breathe.status == 0) {
            breathe.value = device.breathe.value
        }
        breathe.desc = device.breathe.desc
        breathe.time = device.breathe.time

        heart.status = device.heart.status
        if (heart.status == 0) {
            heart.value = device.heart.value
        }
        heart.desc = device.heart.desc
        heart.time = device.heart.time

    }

    fun now() {
        if (time.length < 1) {
            // Uses the default locale and time zone and keeps only hours and minutes.
            time = SimpleDateFormat("HH:mm").format(Date())
        }
    }

    override fun toString(): String {

        return "device = $device ," +
                "deviceStatus = $deviceStatus ," +
                "sensor = $sensor," +
                "sos = $sos," +
                "warning = $warning," +
                "onBed = $onBed ," +
                "heart = ${heart.status} " +
                ", breathe = ${breathe.status} "
    }


}
