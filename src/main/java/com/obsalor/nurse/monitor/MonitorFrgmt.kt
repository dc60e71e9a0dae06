/*
 * Keeps a grid of monitored devices in step with alarm and vital-sign events, and with full status
 * lists fetched over HTTP. Each event handler finds the matching entry in DeviceAdapter by device
 * id, updates its fields, and moves the entry to the top or bottom. It then posts a redraw on the
 * UI thread, plays sound and vibrates when settings allow, and forwards the alarm kind to the
 * optional MonitorCallback. queryDeviceStatus fetches /api/device/ for the floor saved on
 * app.login; a popup community/tower/storey picker, filled by orgs() and onParseOrgs, changes that
 * floor and queries again. The lifecycle wires things up in order: onAttach registers for push,
 * onCreateView builds the binding and adapter before registering as the app's event listener, and
 * onViewCreated starts a login whose success loads the picker and the device list. Most handlers
 * that mutate adapter.devices are @Synchronized on the fragment, so they run one at a time.
 */
package com.obsalor.nurse.monitor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obsalor.nurse.R
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.app.readTimeout
import com.obsalor.nurse.app.writeTimeout
import com.obsalor.nurse.connection.SocketListener
import com.obsalor.nurse.databinding.MonitorBinding
import com.obsalor.nurse.util.LogUtil
import com.obsalor.nurse.util.NetUtil
import com.obsalor.nurse.util.SoundPool
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class MonitorFrgmt : Fragment(), DeviceObserver, AlertListener, DetailListener,
    DeviceStatusListener, MobPushReceiver, SocketListener {
    /**
     * Holds the periodic poll. startQueryTimer runs refreshDeviceStatus after 30000 ms and then
     * every 30000 ms; stopQueryTimer cancels this Timer.
     */
    var queryTimer = Timer()
    /**
     * Assigned in initOldieList from onCreateView. Event handlers that reach it before then throw
     * UninitializedPropertyAccessException, which is why registration as the app listener comes
     * after initOldieList.
     */
    lateinit var adapter: DeviceAdapter
    lateinit var layoutManager: GridLayoutManager
    /**
     * Set by initBinding. Every access uses safe calls except in onMoreClicked, which asserts
     * non-null.
     */
    var binding: MonitorBinding? = null
    /**
     * The three picker adapters live as fields, so their contents and focus indexes survive
     * between popup openings; onStoreyClicked reads all three focusItem() values.
     */
    val ca = CommunityAdapter(this::onCommunityClicked)
    val ta = TowerAdapter(this::onTowerClicked)
    val sa = StoreyAdapter(this::onStoreyClicked)
    /**
     * Optional outside listener; handlers invoke it after the list has been updated, one method
     * per alarm kind.
     */
    var callback:MonitorCallback? = null

    /**
     * Voice SOS for a device already in the list. Unknown ids are logged and dropped, never added;
     * a detached fragment returns at once.
     */
    @Synchronized
    override fun onVoiceSos(device: Device) {
        if(activity==null){
            return
        }
        val main = activity as MainActivity
        val oldie = adapter.findOldieByDevice(device.device)
        if (oldie == null) {
            Log.e("MonitorFrgmt", "onSos ${device.device} not exist !")
            return
        }

        // The event's time and type are copied onto the existing entry; the incoming Device object
        // itself is not stored.
        oldie.time = device.time
        device.type.let {
            Log.e("SoundDebug", "onVoiceSos newType = ${it.get()},oldType = ${oldie.type.get()}")
            // The entry is moved to the head by its device id before its type is overwritten with
            // the new alarm type.
            adapter.moveToTop(oldie.device)
            oldie.type.set(it.get())
        }

        // notifyDataSetChanged must run on the main thread; scrolling to 0 brings the entry just
        // moved to the top into view.
        main.runOnUiThread {
            binding?.oldieList?.scrollToPosition(0)
            adapter.notifyDataSetChanged()
        }
        val app = main.application as NurseApp
        // Sound and vibration are each gated by their own setting, so either can be off while the
        // list still updates.
        if (app.settingMgr.setting.stAudio) {
            SoundPool.playVoiceSos()
        }
        if (app.settingMgr.setting.stVibrate) {
            main.vibrate()
        }
        callback?.onVoiceSos()
        // Calls the outside callback first, then asks the main service to refresh its
        // notification.
        main.mainService?.notification()
    }

    /**
     * Same flow as onVoiceSos, but plays the SOS sound and calls onSos.
     */
    @Synchronized
    override fun onSos(device: Device) {
        if(activity==null){
            return
        }
        val main = activity as MainActivity
        val oldie = adapter.findOldieByDevice(device.device)
        if (oldie == null) {
            Log.e("MonitorFrgmt", "onSos ${device.device} not exist !")
            return
        }

        oldie.time = device.time
        device.type.let {
            Log.e("SoundDebug", "onSos newType = ${it.get()},oldType = ${oldie.type.get()}")
            adapter.moveToTop(oldie.device)
            oldie.type.set(it.get())
        }

        main.runOnUiThread {
            binding?.oldieList?.scrollToPosition(0)
            adapter.notifyDataSetChanged()
        }
        val app = main.application as NurseApp
        if (app.settingMgr.setting.stAudio) {
            SoundPool.playSos()
        }
        if (app.settingMgr.setting.stVibrate) {
            main.vibrate()
        }
        callback?.onSos()
        main.mainService?.notification()
    }

    /**
     * Updates live heart and breathe readings in place without reordering. There is no attach
     * check; when detached, the safe call on activity skips the redraw.
     */
    @Synchronized
    override fun onHeartBreathe(device: Int, heart: Int, breathe: Int) {
        val oldie = adapter.findOldieByDevice(device.toString())
        if (oldie == null) {
            Log.e("MonitorFrgmt", "onHeartBreathe ${device} not exist !")
            return
        }
        // Readings are ignored unless the entry reports onBed == 1, so an empty bed keeps its last
        // values.
        if (oldie.onBed != 1) {
            Log.e("MonitorFrgmt", "onHeartBreathe ${device} not onbed !")
            return
        }
        Log.e(
            "MonitorFrgmt",
            "onHeartBreathe device = $device ,heart = $heart, breathe = $breathe "
        )
        oldie.heart.value = heart
        oldie.breathe.value = breathe
        // The elderly animation is refreshed only while neither heart nor breathe status equals 1.
        if(oldie.heart.status != 1 && oldie.breathe.status != 1){
            oldie.elderly.refreshAnim()
        }

        activity?.runOnUiThread {
            // Redraws just the one row found by devicePosition, since the order did not change.
            adapter.notifyItemChanged(adapter.devicePosition(device.toString()))
        }
    }

    /**
     * Detached fragments return silently. The device is moved by its index, so idx must still
     * point at oldie; both handlers are synchronized like the others for that.
     */
    @Synchronized
    override fun onHeartEx(device: Int, status: Int, value: Int, desc: String, time: String) {
        if(activity==null){
            return
        }
        val idx = adapter.findOldieByDeviceByIdx(device.toString())
        if (idx < 0) {
            Log.e("MonitorFrgmt", "onHeartEx ${device} not exist !")
            return
        }
        val oldie = adapter.devices[idx]
        val main = activity as MainActivity
        val app = main.application as NurseApp
        // All four heart fields are replaced together, so desc and time always describe the same
        // reading as value.
        oldie.heart.status = status
        oldie.heart.value = value
        oldie.heart.desc = desc
        oldie.heart.time = time
        // Per-device audio comes from the entry itself rather than a SoundPool call.
        if (app.settingMgr.setting.stAudio) {
            oldie.playAudio()
        }
        if (app.settingMgr.setting.stVibrate) {
            main.vibrate()
        }

        // Uses the index overload, then a full redraw because the row order changed.
        adapter.moveToTop(oldie, idx)
        main.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Mirrors onHeartEx for breathing but plays no sound and does not vibrate.
     */
    @Synchronized
    override fun onBreatheEx(device: Int, status: Int, value: Int, desc: String, time: String) {
        if(activity==null){
            return
        }
        val idx = adapter.findOldieByDeviceByIdx(device.toString())
        if (idx < 0) {
            Log.e("MonitorFrgmt", "onBreatheEx ${device} not exist !")
            return
        }
        val oldie = adapter.devices[idx]
        oldie.breathe.status = status
        oldie.breathe.value = value
        oldie.breathe.desc = desc
        oldie.breathe.time = time
        adapter.moveToTop(oldie, idx)
        val main = activity as MainActivity
        main.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Same flow as onVoiceSos, but plays the call sound and calls onCall.
     */
    @Synchronized
    override fun onCall(device: Device) {
        if(activity==null){
            return
        }
        val main = activity as MainActivity
        val oldie = adapter.findOldieByDevice(device.device)
        if (oldie == null) {
            Log.e("MonitorFrgmt", "onSos ${device.device} not exist !")
            return
        }

        oldie.time = device.time
        device.type.let {
            Log.e("SoundDebug", "onCall newType = ${it.get()},oldType = ${oldie.type.get()}")
            adapter.moveToTop(oldie.device)
            oldie.type.set(it.get())
        }
        main.runOnUiThread {
            binding?.oldieList?.scrollToPosition(0)
            adapter.notifyDataSetChanged()
        }
        val app = main.application as NurseApp
        if (app.settingMgr.setting.stAudio) {
            SoundPool.playCall()
        }
        if (app.settingMgr.setting.stVibrate) {
            main.vibrate()
        }
        callback?.onCall()
        main.mainService?.notification()
    }

    /**
     * Clears an alarm: the entry takes the incoming state, recomputes its type, and is moved to
     * the bottom.
     */
    @Synchronized
    override fun onRemoveWarning(device: Device) {
        if(activity==null){
            return
        }
        val main = (activity as MainActivity)
        val app = main.application as NurseApp
        val oldActiveList = ArrayList<Device>()

        val oldie = adapter.findOldieByDevice(device.device)
        if (oldie == null) {
            Log.e("MonitorFrgmt", "onRemoveWarning ${device.elderly.room} not exist !")
            return
        }
        // After reset, calcWarningType derives the type from the new state; time is then cleared
        // and both readings are set to -1.
        oldie.reset(device)
        val type = oldie.calcWarningType()
        oldie.type.set(type)
        oldie.removeSound()
        oldie.time = ""
        oldie.heart.value = -1
        oldie.breathe.value = -1
        adapter.moveToBottom(oldie)
        main.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
        // When deviceModel has no warnings left (size 0), the global sound, vibration and outside
        // alarm state are all cleared. Otherwise, other alarms keep sounding.
        if (app.deviceModel.warningSize() < 1) {
            SoundPool.resetSound()
            main.cancelVibrate()
            callback?.onClearWarning()
        }
        // Push notifications are cleared only when the activity is in the foreground; in the
        // background they stay visible.
        if (main.isOnForeground()) {
            MobPush.clearAllNotification() //清除所有通知栏
        }
        main.mainService?.notification()
    }

    @Synchronized
    override fun onOutingBed(device: Device) {
        if(activity==null){
            return
        }
        val main = (activity as MainActivity)
        val oldie = adapter.findOldieByDevice(device.device)
        if (oldie == null) {
            Log.e("MonitorFrgmt", "onOutingBed ${device.device} not exist !")
            return
        }

        oldie.time = device.time
        device.type.let {
            Log.e("SoundDebug", "onOutingBed newType = ${it.get()},oldType = ${oldie.type.get()}")
            adapter.moveToTop(oldie.device)
            oldie.type.set(it.get())
        }
        main.runOnUiThread {
            binding?.oldieList?.scrollToPosition(0)
            adapter.notifyDataSetChanged()
        }
        val app = main.application as NurseApp
        if (app.settingMgr.setting.stAudio) {
            SoundPool.playWarning()
        }
        if (app.settingMgr.setting.stVibrate) {
            main.vibrate()
        }
        callback?.onOutingBed()
        main.mainService?.notification()
    }

    /**
     * Applies a full state update for a listed device. Unknown ids and detached fragments return
     * silently.
     */
    @Synchronized
    override fun onStatusChanged(device: Device) {
        LogUtil.e("MonitorFrgmt", "onStatusChanged device = ${device}")
        if(activity==null){
            return
        }
        val main = (activity as MainActivity)
        val idx = adapter.findOldieByDeviceByIdx(device.device)
        if(idx < 0){
            return
        }
        val oldie = adapter.devices[idx]
        val app = main.application as NurseApp
        // An unchanged type returns before any audio call, so a repeated status does not restart
        // the alarm sound.
        if (oldie.isSameType(device)) {
            return
        }
        // The old sound is stopped before reset, so the audio played next matches the new state.
        oldie.stopAudio()
        oldie.reset(device)
        if (app.settingMgr.setting.stAudio) {
            oldie.playAudio()
        }
        // Placement only when deviceStatus == 1: sos 0 goes to the top only if sensor and warning
        // are both 1, otherwise to the bottom; sos 1, 2 and 3 go to the top with onCall, onSos and
        // onVoiceSos. Any other sos value leaves the position unchanged.
        if (oldie.deviceStatus == 1) {
            when (oldie.sos) {
                0 -> {
                    if (oldie.sensor == 1 && oldie.warning == 1) {
                        callback?.onOutingBed()
                        adapter.moveToTop(oldie)
                    }else {
                            adapter.moveToBottom(oldie)
                    }
                }
                1 -> {
                    callback?.onCall()
                    adapter.moveToTop(oldie)
                }
                2 -> {
                    callback?.onSos()
                    adapter.moveToTop(oldie)
                }
                3 -> {
                    callback?.onVoiceSos()
                    adapter.moveToTop(oldie)
                }
            }

        }else{
            adapter.moveToBottom(oldie)
        }

        // The redraw is posted from a new thread, so it reaches the UI queue after this method has
        // moved on.
        thread {
            main.runOnUiThread {
                adapter.notifyDataSetChanged()
            }
        }
        // With no warnings left, everything is silenced and onClearWarning fires; otherwise
        // vibration restarts when enabled.
        if (app.deviceModel.warningSize() < 1) {
            SoundPool.resetSound()
            main.cancelVibrate()
            callback?.onClearWarning()
        } else {
            if (app.settingMgr.setting.stVibrate) {
                main.vibrate()
            }
        }
        if (main.isOnForeground()) {
            MobPush.clearAllNotification() //清除所有通知栏
        }
        main.mainService?.notification()
    }


    /**
     * Handles a tap on an entry's status. The warning is cancelled only when the device is still
     * active (deviceStatus 1) and has an sos above 0, sensor and warning both 1, or onBed with a
     * heart or breathe status of 1.
     */
    override fun onOldieStatusClick(elderly: Elderly) {
        val main = activity as MainActivity
        val app = main.application as NurseApp
        val device = app.deviceModel.findWarning(elderly.device)
        if (device != null) {
            if (device.deviceStatus == 1 && (device.sos > 0 || (device.sensor == 1 && device.warning == 1) ||
                        (device.onBed == 1 && (device.heart.status == 1 || device.breathe.status == 1)))
            ) {
                // cancelWarning receives a completion lambda that posts a redraw, plus
                // OldieStatusClickHandler.
                app.deviceModel.cancelWarning(device.device, fun() {
                    main.runOnUiThread {
                        adapter.notifyDataSetChanged()
                    }
                }, OldieStatusClickHandler)
            }
        }

    }

    /**
     * SystemClock.sleep blocks the calling thread for 3000 ms before the spinner stops and the
     * failure text with its retry click is posted to the UI.
     */
    fun onNetworkFailed(click:(View)->Unit) {
        SystemClock.sleep(3000)
        activity?.runOnUiThread {
            stopRefresh()
            binding?.networkException?.msg?.text =  "加载失败，点击这里重试！"
            binding?.networkException?.msg?.setOnClickListener(click)
        }
    }

    override fun onNotifyMessageReceive(context: Context?, message: MobPushNotifyMessage?) {
        Log.e("PUSH", "onNotifyMessageReceive ${message?.toString()}")
    }

    /**
     * Touches views directly, not through runOnUiThread, so callers must already be on the main
     * thread. It shows the network panel with loading text and starts the rotate animation on its
     * icon.
     */
    fun startRefresh() {
        binding?.networkException?.setVisible(true)
        binding?.networkException?.msg?.text = "加载中！"
        val rotate =
            AnimationUtils.loadAnimation(context, R.anim.rotate)
        binding?.networkException?.nebIcon?.startAnimation(rotate)
    }

    /**
     * Posted to the UI thread, so it can be called from network callbacks.
     */
    fun stopRefresh() {
        activity?.runOnUiThread {
            binding?.networkException?.nebIcon?.clearAnimation()
        }
    }

    fun startQueryTimer() {
        // 30 * 1000 = 30000 ms, used both as the first delay and as the period.
        queryTimer.schedule(object : TimerTask() {
            override fun run() {
                refreshDeviceStatus()
            }
        }, 30 * 1000, 30 * 1000)
    }

    fun stopQueryTimer() {
        queryTimer.cancel()
    }

    override fun onPause() {
        super.onPause()
        LogUtil.e("MonitorFrgmt ", "onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.e("MonitorFrgmt ", "onResume")
    }


    /**
     * Default arg "?community=1" filters by community only; refreshDeviceStatus and
     * onStoreyClicked pass full community, building and floor filters.
     */
    @Synchronized
    fun queryDeviceStatus(showRefresh: Boolean = false, arg: String = "?community=1") {
        if (showRefresh) {
            startRefresh()
        }

        //初始化设备列表
        activity?.runOnUiThread {
            adapter.devices.clear()
            adapter.notifyDataSetChanged()
        }

        // Example: arg "?community=3&building=5&floor=2" gives httpHost +
        // "/api/device/?community=3&building=5&floor=2".
        val f = httpHost + "/api/device/${arg}"
        // Builds a new client for each query with retry, connect and read timeouts, and the shared
        // cookieJar carrying the login session.
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .url(f)
            .get()
            .build()
        // enqueue returns at once. The response is handled by DeviceStatusCallback, which receives
        // the fragment, showRefresh and arg.
        client.newCall(request).enqueue(DeviceStatusCallback(this, "DeviceStatus", showRefresh, arg))
    }

    /**
     * Rebuilds the whole list from a status array. Returns if detached, because activity is cast
     * to MainActivity.
     */
    @Synchronized
    fun onWarningRefresh(
        showRefresh: Boolean,
        statusArray: JsonArray
    ) {
        if(activity == null){
            return
        }
        val main = activity as MainActivity
        if (showRefresh) {
            stopRefresh()
        }
        // Hides the network panel and the activity's network bar.
        binding?.networkException?.setVisible(false)
        main.showNetworkBar(false)
        // Vibration and global sound are reset before rebuilding; refreshDeviceState then replays
        // per-device audio only for the states in the new array.
        main.cancelVibrate()
        SoundPool.resetSound()
        // The list is cleared here on the calling thread, unlike the posted clear in
        // queryDeviceStatus.
        adapter.devices.clear()
        val g = Gson()
        statusArray.forEach {
            // Each element becomes a Device; the top-level device id is copied into the nested
            // elderly, which the click handlers read back as elderly.device.
            val es = g.fromJson<Device>(it, Device::class.java)
            es!!.elderly.device = es.device
            LogUtil.e("DeviceStatus", "device : ${es}")
            // Example: parsing [A normal, B sos 2, C on-bed heart status 1] adds A at the end,
            // then B at 0, then C at 0, giving [C, B, A]. Later alarms land above earlier ones.
            refreshDeviceState(es)
        }
        val app = main.application as NurseApp
        val deviceModel = app.deviceModel
        // Hands the rebuilt list to deviceModel, whose warningSize drives the vibration check
        // below.
        deviceModel.devices = adapter.devices
        if (app.settingMgr.setting.stVibrate && app.deviceModel.warningSize() > 0) {
            main.vibrate()
        }
        activity?.runOnUiThread {
            main.mainService?.notification()
            Log.e("DeviceStatus", "onWarningRefresh .sz = ${statusArray.size()}")
            adapter.notifyDataSetChanged()
        }
    }

    //展开社区列表
    fun onCommunityClicked(cm:Community) {
        // Fills the tower list with the chosen community's children and redraws it.
        ta.addAll(cm.children)
        ta.notifyDataSetChanged()
    }

    //展开塔楼列表
    fun onTowerClicked(tower: Community.Tower) {
        // Fills the storey list with the chosen tower's children and redraws it.
        sa.addAll(tower.children)
        sa.notifyDataSetChanged()
    }

    //获取所有设备信息
    fun onStoreyClicked(storey: Community.Tower.Storey) {
        Log.e("orgs", "clicked storey = ${storey}")
        val main = activity as MainActivity
        // Closes the picker popup stored on MainActivity by onMoreClicked.
        main.pop?.dismiss()
        val app = main.application as NurseApp
        // Ids come from each adapter's focused item, not from the storey argument; toInt throws
        // NumberFormatException on a non-numeric id.
        var floor = sa.focusItem().floor_id.toInt()
        val building = ta.focusItem().building_id.toInt()
        val community = ca.focusItem().community_id.toInt()

        // Saved on app.login so later polls via refreshDeviceStatus, and onParseOrgs focus
        // restoration, use this floor.
        app.login.community_id = community
        app.login.building_id = building
        app.login.floor_id = floor
        app.login.floor = sa.focusItem().label
        app.login.community = ca.focusItem().label
        app.login.building = ta.focusItem().label

        // Example: community 3, building 5, floor 2 queries "?community=3&building=5&floor=2" with
        // the spinner shown.
        queryDeviceStatus(true, "?community=${community}&building=${building}&floor=${floor}")
    }

    //展开更多界面
    fun onMoreClicked(v: View) {
        // Shows the picker popup. The context!! and binding!! asserts throw if the fragment is
        // detached or the view is not bound.
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.more, null) as ConstraintLayout
        val h = context!!.resources.getDimension(R.dimen.more_height)
        // Width spans from welcome's left edge to working's right edge; the height comes from the
        // more_height dimension.
        val w = binding!!.working.right - binding!!.welcome.left
        val main = (activity as MainActivity)
        main.pop = PopupWindow(root, w, h.toInt())
        main.pop?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        main.pop?.isOutsideTouchable = true
        // Outside taps close it; it drops below welcome, shifted up by 24 px.
        main.pop?.showAsDropDown(binding?.welcome, 0, -24)

        // Reuses the field adapters, so the lists and focus already loaded by onParseOrgs appear
        // at once.
        root.findViewById<RecyclerView>(R.id.community).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ca
        }
        root.findViewById<RecyclerView>(R.id.tower).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ta
        }
        root.findViewById<RecyclerView>(R.id.storey).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = sa
        }
    }

    //请求社区拓扑
    fun orgs() {
        // Returns when detached. Fetches /api/orgs/{org_id}, with a write timeout added;
        // OrgsCallback handles the response.
        val app = activity?.application as? NurseApp ?: return
        val org =  app.login.org_id
        val f = httpHost + "/api/orgs/${org}"
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build()
        val request = Request.Builder()
            .url(f)
            .get()
            .build()
        client.newCall(request).enqueue(OrgsCallback(this))
    }

    fun refreshMore() {
        val ca = CommunityAdapter()
    }


    //处理社区返回值
    fun onParseOrgs(js: JsonObject) {
        val g = Gson()
        // The local js shadows the parameter and holds the "data" array.
        val js = js.getAsJsonArray("data")
        val app = activity?.application as? NurseApp ?: return
        // Communities are rebuilt from scratch each time.
        ca.communities.clear()
        js.forEach {
            val community = g.fromJson<Community>(it, Community::class.java)
            community.print()
            ca.add(community)
        }
        // Restores focus from app.login one level at a time. A matching community loads its
        // towers, a matching building loads its storeys, and a matching floor sets the storey
        // focus. With no matching community, focus is unchanged and ta and sa are not refilled.
        for (idx in 0 until ca.communities.size) {
            val com = ca.communities[idx]
            if (com.community_id == app.login.community_id) {
                ca.focus = idx
                ta.addAll(com.children)
                for (idx in 0 until ta.towers.size) {
                    val tower = ta.towers[idx]
                    if (tower.building_id == app.login.building_id) {
                        ta.focus = idx
                        sa.addAll(tower.children)
                        for (idx in 0 until sa.storeys.size) {
                            val storey = sa.storeys[idx]
                            if (storey.floor_id == app.login.floor_id) {
                                sa.focus = idx
                                break
                            }
                        }
                        break
                    }
                }
                break
            }
        }
        // The loop above fills the adapters on the calling thread; only the redraws are posted.
        activity?.runOnUiThread {
            ca.notifyDataSetChanged()
            ta.notifyDataSetChanged()
            sa.notifyDataSetChanged()
        }
    }

    /**
     * Opens DailyFrgmt for the device, added over R.id.main with a back-stack entry, so Back
     * returns to this grid.
     */
    override fun onAlertClicked(elderly: Elderly) {
        val data = Bundle()
        data.putString("deviceId", elderly.device)
        val frgmt = DailyFrgmt()
        frgmt.arguments = data
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("daily")
            ?.add(R.id.main, frgmt, "daily")
            ?.commit()
    }

    /**
     * Same pattern as onAlertClicked, but opens LogFrgmt under the "Log" tag.
     */
    fun onDailyClicked(elderly: Elderly) {
        val data = Bundle()
        data.putString("deviceId", elderly.device)
        val frgmt = LogFrgmt()
        frgmt.arguments = data
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("Log")
            ?.add(R.id.main, frgmt, "Log")
            ?.commit()
    }

    /**
     * Applies a pushed type code. 1 to 4 raise an alarm (voice SOS, SOS, call, out of bed); 0, 5
     * and 6 go through onRemoveWarning; any other code is only stored. It posts no adapter redraw
     * itself.
     */
    fun refreshOldieState(device: Device) {
        val newStatus = device.type.get()
        // The unsafe casts throw if the fragment is detached.
        val app = activity?.application as NurseApp
        val main = activity as MainActivity
        // The index is only tested for presence; the entry itself is fetched again by olideByIdx
        // and returns if that gives null.
        var index = adapter.olideByDevice(device.device)
        if (index > -1) {
            val oldie = adapter.olideByIdx(index)?:return
            when (newStatus) {
                1, 2, 3, 4 -> {
                    // Registers the warning with deviceModel before reordering, so warningSize
                    // counts it.
                    app.deviceModel.addWarning(device)
                    adapter.moveToTop(oldie.device)
                    oldie.type.set(newStatus)
                    oldie.time = device.time
                    if(newStatus==1){
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playVoiceSos()
                        }
                        callback?.onVoiceSos()
                    }else if(newStatus == 2){
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playSos()
                        }
                        callback?.onSos()
                    }else if(newStatus == 3) {
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playCall()
                        }
                        callback?.onCall()
                    } else if(newStatus==4){
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playWarning()
                        }
                        callback?.onOutingBed()
                    }
                    if (app.settingMgr.setting.stVibrate) {
                        main.vibrate()
                    }
                }
                // These codes clear through onRemoveWarning, which resets state and moves the
                // entry to the bottom.
                0,5,6 -> {
                    onRemoveWarning(device)
                }
                else -> {
                    oldie.type.set(newStatus)
                }
            }
        } else {
            when (newStatus) {
                1, 2, 3, 4 -> {
                    // A device not yet listed but in alarm is inserted at 0 and registered; any
                    // other code appends it at the end with its type set.
                    adapter.devices.add(0,device)
                    app.deviceModel.addWarning(device)
                    adapter.moveToTop(device.device)
                    device.type.set(newStatus)
                    device.time = device.time
                    if (newStatus == 1) {
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playVoiceSos()
                        }
                        callback?.onVoiceSos()
                    } else if (newStatus == 2) {
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playSos()
                        }
                        callback?.onSos()
                    } else if (newStatus == 3) {
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playCall()
                        }
                        callback?.onCall()
                    }else if(newStatus==4){
                        if (app.settingMgr.setting.stAudio) {
                            SoundPool.playWarning()
                        }
                        callback?.onOutingBed()
                    }
                    if (app.settingMgr.setting.stVibrate) {
                        main.vibrate()
                    }
                }
                else -> {
                    device.type.set(newStatus)
                    adapter.devices.add(device)
                }
            }
        }
    }


    /**
     * Orders a device while the list is being rebuilt. When deviceStatus is 1, sos 1, 2 and 3,
     * sensor with warning, or sensor, on bed and heart or breathe status 1 insert at index 0.
     * Everything else is appended.
     */
    @Synchronized
    fun refreshDeviceState(target: Device) {
        // Example: deviceStatus 1, sos 0, sensor 1, warning 0, onBed 1, breathe status 1 is
        // inserted at the top with no callback. Only sos values and the out-of-bed case call the
        // outside callback.
        if (target.deviceStatus == 1) {
            when (target.sos) {
                1 -> {
                    callback?.onCall()
                    adapter.devices.add(0, target)
                }
                2 -> {
                    callback?.onSos()
                    adapter.devices.add(0, target)
                }
                3 -> {
                    callback?.onVoiceSos()
                    adapter.devices.add(0, target)
                }
                0 -> {
                    if (target.sensor == 1) {
                        if (target.warning == 1) {
                            callback?.onOutingBed()
                            adapter.devices.add(0, target)
                        } else {
                            if (target.onBed == 1) {
                                if (target.heart.status==1) {
                                    adapter.devices.add(0, target)
                                } else if(target.breathe.status == 1) {
                                    adapter.devices.add(0, target)
                                }else {
                                    adapter.devices.add( target)
                                }
                            } else {
                                adapter.devices.add(target)
                            }
                        }
                    } else {
                        adapter.devices.add(target)
                    }
                }
                else -> {
                    adapter.devices.add(target)
                }
            }
        } else {
            adapter.devices.add(target)
        }
        // Casts activity without a null check; onWarningRefresh guards for this before its loop.
        val main = activity as MainActivity
        val app = main.application as NurseApp
        if (app.settingMgr.setting.stAudio) {
            target.playAudio()
        }
    }

    override fun onDetailClicked(elderly: Elderly) {
        val data = Bundle()
        data.putString("deviceId", elderly.device)
        val frgmt = DetailFrgmt()
        frgmt.arguments = data
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("detail")
            ?.add(R.id.main, frgmt, "detail")
            ?.commit()
    }

    /**
     * Opens the system wireless settings; the result under code 9098 gets no handling beyond
     * super.
     */
    fun openSettingUI() {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        startActivityForResult(intent, 9098)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Flips the working switch by hand; returns if the binding or the switch is missing.
     */
    fun onWorkingBtnClicked(v: View) {
        val main = activity as MainActivity
        val app = main.application as NurseApp
        val working = !(binding?.working?.isChecked ?: return)
        binding?.working?.isChecked = working
        // One toggle drives audio, vibrate, push and working together, then saves. Example:
        // turning off sets all four to false and silences sound and vibration right away.
        app.settingMgr.setting.stAudio = working
        app.settingMgr.setting.stVibrate = working
        app.settingMgr.setting.stPush = working
        app.settingMgr.setting.stWorking = working
        app.settingMgr.saveSetting()

        if (working) {
            // When turning on with mobile data off, a dialog offers to open the wireless settings
            // through openSettingUI.
            if (!NetUtil.isMobileEnabled(context)) {
                val dlg = MaterialAlertDialogBuilder(main)
                    .setTitle("网络提醒")
                    .setMessage("由于您的WIFI网络容易掉线，打开移动网络可提高消息到达率(每月只占用少许流量)，是否现在打开？")
                    .setPositiveButton("打开") { dialog, which ->
                        openSettingUI()
                    }
                    .setNegativeButton("暂不") { dialog, which ->

                    }

                dlg.show()
            }

            // A positive count from refreshSound triggers vibration.
            if (app.deviceModel.refreshSound() > 0) {
                main.vibrate()
            }
        } else {
            SoundPool.resetSound()
            main.cancelVibrate()
        }
    }


    //初始化数据绑定
    fun initBinding(v: View) {
        // Binds the inflated layout and exposes app to it as a binding variable.
        binding = DataBindingUtil.bind<MonitorBinding>(v)
        val app = activity?.application as NurseApp
        binding?.app = app
        val main = activity as MainActivity
        // App name and about open the same dialog, built from the ip_dialog layout with only a
        // cancel button.
        binding?.appName?.setOnClickListener {
            Log.e("init view", "app name clicked !!!")
            MaterialAlertDialogBuilder(main).apply {
                setTitle("设置IP地址")
                setNegativeButton("取消") { dialog, which ->
                }
                setView(R.layout.ip_dialog)
            }.show()
        }

        binding?.about?.setOnClickListener {
            LogUtil.e("init view","about clicked !!!")
            MaterialAlertDialogBuilder(main).apply{
                setTitle("设置IP地址")
                setNegativeButton("取消"){dialog,which ->
                }
                setView(R.layout.ip_dialog)
            }.show()
        }

        binding?.workingClick?.setOnClickListener(this::onWorkingBtnClicked)

        // A role below 1 enables the picker from the more icon, welcome and username; otherwise
        // the more icon shows pop_invalid and nothing opens the picker.
        if (app.login.role < 1) {
            binding?.more?.setImageResource(R.mipmap.marker_d)
            binding?.more?.setOnClickListener(this::onMoreClicked)
            binding?.welcome?.setOnClickListener(this::onMoreClicked)
            binding?.username?.setOnClickListener(this::onMoreClicked)
        } else {
            binding?.more?.setImageResource(R.mipmap.pop_invalid)
        }
    }

    //初始化老人列表
    fun initOldieList() {
        // A two-column grid whose adapter reports detail, status and alert taps back to this
        // fragment.
        adapter = DeviceAdapter()
        val app = activity?.application as NurseApp
        adapter.emptyText.set("加载中")
        adapter.detailListener = this
        adapter.deviceStatusListener = this
        adapter.alertListener = this
        layoutManager = GridLayoutManager(context, 2)
        binding?.oldieList?.layoutManager = layoutManager
        binding?.oldieList?.adapter = adapter
        // Exposes the host activity to the layout as a binding variable.
        binding?.activity = activity as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Registers for push here, while the activity is reachable; onDetach removes the same
     * receiver.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.e("MonitorFrgmt", "onAttach")
        initPush()
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.e("MonitorFrgmt", "onDetach")
        MobPush.removePushReceiver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initBinding must come first, because initOldieList attaches the adapter to
        // binding.oldieList.
        val v = inflater.inflate(R.layout.monitor, container, false)
        initBinding(v)
        initOldieList()
        val app = activity?.application as NurseApp
        // The fragment becomes the app's event target only after the adapter exists.
        app.listener.deviceObserver = this
        app.listener.listener = this
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.e("MonitorFrgmt", "onViewCreated")
        val main = (activity as MainActivity)
        main.mainService?.foreground()
        val app = main.application as NurseApp
        // The login callback and reconnect hook are set before login() starts, so a quick success
        // still reaches loginSucceed.
        app.listener.loginCallback = this::loginSucceed
        main.receiveNotify(false)
        main.reconnect = this::reconnect
        app.listener.login()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.e("MonitorFrgmt", "onActivityCreated")
    }

    fun appResume(){
        LogUtil.e("MonitorFrgmt", "appResume")
        refreshDeviceStatus()
    }

    /**
     * Repeats the login when attached; MainActivity calls it through its reconnect hook.
     */
    fun reconnect(){
        LogUtil.e("MonitorFrgmt","reconnect ")
        if(activity == null){
            return
        }
        val app = activity?.application as NurseApp
        app.listener.login()
    }

    //刷新设备状态
    fun refreshDeviceStatus(showRefresh: Boolean = false){
        val app = activity?.application
        if(app == null){
            return
        }
        queryDeviceStatus(showRefresh,"?community=${(app as NurseApp).login.community_id}&building=${app.login.building_id}&floor=${app.login.floor_id}")
    }

    /**
     * After login, reloads the picker tree and the device list.
     */
    fun loginSucceed() {
        if(activity!=null) {
            val main = (activity as MainActivity)
            if (main.isOnForeground()) {
                main.receiveNotify(false)
            }
        }
        orgs()
        refreshDeviceStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e("MonitorFrgmt ", "onDestroy")
        // The hooks set in onCreateView and onViewCreated are dropped unless a newer screen holds them.
        val app = activity?.application as? NurseApp ?: return
        if (app.listener.deviceObserver === this) app.listener.deviceObserver = null
        if (app.listener.listener === this) app.listener.listener = null
        // Bound references to the same function on the same receiver compare equal, so only this
        // fragment's own hooks are cleared.
        if (app.listener.loginCallback == this::loginSucceed) app.listener.loginCallback = null
        if ((activity as MainActivity).reconnect == this::reconnect) (activity as MainActivity).reconnect = null
    }

    override fun onStart() {
        super.onStart()
    }


    //Push处理函数
    fun initPush() {
        val app = activity?.application as NurseApp
        val area = app.login.watchArea

        MobPush.setAlias(app.listener.IMEI)
        MobPush.addPushReceiver(this)
        MobPush.addTags(arrayOf(area.toString()))
    }

    override fun onAliasCallback(context: Context?, alias: String?, operation: Int, errorCode: Int) {
        Log.e("PUSH", "onAliasCallback : p1 = ${alias} , p2 = ${operation}, p3 = ${errorCode}")
    }


    override fun onCustomMessageReceive(context: Context?, message: MobPushCustomMessage?) {
        Log.e("PUSH", "onCustomMessageReceive : p1 = ${message} ")
    }

    override fun onTagsCallback(context: Context?, tags: Array<out String>?, operation: Int, errorCode: Int) {
        val sz = tags?.size
        Log.e("PUSH", "onTagsCallback : tags.sz = ${tags?.size} , operation = ${operation}, errorCode = ${errorCode}")
        // Logs each returned tag; a null or empty array logs only the summary line.
        if(sz!=null&&sz>0) {
            for (idx in 0..sz - 1) {
                Log.e("PUSH", "onTagsCallback : tag[${idx}] = ${tags!![idx]}")
            }
        }
    }

    override fun onNotifyMessageOpenedReceive(context: Context?, message: MobPushNotifyMessage?) {
        Log.e("PUSH", "onNotifyMessageOpenedReceive : p1 = ${message} ")
        if(activity!=null) {
            val main = (activity as MainActivity)
            // Clears notifications and refreshes the list only when backgroundTimeout() is false.
            if (!main.backgroundTimeout()) {
                MobPush.clearLocalNotifications() //清除后台产生的所有通知栏
                MobPush.clearAllNotification() //清除所有通知栏
                refreshDeviceStatus()
            }
        }
    }

    override fun onSocketFailed() {
        LogUtil.e("MonitorFrgmt","onSocketFailed ")
    }

    override fun onSocketReconnect() {
        LogUtil.e("MonitorFrgmt","onSocketReconnect ")
    }

    override fun onHearBeat() {

    }

    /**
     * Alarm kinds reported to the outside listener, plus a signal that no warnings remain.
     */
    interface MonitorCallback{
        fun onCall()
        fun onSos()
        fun onVoiceSos()
        fun onOutingBed()
        fun onClearWarning()
    }
}
