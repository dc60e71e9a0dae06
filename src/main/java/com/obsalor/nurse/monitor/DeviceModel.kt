/*
 * Holds the monitor's in-memory list of Device entries, matched to each other by their device
 * string, and every method works on that one shared list. Entries come in through addWarning,
 * which merges into a matching entry, and leave through the several remove methods. warningSize
 * and refreshSound scan the same list, and refreshSound starts SoundPool sounds from each entry's
 * flags. cancelWarning posts a restore request for one device and hands the server's parsed Device
 * back through its callbacks, leaving the list to the caller. The getters at the end build
 * notification title, time and text from the first entries.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import com.google.gson.Gson
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.ex_context
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.util.SoundPlayer
import com.obsalor.nurse.util.SoundPool
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class DeviceModel {
    /**
     * Public and replaceable: resetAll swaps in a new list, so a reference taken earlier keeps the
     * old contents.
     */
    var devices : ArrayList<Device> = arrayListOf()

    @Synchronized
    fun addWarning(w: Device) {
        // Every entry with the same device string is handed w through reset, so w itself is stored
        // only when nothing matched; for example, adding A' to [A, B] resets A and leaves the size
        // at 2.
        var replaceIndex = -1
        devices.forEachIndexed { index, warning ->
            if (warning.device == w.device) {
                warning.reset(w)
                replaceIndex = index
            }
        }
        if (replaceIndex < 0) {
            devices.add(w)
        }
        Log.e("WarningMgr","there are ${devices.size} warnings ")
    }

    @Synchronized
    fun removeWarningByType(x: Device) {
        // Matches are gathered first and removed after the loop, since removing from the list
        // while forEach walks it would break the iteration.
        val removes = arrayListOf<Device>()
        devices.forEach {
            if (it.device == x.device) {
                val type1 = x.type.get()
                val type2 = it.type.get()
                // An entry is dropped only when its type is greater than x's: with x of type 2, an
                // entry of type 4 is removed and its warning sound stopped, while entries of type
                // 1 or 2 stay.
                if (type1 < type2) {
                    removes.add(it)
                    // The stopped sound follows the removed entry's type; a type outside 1 to 4 is
                    // removed with no sound stopped.
                    when (type2) {
                        1 -> SoundPool.stopVoiceSos()
                        2 -> SoundPool.stopSos()
                        3 -> SoundPool.stopCall()
                        4 -> SoundPool.stopWarning()
                    }
                }
            }
        }
        devices.removeAll(removes)
    }

    @Synchronized
    fun removeWarnings(elements: Collection<Device>) {
        Log.e("WarningMgr", "remove ${elements.size} / ${devices.size}")
        devices.removeAll(elements)
    }

    @Synchronized
    fun warningSize() : Int {
        // Only entries with deviceStatus 1 count, and then only when sos is positive or the sensor
        // flag is 1 with any of warning, heart.status or breathe.status at 1; sensor 0 with
        // warning 1 is not counted.
        var num = 0
        devices.forEach {
            if (it.deviceStatus == 1) {
                if (it.sos > 0 || (it.sensor == 1 && (it.warning == 1 || it.heart.status == 1 || it.breathe.status == 1))) {
                    num++
                }
            }
        }
        return num
    }

    // Drops every device and warning, and the adapter's list it was handed with them
    @Synchronized
    fun resetAll() {
        // The field gets a fresh list instead of being cleared in place, unlike clearWarning, so
        // any holder of the old list still sees its entries.
        devices = arrayListOf()
    }

    fun clearWarning() {
        Log.e("WarningMgr", "clear all warnings ")
        // Empties the current list in place, so every holder of this list sees it empty.
        devices.clear()
    }

    fun stopWarningSound(device:String){
        devices.forEach{
            if(it.device == device){
                // Only types 1 and 2 stop a sound here, each matching entry stopping its own;
                // other types leave the sounds playing.
                if (it.type.get() == 1)
                    SoundPool.stopSos()
                else if (it.type.get() == 2) {
                    SoundPool.stopWarning()
                }
            }
        }
    }

    fun stopAllWarningSound(){
        // Stops both sounds by their SoundPool ids without looking at the list.
        SoundPlayer.stopSound(SoundPool.getSosId())
        SoundPlayer.stopSound(SoundPool.getWarningId())
    }

    fun cancelWarning(device : String, failed: () -> Unit, succeed: (Device) -> Unit) {
        // The log is opened in append mode before anything else, so each exit path below closes
        // it: the early return, onFailure, and the finally after a response.
        val log = FileWriter ("${ex_context.getExternalFilesDir("logs")}/cancelWarning.log", true)
        val dtFormat = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss:SSS")
        val url = "$httpHost/api/restore/"
        // An empty device ends the call with neither callback run.
        if (device.length < 1) {
            log.close()
            return
        }
        val json = JSONObject()
        json.put("device", device)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), json.toString())
        log.write("\n\n\n\n${dtFormat.format(Date())} cancelWarning : device = $device \n")
        log.write("${dtFormat.format(Date())} cancelWarning : cookie = $cookieJar\n")
        log.write("${dtFormat.format(Date())} cancelWarning : connectTimeout = 15000\n")
        log.write("${dtFormat.format(Date())} cancelWarning : readTimeout = 15000\n")
        log.write("${dtFormat.format(Date())} cancelWarning : writeTimeout = 15000\n")
        // A new client is built for each call, sharing only the global cookieJar, with 15-second
        // connect, read and write timeouts and retry on connection failure.
        val okHttpClient = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(15000L, TimeUnit.MILLISECONDS)
            .readTimeout(15000L, TimeUnit.MILLISECONDS)
            .writeTimeout(15000L, TimeUnit.MILLISECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder().url(url).post(requestBody).build()
        // enqueue runs the request asynchronously, so failed and succeed are called on OkHttp's
        // callback thread rather than the caller's.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("cancelWarning", "error = ${e.message}")
                log.write("${dtFormat.format(Date())} cancelWarning : request onFailure,err = ${e.message}\n")
                log.close()
                failed()
            }
            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                Log.e("cancelWarning", "cancelWarning response = $body")
                log.write("${dtFormat.format(Date())} cancelWarning : request onResponse,succeed = \n $body\n")
                try {
                    val reply = JSONObject(body)
                    // The boxed value is compared with 0, so a status parsed as the integer 0
                    // matches, while a string "0" does not.
                    if (reply["status"] == 0) {
                        val data = reply["data"].toString()
                        // The data object is read into a new Device, and calcWarningType runs on
                        // it before succeed gets it.
                        val wn = Gson().fromJson<Device>(data, Device::class.java)
                        Log.e("cancelWarning", "解除请求发送成功 = $wn")
                        wn.calcWarningType()
                        succeed(wn)
                        log.write("${dtFormat.format(Date())} cancelWarning : cancel succeed \n")
                    } else {
                        // A non-zero status only logs the message; neither callback is called.
                        val msg = reply["message"] as String
                        Log.e("cancelWarning", "msg = $msg")
                        log.write("${dtFormat.format(Date())} cancelWarning : cancel failed : $msg \n")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("Login", "exception = ${e.message}")
                    failed()
                    log.write("${dtFormat.format(Date())} cancelWarning : request onResponse,parse json failed = ${e.message}\n")
                } finally {
                    log.close()
                }
            }
        })
    }

    @Synchronized
    fun removeWarning(wn: Device) {
        devices.forEach{
            if (it.device == wn.device){
                // The return leaves removeWarning itself, as forEach is inline, so iteration stops
                // right after the one removal.
                devices.remove(it)
                return
            }
        }
    }

    @Synchronized
    fun removeAllWarning(device:String) {
        val removes = arrayListOf<Device>()
        devices.forEach{
            // Unlike removeWarning, every entry of the device is removed.
            if (it.device == device) removes.add(it)
        }
        devices.removeAll(removes)
    }

    @Synchronized
    fun removeWarning(device : String) {
        val length = devices.size
        if (length < 1) return
        // Walk from the newest entry back and drop the first match
        for (i in (length - 1) downTo 0) {
            if (devices[i].device == device) {
                devices.remove(devices[i])
                return
            }
        }
    }

    /**
     * Starts a sound for each entry with deviceStatus 1 and returns how many were started. sos 0
     * falls to the sensor flags, where warning wins over heart and heart over breathe, and both of
     * those need onBed 1; sos 1, 2 and 3 start the call, SOS and voice SOS sounds. For example,
     * one entry with sos 2 plus one with sos 0, sensor 1 and warning 1 plays SOS and warning and
     * returns 2.
     */
    fun refreshSound() : Int {
        var num = 0
        devices.forEach {
            if (it.deviceStatus == 1) {
                when (it.sos) {
                    0 -> {
                        if (it.sensor == 1) {
                            if (it.warning == 1) {
                                SoundPool.playWarning()
                                num++
                            } else if (it.onBed == 1) {
                                if (it.heart.status == 1) {
                                    SoundPool.playHeartEx()
                                    num++
                                } else if (it.breathe.status == 1) {
                                    SoundPool.playBreatheEx()
                                    num++
                                }
                            }
                        }
                    }
                    1 -> {
                        num++
                        SoundPool.playCall()
                    }
                    2 -> {
                        num++
                        SoundPool.playSos()
                    }
                    3 -> {
                        num++
                        SoundPool.playVoiceSos()
                    }
                }
            }
        }
        return num
    }

    fun containsWarning(wn: Device): Boolean{
        var contains = false
        devices.forEach{
            if (it.device == wn.device){
                contains = true
                // Returns from containsWarning at the first match.
                return contains
            }
        }
        return contains
    }

    fun containsWarning(wn: String): Boolean{
        var contains = false
        devices.forEach{
            if (it.device == wn){
                contains = true
                return contains
            }
        }
        return contains
    }

    fun findWarning(device: String): Device?{
        devices.forEach{
            if (it.device == device)
                return it
        }
        return null
    }

    fun containsType(device: Device) : Boolean {
        val type = device.type.get()
        devices.forEach {
            // Both the device string and the current type must match.
            if (it.device == device.device && it.type.get() == type) {
                return true
            }
        }
        return false
    }

    fun getWarningTitle() : String {
        // Only a single entry gets its own type title; an empty list or several entries give the
        // same fixed text.
        return when (val num = devices.size) {
            1 -> devices[0].getTypeTitle()
            0 -> "离床通知"
            else -> {
                if (num > 1) {
                    "离床通知"
                } else "离床通知"
            }
        }
    }

    fun getWarningTime() : String {
        return if (devices.size > 0) devices[0].time else ""
    }

    fun getWarningType() : String {
        // Several entries or none give fixed text; only one entry uses its type title.
        return if (devices.size > 1) "起床了" else if (devices.size > 0) devices[0].getTypeTitle() else "起床了"
    }

    fun getWarningOldie() : String {
        if (devices.size > 1) {
            // isOneOldie compares device strings, not rooms, so the single-room form needs every
            // entry to share the first one's device.
            if (isOneOldie()) return "${devices[0].elderly.room}房"
            return "${devices[0].elderly.room} 等 房间"
        } else if (devices.size > 0) {
            return "${devices[0].elderly.room}房 居民 "
        }
        return "离床通知"
    }

    fun getNotifyText(): String {
        if (devices.size > 1) {
            var sos = ""
            var call = ""
            // Each of sos and call keeps only the first room seen for type 1 and type 2. With
            // types [2, 1, 2] in rooms 101, 102 and 103, sos comes from 102 and call from 101;
            // with no type 1 or 2 entry the result is empty.
            devices.forEach{
                when(it.type.get()) {
                    1 -> {
                        if(sos.isEmpty()){
                            sos = "${it.elderly.room}房  呼叫了"
                        }
                    }
                    2 -> {
                        if(call.isEmpty()) {
                            call = "${it.elderly.room}房  起床了"
                        }
                    }
                }
            }
            // The separator is added only when sos text exists, so call text alone has no leading
            // comma.
            return "$sos${if (sos.isNotEmpty()) " , " else ""}$call"
        } else if (devices.size > 0) {
            val device = devices[0]
            val type = device.type.get()
            val txt = "${device.elderly.room}房 ${device.elderly.name}"
            when(type) {
                1 -> return "$txt 呼叫了"
                2 -> return "$txt 起床了"
            }
            // Types other than 1 and 2 get the general suffix.
            return "$txt 需护理"
        }
        return "需护理"
    }

    fun isOneOldie() : Boolean {
        if (devices.size < 1) return false
        val one = devices[0]
        // With one entry the range 1..0 is empty and the result is true.
        for (i in 1..(devices.size - 1)){
            if (devices[i].device != one.device) return false
        }
        return true
    }
}
