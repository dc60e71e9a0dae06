package com.obsalor.nurse.util

import android.content.Context
import android.util.Log

object FileUtil {
    /**
     * Makes sure the logs folder exists in the app's external files dir, where LogUtil, CrashHandler
     * and the other log writers open their files.
     */
    fun init(context: Context) {
        val dir = context.getExternalFilesDir("logs")
        if (dir == null) {
            Log.e("FileUtil", "external files dir unavailable")
            return
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("FileUtil", "cannot create ${dir.absolutePath}")
        }
    }
}
