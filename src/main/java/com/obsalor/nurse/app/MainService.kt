/*
 * Runs a bound and started service that shows a notification with the pending warning count from
 * the app's DeviceModel and drives repeated phone vibration. A client binds, gets MainBinder,
 * calls getService() to reach this instance, and then calls foreground() or notification() to post
 * or refresh the notification, vibrate() to start pulsing and cancelVibrate() to stop it.
 * vibrateTimer and pendingIntent are the shared state, and startVibrateTimer and cancelVibrate are
 * synchronized on the service so a start and a cancel never interleave. The notification ID and
 * the channel ID both come from R.string.notify_id, so foreground, notification and cancelNotify
 * all act on one notification.
 */
package com.obsalor.nurse.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.os.Vibrator
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obsalor.nurse.R
import java.util.Timer
import java.util.TimerTask

class MainService : Service() {

    /**
     * Created once in onCreate and returned to every client in onBind.
     */
    lateinit var mainBinder: MainBinder

    /**
     * Non-null only while a repeating vibration is scheduled; startVibrateTimer treats null as
     * "not running".
     */
    var vibrateTimer: Timer? = null
    /**
     * Holds the alarm intent made by startVibrateAlarm so cancelVibrateAlarm can cancel it; null
     * when no alarm has been set.
     */
    var pendingIntent :PendingIntent?= null


    override fun onCreate() {
        Log.e("MainService","onCreate")
        super.onCreate()
        mainBinder = MainBinder()
    }

    override fun onRebind(intent: Intent?) {
        Log.e("MainService","onRebind")
        super.onRebind(intent)
    }

    override fun onDestroy() {
        Log.e("MainService","onDestroy")
        // Stops vibration and removes the notification so neither outlives the service.
        cancelVibrate()
        cancelNotify()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        Log.e("MainService","onBind")
        return mainBinder
    }

    /**
     * R.string.notify_id must parse as an integer, or toInt() throws NumberFormatException before
     * startForeground is reached.
     */
    fun foreground(){
        Log.e("MainService","foreground")
        val notification = buildNotify()
        val notifyId = getString(R.string.notify_id).toInt()
        startForeground(notifyId,notification)
    }

    fun background(){
        // Passing true also removes the foreground notification, not only the foreground state.
        stopForeground(true)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * The timer is stopped first so no new 500 ms pulse can begin, then the alarm is cancelled,
     * and last any pulse already playing is cut off.
     */
    @Synchronized
    fun cancelVibrate(){
        stopVibrateTimer()
        cancelVibrateAlarm()
        val vibrator = baseContext?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.cancel()
    }

    /**
     * With the default 2000 ms, each period is a 500 ms pulse followed by 1500 ms of silence.
     */
    fun vibrate(period:Long = 2000){
        startVibrateTimer(period = period)
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared to let the next start
     * create a fresh one.
     */
    fun stopVibrateTimer(){
        vibrateTimer?.cancel()
        vibrateTimer = null
    }

    @Synchronized
    fun startVibrateTimer(period:Long){
        // A call while a timer exists is ignored, even with another period: vibrate(1000) during a
        // 2000 ms run keeps 2000.
        if(vibrateTimer == null){
            vibrateTimer = Timer()
            // The task runs on the Timer's own background thread, first at delay 0 and then every
            // period milliseconds.
            vibrateTimer?.schedule(object:TimerTask(){
                override fun run() {
                    (baseContext?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(500)
                }
            },0, period)
        }

    }

    /**
     * Sets a one-shot wakeup alarm 2000 ms ahead on the elapsed-realtime clock that starts this
     * service again; FLAG_CANCEL_CURRENT replaces any earlier intent with the same request code.
     */
    fun startVibrateAlarm() {
        val alarmMgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        pendingIntent = PendingIntent.getService(
            this,
            2089 + 4,
            Intent(this, MainService::class.java),
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // Below API 23 the pending intent is still stored, but no alarm is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 2000,
                pendingIntent
            )
        }
    }

    fun cancelVibrateAlarm(){
        // With no stored intent this returns at once, and clearing it makes a second call do
        // nothing.
        if(pendingIntent != null) {
            val alarmMgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmMgr.cancel(pendingIntent)
            pendingIntent = null
        }
    }

    /**
     * One 500 ms pulse, used by AlarmReceiver.
     */
    private fun vib(){
        (baseContext?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(500)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("MainService","onStartCommand")
        // START_STICKY asks the system to recreate the service after it is killed; the intent can
        // then be null.
        return START_STICKY
    }

    inner class MainBinder: Binder(){
        fun getService():MainService{
            return this@MainService
        }
    }


    private fun buildNotify(): Notification {
        val notifyId = getString(R.string.notify_id)

        // Needs the application to be NurseApp with deviceModel already set up by NurseApp.init.
        val warnCount = (application as NurseApp).deviceModel.warningSize()

        //build notification content
        val txt = "您有( $warnCount )条消息需要处理！"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(applicationContext).apply {
                val channelId = notifyId
                val channelName = getString(R.string.app_name)
                // The channel is created only when missing, so an existing channel keeps its first
                // settings.
                if (getNotificationChannel(channelId) == null) {
                    val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
                        enableLights(true)
                        lightColor = Color.RED
                        importance = NotificationManager.IMPORTANCE_DEFAULT
                        setShowBadge(true)
                    }
                    createNotificationChannel(channel)
                }
            }
        }

        val layout = RemoteViews(packageName,R.layout.notify)
        layout.setImageViewResource(R.id.notify_icon,R.mipmap.logo)
        layout.setTextViewText(R.id.notify_txt,txt)

        // The same notifyId string is the channel ID; versions below O ignore it.
        val builder = NotificationCompat.Builder(applicationContext,notifyId).apply{
            val intent = Intent(applicationContext, MainActivity::class.java)
            // Tapping the notification opens MainActivity.
            setContentIntent(PendingIntent.getActivity(this@MainService,0,intent,0))
            setWhen(System.currentTimeMillis())
            setPriority(NotificationCompat.PRIORITY_MAX)
            setAutoCancel(true)  //FLAG_AUTO_CANCEL
            setOngoing(true) //FLAG_ONGOING_EVENT
            setContentText(txt)
            setLargeIcon (BitmapFactory.decodeResource (resources, R.mipmap.icon))
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setOnlyAlertOnce(true)  //FLAG_ONLY_ALERT_ONCE
            // The badge number matches the count in the text, e.g. 3 warnings give 3.
            setNumber(warnCount)
            setCustomContentView(layout)
            setSmallIcon(R.mipmap.outbed)
        }

        return builder.build()
    }

    fun cancelNotify(){
        val manager = NotificationManagerCompat.from(applicationContext)
        manager.cancel(getString(R.string.notify_id).toInt())
    }

    fun notification():Unit{
        val manager = NotificationManagerCompat.from(applicationContext)
        // Posting under the same ID replaces the shown notification, so calling this again after
        // the count changes refreshes the text and the badge.
        manager.notify(getString(R.string.notify_id).toInt(),buildNotify())
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }




    /**
     * An inner class so onReceive can call vib() on its enclosing service; each instance needs a
     * MainService.
     */
    inner class AlarmReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("AlarmReceiver","onReceive")
            vib()
        }
    }
}
