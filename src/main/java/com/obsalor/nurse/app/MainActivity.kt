/*
 * Hosts the app's root screen. onCreate shows a splash fragment, registers network and screen
 * broadcast receivers, binds the network-state bar and binds MainService, whose binder supplies
 * the target for the vibrate, cancelVibrate and foreground calls. Lifecycle callbacks drive the
 * push switch: onPause passes 1 to pushSwitch and stamps backTime, while onResume passes 0 and
 * clears pending push notifications. Notification permission flows through openNotify,
 * requestNotify and onActivityResult, with notifyCallback carrying the caller's reply across the
 * trip to the settings screen. onDestroy undoes the receiver registrations and the service binding
 * made in onCreate.
 */
package com.obsalor.nurse.app

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean

import com.google.android.material.snackbar.Snackbar
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.NetworkStateBinding
import com.obsalor.nurse.util.LogUtil
import com.obsalor.nurse.util.SoundPlayer
import com.obsalor.nurse.util.SoundPool
import com.mob.pushsdk.MobPush

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

/**
 * Implements UpdateListener, but its only callback, onNewApkDownload, has an empty body.
 */
class MainActivity : AppCompatActivity(), UpdateListener
{
    // Set by initBinding. Every use goes through safe calls, so a failed bind only disables the
    // network bar.
    var netBinding:        NetworkStateBinding? = null

    // The elapsedRealtime value at the last onPause. It stays 0 until the first pause, and
    // backgroundTimeout reads 0 as no timeout.
    var backTime   = 0L
    // Set true only on the confirmed second back press, and reset on every onResume.
    var exit       = false
    // The elapsedRealtime of the back press that last showed the exit toast, or -1 before any such
    // press.
    var last       = -1L

    var screen: ScreenBroadcastReceiver? = null

    // 网络监听器
    var netReceiver: NetReceiver? = null

    // Created by bindMainService. unbindLockService checks isInitialized before it unbinds, so an
    // unbound activity is not touched.
    lateinit var   mainConnection: ServiceConnection

    // Null until onServiceConnected runs, so vibrate or cancel calls made before the bind
    // completes do nothing.
    var            mainService: MainService?  = null
    // Assigned only by createWifiLock, and releaseLock reads it without a guard.
    lateinit var   wifiLock: WifiManager.WifiLock
    // Assigned only by createWakeLock, and releaseLock reads it without a guard.
    lateinit var   wakeLock: PowerManager.WakeLock
    // A showing popup takes precedence in onBackPressed, which dismisses it before any fragment
    // pop or exit.
    var            pop: PopupWindow? = null

    // 是否显示通知提示
    var                    showNotifyAlert = ObservableBoolean(false)

    // 重连回掉
    var            reconnect: (() -> Unit)? = null

    // Stored by openNotify. It is invoked with true either at once or from onActivityResult once
    // notifications are enabled. The code here never invokes it with false.
    var            notifyCallback: ((raw: Boolean)->Unit)? = null

    fun initBinding()
    {
        val app = application as NurseApp

        // Requires setContentView to have run already, because the bar view is looked up in the
        // inflated layout.
        netBinding = DataBindingUtil.bind(findViewById<ConstraintLayout>(R.id.net_state))

        // Shares the app-wide netState, so changes made elsewhere, such as exit setting -2, show
        // in the bar. Visibility gets its own fresh flag, which starts hidden.
        netBinding?.state   = app.netState
        netBinding?.visible = ObservableBoolean(false)

        netBinding?.netClose?.setOnClickListener {
            onNetCloseClicked(it)
        }
    }

    fun onNetCloseClicked(v: View) {
        netBinding?.visible?.set(false)
    }

    // Order matters here. The layout must exist before initBinding looks up its view, and the two
    // receivers registered here are the ones onDestroy unregisters.
    override fun onCreate(savedInstanceState: Bundle?) {

        LogUtil.e("MainActivity", "onCreate = lont ${System.currentTimeMillis()}")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.root)

        supportFragmentManager.beginTransaction().replace(R.id.main, SplashFrgmt(), "splash").commit()

        initNetReceiver()

        initBinding()

        notifyToast()

        initScreenReceiver()

