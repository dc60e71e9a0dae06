package com.obsalor.nurse.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

object NetUtil {
    /**
     * Whether mobile data is switched on (not whether it is the network in use). API 26+ asks
     * TelephonyManager, which needs READ_PHONE_STATE; without it, and below 26, the global
     * "mobile_data" setting is read. No context counts as off.
     */
    fun isMobileEnabled(context: Context?): Boolean {
        if (context == null) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                if (tm != null) return tm.isDataEnabled
            } catch (e: SecurityException) {
                LogUtil.e("NetUtil", "isDataEnabled refused : ${e.message}")
            }
        }
        return Settings.Global.getInt(context.contentResolver, "mobile_data", 0) == 1
    }
}
