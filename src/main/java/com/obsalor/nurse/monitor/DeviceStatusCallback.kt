/*
 * Handles the OkHttp reply to a device status query for MonitorFrgmt. A status of 0 with a data
 * array hands the array to onWarningRefresh on the UI thread. A transport failure, a nonzero
 * status or any parse exception calls onNetworkFailed with a retry action that repeats
 * queryDeviceStatus with the same showRefresh and arg.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import com.google.gson.JsonParser
import com.obsalor.nurse.util.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DeviceStatusCallback(val frgmt: MonitorFrgmt, val tag: String, val showRefresh: Boolean, val arg: String) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtil.e(tag, "queryDeviceStatus error = ${e.message}")
        // The retry lambda ignores its view argument and re-issues the same query.
        frgmt.onNetworkFailed { v -> frgmt.queryDeviceStatus(showRefresh, arg) }
    }

    override fun onResponse(call: Call, response: Response) {
        val jsonData = response.body?.string()
        Log.e(tag, "DeviceStatus response = $jsonData")
        try {
            val json = JsonParser.parseString(jsonData).asJsonObject
            val status = json.get("status")
            if (status.asInt == 0) {
                val data = json.getAsJsonArray("data")
                if (data == null) {
                    LogUtil.e("init", "初始化失败，未读到设备列表！")
                    return
                }
                // onResponse runs on an OkHttp background thread, so the list update is posted to
                // the UI thread; when the fragment has no activity the update is dropped.
                frgmt.activity?.runOnUiThread { frgmt.onWarningRefresh(showRefresh, data) }
            } else {
                val message = json.get("message")
                val err = message.asString;
                LogUtil.e(tag, "error = $err")
                frgmt.onNetworkFailed { v -> frgmt.queryDeviceStatus(showRefresh, arg) }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtil.e(tag, "exception = ${ex.message}")
            frgmt.onNetworkFailed { v -> frgmt.queryDeviceStatus(showRefresh, arg) }
        }
    }
}
