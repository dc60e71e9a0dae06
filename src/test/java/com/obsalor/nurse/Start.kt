package com.obsalor.nurse

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.EditText
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The app's start, not a test (surefire's default includes skip it): runs the real NurseApp and MainActivity from the
 * manifest under Robolectric (Host), does only the device's and the user's part, and shows the screen after each step
 * (the visible texts printed; a PNG of the windows in target/ at `shot` and at the end).
 *   mvn -q test -Dtest=Start -Dnurse.host=127.0.0.1 -Dnurse.actions="tap:privacyAgree;tap:app_enter;wait:3"
 * Actions, separated by ';': tap:<view id> | click:<visible text> | type:<view id>=<text> | back | wait:<seconds> |
 * net:off | net:on | report:<json> (a bedside device's report to the server's /stub/report) | shot |
 * home | front (the app to the background and back) | notify:<text> (a push notification shown and opened) |
 * touch:<view id>=<fx>,<fy> (a finger's tap at that fraction of the view's width and height, e.g. on a chart)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    private val host = Host()
    private var lastToast: String? = null
    private var shots = 0

    @Test
    fun start() {
        host.start()
        host.settle(2.0)
        show("start")
        val actions = System.getProperty("nurse.actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (action in actions) {
            val arg = action.substringAfter(':', "")
            when (action.substringBefore(':')) {
                "tap" -> (host.view(arg) ?: return println("no view: $arg")).let { if (it.isEnabled) it.performClick() else println("disabled: $arg") }
                "click" -> host.click(host.byText(arg) ?: return println("no text: $arg"))
                "type" -> (host.view(arg.substringBefore('=')) as? EditText)?.setText(arg.substringAfter('='))
                "back" -> host.activity.onBackPressed()
                "wait" -> host.settle(arg.toDouble())
                "net" -> host.network(arg == "on")
                "report" -> report(arg)
                "shot" -> png()
                "home" -> host.home()
                "front" -> host.front()
                // the push service shows a notification and the user opens it
                "notify" -> MobPushNotifyMessage("notice", arg).let { if (MobPush.deliver(it)) MobPush.open(it) }
                "touch" -> touch(arg)
                else -> println("unknown action: $action")
            }
            host.settle(1.0)
            show(action)
        }
        png()
    }

    private fun touch(arg: String) {
        val v = host.view(arg.substringBefore('=')) ?: return println("no view: $arg")
        val (fx, fy) = arg.substringAfter('=').split(',').map { it.trim().toFloat() }
        // the screen has shown the view before a finger reaches it
        v.draw(Canvas(Bitmap.createBitmap(Math.max(1, v.width), Math.max(1, v.height), Bitmap.Config.ARGB_8888)))
        val t = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            val e = android.view.MotionEvent.obtain(t, t, action, fx * v.width, fy * v.height, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    private fun report(json: String) {
        val c = URL("http://${System.getProperty("nurse.host", "127.0.0.1")}:9000/stub/report").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        println("report -> ${c.responseCode} ${c.inputStream.bufferedReader().readText()}")
        c.disconnect()
    }

    private fun show(step: String) {
        println("== $step ==")
        for (w in host.windows()) println("  [" + host.all(w).filterIsInstance<android.widget.TextView>()
            .map { it.text.toString().trim() }.filter { it.isNotEmpty() }.joinToString(" | ") + "]")
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("  toast: $toast")
        lastToast = toast
    }

    private fun png() {
        val decor = host.activity.window.decorView
        if (decor.width <= 0) return
        try {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            for (w in host.windows()) {
                val at = IntArray(2).also { w.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                w.draw(canvas)
                canvas.restore()
            }
            val file = File("target/screen-${++shots}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("no screenshot on this machine: $e")
        }
    }
}