        bindMainService()
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?)
    {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }


    fun notifyToast()
    {
        // 通知提示
        createNotifyChannel()
        // The notification alert is shown exactly when checkNotify reports that the system has
        // notifications disabled for the app.
        showNotifyAlert.set(!checkNotify())
    }

    fun isScreenOn(): Boolean
    {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isScreenOn
    }

    // Synchronized on the activity so that vibrate and cancelVibrate calls from different threads
    // run one at a time.
    @Synchronized
    fun vibrate(period: Long = 2000L)
    {
        mainService?.vibrate(period)
    }

    fun vibrating() =
        with (application as NurseApp)
        {
            // True only when vibration is on in the settings and deviceModel reports at least one
            // warning.
            settingMgr.setting.stVibrate && deviceModel.warningSize() > 0
        }
    
    @Synchronized
    fun cancelVibrate()
    {
        mainService?.cancelVibrate()
    }

    fun isOnForeground(): Boolean
    {
        val app = application as NurseApp
        return app.lifeCb.isApplicationInForeground()
    }

    override fun onNewIntent(intent: Intent?)
    {
        super.onNewIntent(intent)
        LogUtil.e("MainActivity","onNewIntent")
    }

    // Does nothing unless the user is logged in. The push-setting check and the pushSwitch call
    // run on a new thread, and onPushCallback only logs the returned status.
    fun receiveNotify(yes: Boolean)
    {
        val app = application as NurseApp
        if (app.listener.login)
        {
            thread {
                if (app.settingMgr.setting.stPush) {
                    app.listener.pushSwitch(if (yes) 1 else 0, this::onPushCallback)
                }
            }
        }
    }


    override fun onResume()
    {
        super.onResume()
        LogUtil.e("MainActivity", "onResume")
        // Mirrors onPause, which passes true. After that, the posted and the local push
        // notifications are both cleared.
        receiveNotify(false)
        MobPush.clearAllNotification()
        MobPush.clearLocalNotifications()
        exit = false
    }


    /** 是否在后台停留超过 socket 超时时间 **/
    fun backgroundTimeout(): Boolean
    {
        val now = SystemClock.elapsedRealtime()
        // Example: paused at 10000 ms and checked at 10000 + SocketTimeout + 1 ms gives true. A
        // backTime of 0 always gives false.
        return (backTime > 0 && now - backTime > SocketTimeout)
    }

    override fun onStart() {
        super.onStart()
        LogUtil.e("MainActivity", "onStart")
    }

    override fun onPause()
    {
        super.onPause()
        android.util.Log.e("MainActivity", "onPause")
        receiveNotify(true)
        // Stamped on every pause, so backgroundTimeout measures from the most recent one.
        backTime = SystemClock.elapsedRealtime()
    }

    fun onPushCallback(status: Int)
    {
        Log.e("onPushCallback", "status = ${status}")
    }

    override fun onDestroy()
    {
        LogUtil.e("MainActivity", "onDestroy")
        if (soundDebug) {
            SoundPlayer.playSound(R.raw.destory, 0)
        }
        // These match the registrations and the binding made in onCreate.
        unregisterReceiver(screen)
        unregisterReceiver(netReceiver)
        unbindLockService()
        super.onDestroy()
    }

    fun exit()
    {
        LogUtil.e("MainActivity", "exit")
        val app = (application as NurseApp)
        // Alarm state (vibration, warnings, sounds and netState) is reset before the login check,
        // so it is cleared even for a logged-out user.
        cancelVibrate()
        app.deviceModel.clearWarning()
        SoundPool.resetSound()
        app.netState.set (-2)
        if (!app.listener.login) return
        // logout
        app.login.logout({
            LogUtil.e("MainActivity", "http logout failed : $it")
            runOnUiThread {
                cancelVibrate()
            }
        }, {
            app.netState.set(-2)
        })
    }

    // A back press is handled in this order: dismiss the popup, pop a fragment, then apply the
    // double-press exit check.
    override fun onBackPressed()
    {
        Log.e("MainActivity", "onBackPressed")
        pop?.run {
            if (isShowing) {
                dismiss()
                return
            }
        }

        if (supportFragmentManager.popBackStackImmediate()) {
            return
        }

        // Example: the first press at 5000 ms records last and shows the toast. A press at 6500 ms
        // is within 2000 ms and exits. A press at 7500 ms only shows the toast again and moves
        // last forward.
        val now = SystemClock.elapsedRealtime()
        if (last < 0) {
            last = now
            Toast.makeText(baseContext, R.string.exit, Toast.LENGTH_SHORT).show()
            return
        }

        if (now - last > 2000) {
            Toast.makeText(baseContext, R.string.exit, Toast.LENGTH_SHORT).show()
            last = now
            return
        }

        // The flag is set before exit() runs and before super finishes the activity.
        exit = true
        exit()
        super.onBackPressed()
    }

    // 显示通知
    fun showNotify()
    {
        // Nothing is posted while the app is in the foreground, since the user is already looking
        // at it.
        if (isOnForeground())
        {
            Log.e("MainActivity", "foreground")
            return
        }

        val compat    = NotificationManagerCompat.from (applicationContext)
        // The same string is used as the channel id and, through toInt, as the notification id, so
        // it must hold digits. Reposting with the same id replaces the earlier notification, and
        // setOnlyAlertOnce stops the replacements from alerting again.
        val notifyId  = getString(R.string.notify_id)
        val deviceDes = (application as NurseApp).deviceModel.getNotifyText()

        val builder   = NotificationCompat.Builder(applicationContext, notifyId)

        val intent    = Intent(applicationContext, MainActivity::class.java)
        // Tapping the notification reopens this activity. The request code and the flags are both
        // 0.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        builder.setContentIntent(pendingIntent)
        builder.setWhen(System.currentTimeMillis())
               .setPriority(NotificationCompat.PRIORITY_MAX)
               .setAutoCancel(true)
               .setOngoing(false)
               .setContentText(deviceDes)
               .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.icon))
               .setContentTitle(getString(R.string.notify_title))
               .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
               .setOnlyAlertOnce(true)
               .setSmallIcon(R.mipmap.outbed)

        val notify    = builder.build()
        compat.notify(notifyId.toInt(), notify)
    }

    // When notifications are already on, the callback runs at once with true. Otherwise the alert
    // is hidden and the settings screen opens, and the callback waits for onActivityResult.
    fun openNotify(opened: (Boolean) -> Unit)
    {
        notifyCallback = opened
        if (!checkNotify()) {
            showNotifyAlert.set(false)
            requestNotify()
            return
        }
        notifyCallback?.invoke(true)
    }

    fun checkNotify(): Boolean
    {
        val compat = NotificationManagerCompat.from (applicationContext)
        return compat.areNotificationsEnabled()
    }

    // Replaces the activity's intent with an empty one and then fills in that same object as the
    // settings intent. The result returns to onActivityResult under code 10293.
    fun requestNotify()
    {
        val intent: Intent
        val ctx = applicationContext

        setIntent(Intent())
        // API 26 and up pass the package as EXTRA_APP_PACKAGE. API 21–25 use the app_package and
        // app_uid extras, API 19 opens the app details screen, and anything older opens it in a
        // new task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            intent = this.intent
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            intent = this.intent
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", ctx.packageName)
            intent.putExtra("app_uid", ctx.applicationInfo.uid)
        }
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            intent = this.intent
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + ctx.packageName)
        }
        else
        {
            intent = this.intent
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = (Uri.fromParts("package", ctx.packageName, null))
        }
        startActivityForResult(intent, 10293)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotifyChannel()
    {
        val mNM: NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {  // Android O之上，需要建立 channel
            mNM = baseContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notifyId = getString(R.string.notify_id)
            val name     = getString(R.string.app_name)  // 应用名字
            if (mNM.getNotificationChannel(notifyId) == null)
            {
                val mChannel = NotificationChannel(notifyId, name, NotificationManager.IMPORTANCE_DEFAULT)
                mChannel.enableLights(true)
                mChannel.lightColor = Color.RED
                mChannel.importance = NotificationManager.IMPORTANCE_DEFAULT
                mChannel.setShowBadge(true)
                mNM.createNotificationChannel(mChannel)
            }
        }
    }

    // Always returns false below API 23, where the check does not exist.
    fun isIgnoringBatteryOptimizations(): Boolean
    {
        var isIgnoring = false
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
        }

        return isIgnoring
    }

    fun requestIgnoreBatteryOptimizations()
    {
        // Any exception from starting the request, such as no screen to handle it, is printed and
        // ignored. The result arrives under code 3032.
        try
        {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, 3032)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // While notifications are still disabled, only a snackbar is shown and notifyCallback is
        // not called. Once they are enabled, the service is moved to the foreground before the
        // callback gets true.
        if (requestCode == 10293)
        {
            if (!checkNotify())
            {
                Snackbar.make(findViewById(R.id.root),R.string.notify_failed,Snackbar.LENGTH_SHORT).show()
                return
            }

            mainService?.foreground()
            notifyCallback?.invoke(true)
        }
        else if (requestCode == 3032) {
            // The resultCode is only logged. The decision rests on querying the power manager
            // again.
            val ret = isIgnoringBatteryOptimizations()
            android.util.Log.e("requestCode","requestCode = ${resultCode}" +
                    " ,ret = $ret")
            if (!ret) {
                Toast.makeText(baseContext,"申请电池忽略权限失败，锁屏后应用可能被杀！",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    fun initNetReceiver()
    {
        // 注册网络监听广播
        netReceiver = NetReceiver(this)

        val filter  = IntentFilter()
        // The receiver is registered with a raw action string and stays registered until
        // onDestroy.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netReceiver, filter)
    }

    override fun onNewApkDownload(desc: String, reinstall: Boolean) {


    }

    // Flips the flag created in initBinding. It does nothing when the binding is null.
    fun showNetworkBar(visible: Boolean) {
        android.util.Log.e("NetReceiver", "showNetworkBar = $visible")

        netBinding?.visible?.set(visible)
    }

    // 当系统字体有改变时,保证字体不会因为系统字体而被改变
    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)

        // The return value is not used. The call runs for the side effect in getResources, which
        // resets the font scale.
        if (newConfig.fontScale != 1.0f) {
            getResources()
        }
    }

    // Every lookup of resources forces the scale back to the default. Example: a system font scale
    // of 1.3 is replaced by an all-defaults Configuration, so text keeps the app's own sizes.
    override fun getResources(): Resources {
        val res           = super.getResources()

        if (res.configuration.fontScale != 1.0f)
        {
            val configuration = Configuration()
            configuration.setToDefaults()
            res.updateConfiguration(configuration, res.displayMetrics)
        }

        return res

    }

    fun initScreenReceiver(){
        //注册锁屏广播监听器
         screen = ScreenBroadcastReceiver()
        val filter         = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        // The receiver only logs the actions it receives. The filter covers screen on, screen off
        // and user present.
        filter.priority = 1000
        // 注册它
        registerReceiver(screen, filter)
    }

    fun unbindLockService(){
        // Guards against onDestroy running before bindMainService has created the connection.
        if(::mainConnection.isInitialized)
            unbindService(mainConnection)
    }

    fun bindMainService(){
        mainConnection =  object : ServiceConnection {

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                android.util.Log.e("Service", "service = $service")
                // Assumes the service returns a MainService.MainBinder. Any other binder makes
                // this cast throw.
                val binder = service as MainService.MainBinder
                mainService = binder.getService()

                // Logs "connected" 10 seconds after the binding completes, then ends its timer.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        LogUtil.e("Service", "connected")
                        timer.cancel()
                    }
                }, 10000)
            }

            override fun onServiceDisconnected(name: ComponentName?) {

            }
        }

        val mainIntent = Intent(baseContext, MainService::class.java)
        // BIND_AUTO_CREATE starts MainService if it is not already running.
        bindService(mainIntent, mainConnection, Context.BIND_AUTO_CREATE)
    }

    fun createWifiLock() {
        val wifiManager = baseContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // High-performance Wi-Fi lock, held until releaseLock.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.obsalor.nurse")
        wifiLock.acquire()
    }

    fun createWakeLock()
    {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock, acquired with no timeout. It keeps the CPU running until
        // releaseLock.
        val wake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Nurse::LockActivity")
        wake.acquire()
        wakeLock = wake
    }

    // From API 27 the activity is shown over the lock screen. Older versions use window flags that
    // keep the screen on, show over the lock screen and dismiss the keyguard.
    private fun unLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    fun releaseLock()
    {
        // Both createWifiLock and createWakeLock must run first, or reading these lateinit fields
        // throws. The isHeld checks make a repeated release do nothing.
        if (wifiLock.isHeld)  wifiLock.release()
        if (wakeLock.isHeld) wakeLock.release()
    }

    // Inner class, so it holds a reference to the activity. Each action is only logged.
    inner class ScreenBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            val action = intent?.action

            if (Intent.ACTION_SCREEN_ON == action) {
                LogUtil.e("Screen", " SCREEN_ON ")
            } else if (Intent.ACTION_SCREEN_OFF == action) {
                LogUtil.e("Screen", " SCREEN_OFF ")
            } else if (Intent.ACTION_USER_PRESENT == action) {
                LogUtil.e("Screen", " USER_PRESENT ")
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
                LogUtil.e("Screen", " CLOSE_SYSTEM_DIALOGS ")
            } else {
                LogUtil.e("Screen", " action = $action ")
            }
        }
    }
}
