/*
 * Sends each log call to Android's Log and, once file output is on, also appends a formatted line
 * to a file in the app's external "logs" directory. init(true) sets TO_FILE and calls startLog,
 * which opens the writer and starts a "logger" HandlerThread. The level methods build each line on
 * the caller's thread and post it to that thread, which alone writes the file. stopLog lets the
 * queue drain, then closes the writer.
 */
package com.obsalor.nurse.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.obsalor.nurse.app.ex_context
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date

public class LogUtil
{
    companion object
    {
        // Written only from the logger thread's handler.
        lateinit var fileWriter : FileWriter
        var TO_FILE = false
        lateinit var logHandler : Handler
        lateinit var logThread : HandlerThread

        fun startLog()
        {
            val dir = ex_context.getExternalFilesDir("logs")
            val logFilePath = dir.toString() + "/jkyfns.log"

            try {
                // With append set to false, each start empties the log left by an earlier run.
                fileWriter = FileWriter(logFilePath, false)
                initLogThread()
            }catch (e: Exception)
            {
                // without a log thread, writing to file must stay off
                TO_FILE = false
            }
        }

        fun stopLog(){
            Log.e("LogUtil","stopWriteToFile")
            if (::fileWriter.isInitialized) {
                try {
                    // the lines already queued are written before the writer is closed
                    logThread.quitSafely()
                    logThread.join()
                    fileWriter.close()
                }catch (e: Exception) {
                    Log.e("LogUtil", "stopLog failed : " + e.message)
                }
            }
        }

        // Builds a line such as "<time> [    7 , main        / 3 ] Tag text" and queues it. It
        // needs logHandler, so callers reach it only while TO_FILE is true.
        fun writeToFile(tag : String, type : Int, log: String ) {
            val date = Date()
            // A new formatter per call, because callers may be on any thread and a
            // SimpleDateFormat is not safe to share between threads.
            var datef = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss:SSS")
            val timef : String = datef.format(date)

            val thread = Thread.currentThread()

            val lt : Long = thread.id

            // thread id and thread name are cut or padded to fixed widths
            var ltf : String
            var ltl = lt.toString()
            // Ids over four digits keep their first five characters (123456 becomes "12345").
            // Shorter ones are left-padded to four ("7" becomes "   7").
            if (4 < ltl.length) {
                ltf = ltl.substring(0,5)
            }
            else{
                var i = 4 - ltl.length
                for ( j in 1..i) {
                    ltl = " " + ltl
                }
                ltf = ltl
            }

            val th = Thread.currentThread()
            var thf = th.name

            // Names over 11 characters become their first 8 plus "...", so "RenderThread" becomes
            // "RenderTh...". Shorter ones are right-padded to 11.
            if (11 < thf.length) {
                thf = thf.substring(0, 8)
                thf += "..."
            }
            else{
                var i = 11 - thf.length
                for ( j in 1..i) {
                    thf += " "
                }
            }
            val thinfo = ltf + " , " + thf
            // The message comes from the handler's pool. Its bundle carries the line, and what
            // carries the level number.
            val message = logHandler.obtainMessage()
            message.what = type
            val bundle = message.data
            val logInfo : String = timef + " [ " + thinfo + " / " + type + " ] " + tag + " " + log + "\n"
            bundle.putString("log",logInfo)
            logHandler.sendMessage(message)
        }

        private fun initLogThread(){
            logThread = HandlerThread("logger")
            logThread.start()
            // Runs on the logger thread, so lines reach the file in posting order. Each line is
            // flushed at once, and a failed write is logged and that line dropped.
            logHandler = object : Handler(logThread.looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg);
                    val s = msg.data.getString("log")
                    try {
                        fileWriter.write(s)
                        fileWriter.flush()
                    }catch (e : Exception){
                        e.printStackTrace();
                        Log.e("LogUtil", "write to file failed : " + e.message)
                    }
                }
            }
        }

        // Without true, no file is opened and no thread is started.
        @JvmStatic
        fun init(wf : Boolean = false)
        {
            if (wf) {
                TO_FILE = wf
                startLog()
            }

        }
        // Each level method logs to Android first, then writes to file with its number: f 6, e 5,
        // w 4, i 3, d 2, v 1.
        @JvmStatic
        fun f(tag: String = "default_tag", msg: String = "")
        {
            Log.wtf(tag, msg)
            if (TO_FILE)
            {
                writeToFile(tag,6,msg)
            }

        }
        @JvmStatic
        fun e(tag: String = "default_tag", msg: String = "")
        {
            Log.e(tag, msg)
            if (TO_FILE)
            {
                writeToFile(tag,5,msg)
            }

        }
        @JvmStatic
        fun w(tag: String = "default_tag", msg: String = "")
        {
            Log.w(tag, msg)
            if (TO_FILE)
            {
                writeToFile(tag,4,msg)
            }
        }
        @JvmStatic
        fun i(tag: String = "default_tag", msg: String = "")
        {
            Log.i(tag,msg)
            if (TO_FILE)
            {
                writeToFile(tag,3,msg)
            }
        }
        @JvmStatic
        fun d(tag: String = "default_tag", msg: String = "")
        {
            Log.d(tag, msg)
            if (TO_FILE) {
                writeToFile(tag,2,msg)
            }

        }
        @JvmStatic
        fun v(tag: String = "default_tag", msg: String = "")
        {
            Log.v(tag,msg)
            if (TO_FILE)
            {
                writeToFile(tag,1,msg)
            }
        }
    }
}
