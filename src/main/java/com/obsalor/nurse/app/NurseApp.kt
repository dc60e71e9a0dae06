/*
 * Builds the app's shared objects when the process starts and holds them for the rest of the app.
 * onCreate calls init, which sets g_context, installs the crash handler, creates Listener, Login,
 * DeviceModel, SettingMgr and Update, registers lifecycle callbacks, and sets up FileUtil,
 * SoundPlayer and, on a separate thread, push. Other parts of the app cast application to NurseApp
 * to reach these fields, as MainService and NetReceiver do. exit ends the server session and
 * resetNurse clears the logged-in nurse's data.
 */
package com.obsalor.nurse.app

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import androidx.databinding.ObservableInt
import androidx.multidex.MultiDexApplication
import com.obsalor.nurse.connection.Listener
import com.obsalor.nurse.login.Login
import com.obsalor.nurse.monitor.DeviceModel
import com.obsalor.nurse.setting.SettingMgr
import com.obsalor.nurse.util.FileUtil
import com.obsalor.nurse.util.SoundPlayer
import com.mob.pushsdk.MobPush
import kotlin.concurrent.thread

class NurseApp :MultiDexApplication(){

    /**
     * Reading this or any other lateinit field before init runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var login:Login

    lateinit var listener: Listener

    lateinit var update:Update

    lateinit var deviceModel:DeviceModel

    lateinit var settingMgr : SettingMgr

    lateinit var lifeCb: LifecycleCallbacks

    /**
     * -2 until NetReceiver first writes it, then -1 for no network or a ConnectivityManager type;
     * ObservableInt lets data-binding observers update.
     */
    var netState= ObservableInt(-2)

    lateinit var crash:CrashHandler


    fun init(){
        //set g_context
        g_context = applicationContext

        // Runs before the other objects are created, so errors thrown in their constructors also
        // reach it.
        crashHandler()

        lifeCb = LifecycleCallbacks()

        listener = Listener(this)

        login = Login(this)

        deviceModel = DeviceModel()

        settingMgr = SettingMgr(this)

        update = Update(this)

        //init FileUtil
        FileUtil.init(applicationContext)

        //register LifecycleCallbacks
        registerActivityLifecycleCallbacks(lifeCb)

        //init sound player
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Below API 21 the sound player is not initialized.
            SoundPlayer.instance.init(applicationContext)
        }

        // init returns without waiting for push setup, which may still be running afterwards.
        thread { initPush() }
    }

    fun crashHandler(){
        crash = CrashHandler(applicationContext)
        crash.start()
    }

    fun initPush(){
        MobPush.initMobPush()
        MobPush.cleanTags()
        MobPush.clearAllNotification()
        MobPush.clearLocalNotifications()
        MobPush.setAppForegroundHiddenNotification(true)  //hide notification when app in foreground
        var push = MobPush.isPushStopped()
        Log.e("PUSH","push = $push")
        // Restarts push only if it is stopped after the tags and notifications are cleared.
        if(push){
            //if push service turned off, then restart it
            MobPush.restartPush()
        }
    }

    fun exitPush(){
        MobPush.stopPush()
        // The check only logs; it does not retry if push is still running.
        if(MobPush.isPushStopped()) Log.e("PUSH","push stopped")
    }


    // The nurse's session back to a fresh Login's; the login form keeps uname and passwd
    fun resetNurse() {
        login.apply {
            // floor_id returns to 0 while the other IDs return to -1.
            name = "护理师"
            id = -1
            watchArea = -1
            role = -1
            area = ""
            area_id = -1
            floor = ""
            floor_id = 0
            building = ""
            building_id = -1
            community = ""
            community_id = -1
            org = ""
            org_id = -1
            cookie = "test_admin"
        }
    }

    // Ends the session with the server: HTTP logout, the socket and push
    fun exit(failed: (String) -> Unit) {
        // logout stays true for the whole HTTP call and both callbacks clear it.
        login.logout = true
        listener.close()
        exitPush()
        // The first lambda is the failure path and passes its message to failed; the second is
        // success and only clears the flag.
        login.logout({
            login.logout = false
            failed(it)
        }, {
            login.logout = false
        })
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before any activity or service starts, so their lateinit fields are set when they
        // are used.
        init()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        return super.getResources()
    }

    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        return super.createConfigurationContext(overrideConfiguration)
    }


}
