/*
 * Shows the splash screen, gates entry behind a privacy-consent checkbox and checks runtime
 * permissions, then sends the user either to the login screen or, with automatic login, to the
 * main screen. The consent flag is read from a file in onAttach, so initPrivacyView can hide the
 * consent controls once consent has been saved. Once permissions are confirmed or granted, a
 * device identifier is stored on the app listener. startLogin then runs directly, after a
 * reconnect callback from the activity, or after a tap on Enter. Failed automatic logins go
 * through retry, which counts attempts in a shared field.
 */
package com.obsalor.nurse.app

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obsalor.nurse.R
import com.obsalor.nurse.login.LoginFrgmt
import com.obsalor.nurse.setting.PrivacyFrgmt
import com.obsalor.nurse.util.LogUtil
import java.io.RandomAccessFile
import java.util.Timer
import java.util.TimerTask

class SplashFrgmt : Fragment() {
    lateinit var welcome: TextView
    lateinit var enter: Button
    lateinit var refresh: ImageView
    /**
     * Attempt counter for retry. Starting at -1, the first retry raises it to 0, so attempts run
     * for values 0 through 9, ten in all, before retrying stops.
     */
    var retry: Int = -1
    /**
     * True only after loadPrivacy reads a saved consent flag from the privacy file.
     */
    var privacy: Boolean = false

    val onCheckChanged = CompoundButton.OnCheckedChangeListener{
        buttonView: CompoundButton, isChecked ->
        enter.isEnabled = isChecked
    }

    fun initPrivacyView(v: View){
        val privacyView = v.findViewById<TextView>(R.id.privacy_page)
        enter = v.findViewById(R.id.app_enter)
        val privacyCheck = v.findViewById<CheckBox>(R.id.privacyAgree)
        // Without saved consent, Enter starts disabled unless the box is already ticked. With
        // consent, the controls are hidden because onActivityCreated starts the login itself.
        if(!privacy) {
            enter.isEnabled = privacyCheck.isChecked
            enter.setOnClickListener {
                onEnterClicked(it)
            }
            privacyCheck.setOnCheckedChangeListener(onCheckChanged)
            privacyView.setOnClickListener {
                onPrivacyClicked(it)
            }
        }else{
            enter.visibility = View.GONE
            privacyView.visibility = View.GONE
            privacyCheck.visibility = View.GONE
        }
    }

    fun onPrivacyClicked(v: View) {
        fragmentManager?.run{
            val frgmt = PrivacyFrgmt()
            beginTransaction()
                .add(R.id.main, frgmt, "priancy_serviceFrgmt")
                .addToBackStack("priancy_serviceTag")
                .commit()
        }
    }

    fun onEnterClicked(v: View) {
        login()
        // Consent is saved after login starts, so the next launch loads privacy as true and skips
        // the consent controls.
        savePrivacy()
    }

    fun loadPrivacy(){
        try{
            // Mode rw creates an empty file when none exists. readBoolean then hits end of file
            // and throws, which is caught, leaving privacy false.
            val mFile = RandomAccessFile(requireContext().filesDir.absolutePath + "/privacy", "rw")
            privacy = mFile.use { it.readBoolean() }
        }catch(e: Exception){
            e.printStackTrace()
        }
    }

