/*
 * Records uncaught exceptions in a crash log on the device, then hands them to whatever handler
 * was the default before. start installs this handler as the process default and remembers the
 * previous one. uncaughtException prints the trace and calls writeLog, which opens the file and
 * lets writePhoneInfo add app and device details before the stack trace. Only after that is the
 * exception passed on.
 */
package com.obsalor.nurse.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date

class CrashHandler(val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Stays uninitialized when no prior default handler existed; the isInitialized check in
     * uncaughtException covers that case.
     */
    private lateinit var default : Thread.UncaughtExceptionHandler

    override fun uncaughtException(t: Thread, e: Throwable) {
        e.printStackTrace()
        writeLog(t, e)
        if (::default.isInitialized) {
            // Handing on comes last, so whatever the previous handler does to the process happens
            // only after the log file is written.
            default.uncaughtException(t, e)
        }
    }

    fun start() {
        // Must be read before the next line. Otherwise default would be this handler and would
        // call itself forever.
        // A host may have none to hand on to.
        Thread.getDefaultUncaughtExceptionHandler()?.let { default = it }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun writeLog(t: Thread, e: Throwable) {
        val path = "${context.getExternalFilesDir("logs")?.absolutePath}/crash.log"
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time = formatter.format(Date())

        try {
            // Opening a PrintWriter on a File truncates it, so crash.log only ever holds the
            // latest crash.
            val outputStream = PrintWriter(File(path), "UTF-8")
            outputStream.println("time        : " + time)

            outputStream.println(
                "Thread      : name = " + t.name + " ," +
                        "priority = " + t.priority + " , " +
                        "pid = " + t.id
            )

            writePhoneInfo(outputStream)
            e.printStackTrace(outputStream)

            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun writePhoneInfo(pw: PrintWriter) {
        pw.println(
            "app version : "
                    + context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                .versionName
        )

        pw.println("android ver : " + Build.VERSION.RELEASE)
        pw.println("sdk version : " + Build.VERSION.SDK_INT)
        pw.println("product     : " + Build.PRODUCT)
        pw.println("vendor      : " + Build.MANUFACTURER)
        pw.println("brand       : " + Build.BRAND)
        pw.println("model       : " + Build.MODEL)
        pw.println("hardware    : " + Build.HARDWARE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var CPU_abis = ""
            for (x in Build.SUPPORTED_ABIS) {
                // Every ABI gets a trailing comma, e.g. arm64-v8a and armeabi-v7a give
                // "arm64-v8a,armeabi-v7a,".
                CPU_abis += "$x,"
            }
            pw.println("CPU_abis    : $CPU_abis")
        } else {
            pw.println("CPU_abi     : " + Build.CPU_ABI)
        }
    }
}
