/*
 * Keeps one Setting object and moves its four flags to and from a small binary file named after
 * stName in the app's private files directory. loadSetting and saveSetting both need a non-empty
 * stName. resetSetting clears the name, so until it is set again, loading falls back to defaults
 * and saving writes nothing.
 */
package com.obsalor.nurse.setting

import android.util.Log
import com.obsalor.nurse.app.NurseApp
import java.io.RandomAccessFile

/**
 * 用于管理应用程序中的setting
 */

class SettingMgr(app : NurseApp)
{
    var app : NurseApp = app
    var setting : Setting = Setting()

    fun loadSetting()
    {
        if (setting.stName.length < 1) {
            setting.default()
            return
        }
        val filepath = setting.stName
        // For stName "ward1" this is <filesDir>/ward1.cfg. "rw" mode creates a missing file empty,
        // so the first read throws EOF and the catch applies defaults.
        val spath : String  = app.applicationContext.filesDir.absoluteFile.toString() + "/" + filepath + ".cfg"
        try {
            RandomAccessFile(spath, "rw").use { f ->
                var pos = f.length()
                setting.stAudio = f.readBoolean()
                setting.stVibrate = f.readBoolean()
                setting.stPush = f.readBoolean()
                if (f.filePointer < pos) {
                    setting.stWorking = f.readBoolean()
                }
            }
        } catch (e : Exception) {
            //异常,使用默认值
            Log.e("SettingMgr", "read cfg failed " + e.message)
            setting.default()
        }
    }

    fun saveSetting()
    {
        if (setting.stName.length < 1) {
            return
        }
        val filepath = setting.stName
        val spath : String  = app.applicationContext.filesDir.absoluteFile.toString() + "/" + filepath + ".cfg"
        try {
            val f = RandomAccessFile(spath, "rw")
            // One byte per flag, in the order loadSetting reads them back.
            f.writeBoolean(setting.stAudio)
            f.writeBoolean(setting.stVibrate)
            f.writeBoolean(setting.stPush)
            f.writeBoolean(setting.stWorking)
            f.close()
        } catch (e : Exception) {
            //异常
            Log.e("SettingMgr", "save cfg failed " + e.message)
            setting.default()
        }
    }

    // Back to a new Setting's values, in place, so bound views follow
    fun resetSetting()
    {
        setting.stName = ""
        setting.stAudio = true
        setting.stVibrate = true
        setting.stPush = true
        setting.stWorking = true
    }

}