    fun savePrivacy(){
        try{
            val mFile = RandomAccessFile(requireContext().filesDir.absolutePath + "/privacy", "rw")
            // Writes one byte at the file start, which loadPrivacy reads back as true.
            mFile.writeBoolean(true)
            mFile.close()
        }catch(e: Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context){
        super.onAttach(context)
        // onAttach runs before onCreateView, so the flag is already loaded when initPrivacyView
        // reads it.
        loadPrivacy()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val splashView = inflater.inflate(R.layout.splash, container, false)
        welcome = splashView.findViewById(R.id.splash_welcome)
        initPrivacyView(splashView)
        return splashView
    }

    fun stopRefresh(){
        refresh.clearAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // If a permission is missing, checkPermissions starts a request and the flow continues in
        // onRequestPermissionsResult instead.
        if(checkPermissions()) {
            LogUtil.init(true)
            if(privacy){
                login()
            }
        }
    }

    fun login(){
        val app: NurseApp = activity?.application as NurseApp
        val mainActivity = activity as MainActivity
        app.listener.IMEI = imei()
        Log.e("listener", "imei =  " + app.listener.IMEI)
        // A negative network state means offline, so startLogin is deferred until the activity
        // calls the stored reconnect.
        if(app.netState.get()<0) {
            // No network yet: log in once the activity reports a reconnect
            mainActivity.reconnect = this::reconnect
        }else{
            startLogin()
        }
    }

    fun reconnect(){
        startLogin()
    }

    fun retry(){
        retry++
        if (retry < 10) {
            Log.e("init", "retry + " + retry)
            // Blocks the calling thread for one second between attempts.
            SystemClock.sleep(1000)
            startLogin()
        }
    }

    fun startLogin(){
        if (context != null) {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            // With no usable network, this returns without navigating or retrying. With no
            // context, the check is skipped.
            if((info == null) || !info.isAvailable){
                return
            }
        }
        // Returns silently when the fragment has no activity.
        val app: NurseApp = activity?.application as NurseApp? ?: return
        val timer = Timer()
        // Without automatic login, the login screen replaces this one after 500 ms, and the timer
        // is cancelled after its single run.
        if(!app.login.auto){
            timer.schedule(object: TimerTask(){
                override fun run() {
                    // commitAllowingStateLoss does not throw if the fragment state was already
                    // saved when the timer thread fires.
                    fragmentManager
                        ?.beginTransaction()
                        ?.replace(R.id.main, LoginFrgmt(), "Login")
                        ?.commitAllowingStateLoss()
                    timer.cancel()
                }
            }, 500)
        }else{
            // The first callback handles failure by ignoring the message and retrying. The second
            // opens the main screen.
            app.login.login({ _: String -> timer.cancel(); retry() }, {
                timer.cancel()
                fragmentManager?.beginTransaction()?.replace(R.id.main, MainFrgmt(), "main")?.commitAllowingStateLoss()
            })
        }
    }

    private fun checkPermissions():Boolean{
        val permissions: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The return false inside this inline run returns from checkPermissions itself, not
            // only from the block.
            permissions = context?.run{
                // READ_PHONE_STATE is requested only below Q, the same range where imei reads the
                // hardware identifier.
                val str2request = if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    arrayOf(
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.VIBRATE
                    )
                } else {
                    arrayOf(
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.VIBRATE
                    )
                }
                var ret = 0
                for(str in str2request){
                    // Granted is 0 and denied is -1, so any nonzero sum means at least one
                    // permission is missing. For example, two denied gives -2.
                    ret += this.checkSelfPermission(str)
                }
                if (ret != 0) {
                    requestPermissions(str2request, 8902)
                    return false
                }
                return@run 0
            }?:return false
        }else{
            // Before M, permissions are granted at install, so none are checked.
            permissions = 0
        }
        return if(permissions == 0){
            true
        }else{
            false
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            8902 -> {
                var grant = 0
                // Summed as in checkPermissions. An empty result array also sums to 0 and counts
                // as granted.
                for (res in grantResults) {
                    grant += res
                }

                if (grant == 0) {
                    LogUtil.init(true)
                    val app: NurseApp = activity?.application as NurseApp
                    app.listener.IMEI = imei()
                    Log.e("listener", "imei =  " + app.listener.IMEI)
                    // Before the privacy terms are accepted, Enter starts the login.
                    if (privacy) startLogin()
                } else {
                    // The welcome text changes to a denial message and no login starts.
                    welcome.text = "权限被拒绝了! ︶︿︶"
                }
            }
            else -> return
        }
    }

    fun imei():String{
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Below Q, reads the slot 0 identifier on multi-SIM devices or the single identifier
        // otherwise. From Q on, it uses the Settings.Secure ANDROID_ID string.
        val imei = if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(tm.phoneCount > 1 ){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    tm.getImei(0)
                }else{
                    tm.getDeviceId(0)
                }
            }else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    tm.imei
                }else{
                    tm.deviceId
                }
            }
        }else {
            Settings.Secure.getString(
                context?.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
        return imei
    }
}
