/*
 * Shows one device's alert log a page at a time inside a fragment. onCreateView inflates the
 * layout and creates the adapter. It then binds the view and attaches the list before initBinding
 * wires the buttons and, when a "deviceId" argument is present, loads page 1. The arrow buttons
 * call getAlertLog with the adjacent page. getAlertLog fetches JSON over HTTP, builds AlertLog
 * entries and replaces the adapter's contents on the UI thread. The binding's currentPage and
 * pageCount carry the paging state between these calls.
 */
package com.obsalor.nurse.monitor

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.obsalor.nurse.R
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.dualClick
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.databinding.AlertLogBinding

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class LogFrgmt : Fragment() {

    /**
     * Created in onCreateView before initBinding runs, because getAlertLog uses it straight away;
     * any use before then throws.
     */
    lateinit var adapter: AlertAdapter
    /**
     * Stays null until onCreateView binds the view; every access uses ?. so earlier calls do
     * nothing.
     */
    var binding : AlertLogBinding ?= null

    fun initBinding(v: View) {
        // initialize binding
        binding?.close?.setOnClickListener {
            onCloseClicked(it)
        }

        binding?.left?.setOnClickListener {
            onAlertLeftClicked(it)
        }

        binding?.right?.setOnClickListener {
            onAlertRightClicked(it)
        }

        // Without a "deviceId" argument no lookup or request happens, and the list keeps the
        // adapter's initial state.
        val arg = arguments
        val mDev = arg?.getString("deviceId")
        if (mDev != null) {
            // query device info
            val app = activity?.application as NurseApp
            // If findWarning gives null, oldie stays null, and both arrow handlers then return
            // early because they read oldie.device.
            binding?.oldie = app.deviceModel.findWarning(mDev)?.elderly

            // get alert log from server
            getAlertLog(mDev, 1)
        }
    }

    fun onCloseClicked(v: View) {
        // A true result from dualClick drops this click.
        if (dualClick(v)) {
            return
        }

        activity?.supportFragmentManager?.popBackStack()
    }

    fun getAlertLog(deviceId: String, page: Int) {
        // The page size is fixed at 16, and pages count from 1. For example, device "7" and page 2
        // ask for ?device=7&pageNumber=2&pageSize=16.
        val url = "$httpHost/api/log/?device=$deviceId&pageNumber=$page&pageSize=16"
        // A new client is built for each request; the shared cookieJar sends stored cookies with
        // it.
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        adapter.emptyText("加载中")
        // The page shown before this request; a failed request shows it again.
        val shown = binding?.currentPage ?: 0
        // The callbacks run off the main thread. The list's entries are replaced and refreshed on
        // the UI thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("AlertLog", "error = ${e.message}")
                adapter.emptyText("查寻失败，请在网络状态良好时重试！")
                // Puts back the page that was shown, undoing the early change made by the arrow
                // handlers.
                activity?.runOnUiThread { binding?.currentPage = shown }
            }

            override fun onResponse(call: Call, response: Response) {
                val rsp = response.body?.string()
                Log.e("AlertLog", "response = $rsp")

                try {
                    val json = JSONObject(rsp)
                    val stat = json.get("status")
                    // Only an integer status of 0 counts as success; any other value shows the
                    // server's message instead.
                    if (stat == 0) {
                        val data = json.get("data") as JSONObject

                        if (data == null) {
                            Log.e("AlertLog", "解析日志失败！")
                            adapter.emptyText("解析日志失败")
                            return
                        }

                        // These zeros stay when data is empty or parsing fails, so currentPage and
                        // pageCount both become 0.
                        var totalCount = 0
                        var dataPage = 0
                        // 获取本页数据量
                        if (data.length() > 0) {
                            try {
                                val list = data.getJSONArray("list")
                                // pageTotal becomes pageCount, which the right arrow compares
                                // against.
                                totalCount = data.getInt("pageTotal")
                                dataPage = page
                                // An empty list leaves the previous entries and the loading text
                                // set before the request.
                                if (list.length() > 0) {
                                    val logs = ArrayList<AlertLog>()
                                    for (i in 0 until list.length()) {
                                        val item = list.getJSONObject(i)
                                        val logType = item.getInt("logType")
                                        val time = item.getString("time")
                                        val alert = AlertLog(logType, time)
                                        logs.add(alert)
                                    }

                                    activity?.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            // Clearing before adding makes the new page replace
                                            // the old one rather than append to it.
                                            adapter.clear()
                                            logs.forEach { adapter.addAlertLog(it) }
                                            adapter.emptyText("")
                                            adapter.notifyDataSetChanged()
                                        }
                                    })
                                }
                            } catch (e: Exception) {
                                Log.e("AlertLog", "解析日志失败！ ${e.message}")
                                adapter.emptyText("查寻日志失败")
                            }
                        }
                        // On success, dataPage equals the requested page. For example, requesting
                        // page 3 with pageTotal 5 gives currentPage 3 and pageCount 5.
                        binding?.currentPage = dataPage
                        binding?.pageCount = totalCount

                    }
                    else {
                        // This branch leaves currentPage and pageCount unchanged.
                        val message = json.get("message") as String
                        adapter.emptyText(message)
                    }
                } catch (e: Exception) {
                    // Any parse or cast failure, including a non-object "data" or a non-string
                    // "message", ends here.
                    Log.e("AlertLog", "error = ${e.message}")
                    adapter.emptyText("查寻日志失败")
                }
            }
        })
    }

    fun initAlertList(v: View) {
        val layoutManager = LinearLayoutManager(context)
        binding?.alertList?.layoutManager = layoutManager
        binding?.alertList?.adapter = adapter
    }

    fun onAlertLeftClicked(v: View) {
        if (dualClick(v))
            return

        // get current page
        val page = binding?.currentPage ?: return

        // Page 1 is the first page, so there is nothing earlier to load; the snackbar is anchored
        // on the title view.
        if (page == 1) {
            Snackbar.make(
                binding?.title as android.view.View,
                "已到第1页",
                Snackbar.LENGTH_SHORT).show()
            return
        }
        // With no device known, no request is made and the page is not changed.
        val deviceId = binding?.oldie?.device ?: return

        getAlertLog(deviceId, page - 1)
        // The page is advanced at once, before the reply arrives. A successful reply writes the
        // requested page again; a failed request puts the shown page back.
        binding?.currentPage = page - 1
    }

    fun onAlertRightClicked(v: View) {
        if (dualClick(v))
            return

        // get current page
        val page = binding?.currentPage ?: return

        // Stops when the current page equals the page count. For example, currentPage 5 with
        // pageCount 5 shows the snackbar.
        if (page == binding?.pageCount) {
            Snackbar.make(
                binding?.title as android.view.View,
                "已到最后一页",
                Snackbar.LENGTH_SHORT).show()
            return
        }
        val deviceId = binding?.oldie?.device ?: return

        getAlertLog(deviceId, page + 1)
        // Advanced at once, like the left arrow; the reply either confirms this page or, on
        // failure, restores the previous one.
        binding?.currentPage = page + 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.alert_log, container, false)
        // Must come before initBinding, because the first load calls adapter.emptyText.
        adapter = AlertAdapter()

        // initialize binding
        binding = DataBindingUtil.bind<AlertLogBinding>(v)

        // initialize alert list
        initAlertList(v)

        // Runs last so the adapter is already attached to the list when the first request starts.
        initBinding(v)

        return v
    }
}
