/*
 * Runs the settings screen and turns taps into changes on the app's shared setting object, each
 * saved with saveSetting right away. onCreateView inflates the layout and initBinding wires each
 * clickable view to a handler, and most handlers first return when dualClick reports the tap. The
 * audio and vibrate toggles also start or stop sound and vibration to match the new value. Push is
 * turned on only after MainActivity's notification request answers yes. Exit clears login, sound,
 * vibration and push tags, swaps in the login screen, then resets data and exits the app on a
 * worker thread.
 */
package com.obsalor.nurse.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.snackbar.Snackbar
import com.obsalor.nurse.R
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.dualClick
import com.obsalor.nurse.databinding.SettingBinding
import com.obsalor.nurse.login.LoginFrgmt
import com.obsalor.nurse.util.SoundPool
import com.mob.pushsdk.MobPush
import kotlin.concurrent.thread
import androidx.fragment.app.Fragment

class SettingFrgmt : Fragment() {

    /**
     * Null until initBinding runs; the push Snackbars anchor on its pushIcon.
     */
    var binding: SettingBinding? = null

    fun initBinding(v: View) {
        val app = activity?.application as NurseApp
        binding = DataBindingUtil.bind(v)
        // Binds the shared setting instance, which is the same object the toggle handlers below
        // flip and save.
        binding?.setting = app.settingMgr.setting

        binding?.exitTxt?.setOnClickListener(::onExitClicked)
        binding?.aboutTxt?.setOnClickListener(::onAboutClicked)
        binding?.aboutIcon?.setOnClickListener(::onAboutClicked)
        binding?.helpIcon?.setOnClickListener(::onHelpClicked)
        binding?.helpTxt?.setOnClickListener(::onHelpClicked)
        binding?.audioGroup?.setOnClickListener(::onAudioClicked)
        binding?.vibrateGroup?.setOnClickListener(::onVibrateClicked)
        binding?.pushGroup?.setOnClickListener(::onPushClicked)
        binding?.privacyTxt?.setOnClickListener(::onPrivacyClicked)
    }

    fun onAudioClicked(v: View) {
        if (dualClick(v)) return

        val app = activity?.application as NurseApp
        // Flips and saves first, so the check below reads the new value.
        app.settingMgr.setting.stAudio = !app.settingMgr.setting.stAudio
        app.settingMgr.saveSetting()

        // Newly enabled sound is refreshed from the device model, and newly disabled sound resets
        // the pool.
        if (app.settingMgr.setting.stAudio) {
            app.deviceModel.refreshSound()
        } else {
            SoundPool.resetSound()
        }
    }

    fun onVibrateClicked(v: View) {
        if (dualClick(v)) return

        val activity = activity as MainActivity
        val app = activity.application as NurseApp
        app.settingMgr.setting.stVibrate = !app.settingMgr.setting.stVibrate
        app.settingMgr.saveSetting()

        if (app.settingMgr.setting.stVibrate) {
            // Turning vibration on only starts it when warnings exist; with zero warnings nothing
            // vibrates.
            if (app.deviceModel.warningSize() > 0) activity.vibrate()
        } else {
            activity.cancelVibrate()
        }
    }

    fun onHelpClicked(v: View) {
        if (dualClick(v)) return
        // Using add with the back stack keeps this fragment underneath, so Back pops help and
        // returns here.
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("help")?.add(R.id.main, HelpFrgmt(), "help")?.commit()
    }

    fun onPushClicked(v: View) {
        if (dualClick(v)) return
        val app = activity?.application as NurseApp

        // Enabling waits for the openNotify result and stays off if it is refused; disabling takes
        // effect at once with no system check.
        if (!app.settingMgr.setting.stPush) {
            (activity as MainActivity).openNotify { res ->
                if (res) {
                    app.settingMgr.setting.stPush = true
                    app.settingMgr.saveSetting()
                } else {
                    Snackbar.make(binding?.pushIcon as View, "设置失败", Snackbar.LENGTH_SHORT).show()
                }
            }
        } else {
            app.settingMgr.setting.stPush = false
            app.settingMgr.saveSetting()
        }
    }

    fun onPrivacyClicked(v: View) {
        if (dualClick(v)) return
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("PrivacyFrmgt")?.add(R.id.main, PrivacyFrgmt(), "PrivacyTag")?.commit()
    }

    fun onPushSwitchCallback(status: Int) {
        // Only a negative status reports failure; runOnUiThread lets this be called off the main
        // thread.
        if (0 > status) {
            activity?.runOnUiThread { Snackbar.make(binding?.pushIcon as View, "设置失败", Snackbar.LENGTH_SHORT).show() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun onExitClicked(v: View) {
        if (dualClick(v)) return

        val activity = activity as MainActivity
        val app = activity.application as NurseApp

        // 修改登陆状态
        app.login.auto = false
        app.login.save()

        // 清楚所有提示
        SoundPool.resetSound()

        // 停止震动
        activity.cancelVibrate()

        // back mode
        activity.mainService?.background()

        // 清除推送标签
        MobPush.cleanTags()

        // 返回登陆界面
        activity.supportFragmentManager.beginTransaction().replace(R.id.main, LoginFrgmt(), "login").commit()

        // Starts after the login screen transaction is committed; it uses a new thread, so the
        // handler returns without waiting for the resets or app.exit.
        thread {
            // 重置设置
            app.settingMgr.resetSetting()
            // 重置人员
            app.resetNurse()
            // 重置设备
            app.deviceModel.resetAll()
            // 退出应用，结束所有进程
            app.exit(ExitResultCallback)
        }
    }

    fun onAboutClicked(v: View) {
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("about")?.add(R.id.main, AboutFrgmt(), "about")?.commit()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.setting, container, false)
        initBinding(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * On each resume, push stays on only while checkNotify() is true, so notifications turned off
     * in system settings set stPush to false; this change is not saved here.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity
        val app = activity.application as NurseApp
        // 检查推送
        app.settingMgr.setting.stPush = activity.checkNotify() && app.settingMgr.setting.stPush
    }
}
