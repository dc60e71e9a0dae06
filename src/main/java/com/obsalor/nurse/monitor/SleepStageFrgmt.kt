package com.obsalor.nurse.monitor

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.obsalor.nurse.R
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.app.readTimeout
import com.obsalor.nurse.app.writeTimeout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 睡眠状态统计: the day's sleep stages as a row of segments. The adapter exists from construction,
 * so sleepStageData and clearData may run before the view does; the list shows it once built.
 */
class SleepStageFrgmt : Fragment() {
    val adapter = SleepStageAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sleep_stage, container, false)
        val list: RecyclerView = view.findViewById(R.id.stage_list)
        // Segments run left to right in time; each one's width comes from its percent.
        list.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        return view
    }

    fun sleepStageData(daily: Daily, deviceId: String) {
        // The year in the path is fixed, as in HeartBreatheFrgmt; daily.date is "MM-dd".
        val url = "$httpHost/sleepstage/$deviceId/2020-${daily.date}"
        val okHttpClient = OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("SleepStageFrgmt", "sleepStageData onFailure error = ${e.message}")
                activity?.runOnUiThread {
                    Toast.makeText(context, "查询睡眠数据失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val res = response.body?.string() ?: ""
                Log.e("SleepStageFrgmt", "sleepStageData onResponse = $res")
                this@SleepStageFrgmt.onSleepStageResponse(res)
            }
        })
    }

    /**
     * Expects {"status":0,"data":[{"percent":0.1,"phase":-1},...]}. An empty or missing list leaves
     * the adapter empty, which shows its placeholder row; a non-zero status or bad JSON shows the
     * failure toast.
     */
    fun onSleepStageResponse(res: String) {
        try {
            val json = JsonParser.parseString(res).asJsonObject
            if (json.get("status").asInt != 0) {
                activity?.runOnUiThread {
                    Toast.makeText(context, "查询睡眠数据失败", Toast.LENGTH_SHORT).show()
                }
                return
            }
            val stages = ArrayList<Stage>()
            val data = json.get("data")
            if (data != null && data.isJsonArray) {
                val gson = Gson()
                for (element in data.asJsonArray) {
                    stages.add(gson.fromJson(element, Stage::class.java))
                }
            }
            activity?.runOnUiThread {
                adapter.stages.clear()
                adapter.stages.addAll(stages)
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
                Toast.makeText(context, "查询睡眠数据失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun clearData() {
        adapter.reset()
    }
}
