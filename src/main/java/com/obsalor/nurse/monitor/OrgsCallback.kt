/*
 * Handles the organisation list reply for MonitorFrgmt. Status 0 passes the whole parsed JSON
 * object to onParseOrgs. A transport failure or a parse exception posts OrgsFailureRunnable to the
 * UI thread.
 */
package com.obsalor.nurse.monitor

import com.google.gson.JsonParser
import com.obsalor.nurse.util.LogUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OrgsCallback(private val frgmt: MonitorFrgmt): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtil.e("MonitorFrgmt", "orgs onFailure error = ${e.message}")
        frgmt.activity?.runOnUiThread(OrgsFailureRunnable(this))
    }

    override fun onResponse(call: Call, response: Response) {
        val jsonData = response.body?.string()
        LogUtil.e("MonitorFrgmt ", "origs response : $jsonData ")
        try {
            val json = JsonParser.parseString(jsonData).asJsonObject
            val status = json.get("status")
            LogUtil.e("MonitorFrgmt ", "orgs status = $status ")
            // A nonzero status is only logged; neither onParseOrgs nor the failure runnable runs.
            if (status.asInt == 0) {
                // onParseOrgs is called on the OkHttp callback thread, not posted to the UI
                // thread.
                frgmt.onParseOrgs(json)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtil.e("MonitorFrgmt ", "orgs ex = ${ex.message}")
            frgmt.activity?.runOnUiThread(OrgsFailureRunnable(this))
        }
    }
}
