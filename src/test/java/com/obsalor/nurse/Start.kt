package com.obsalor.nurse

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The app's start, not a test (surefire's default includes skip it): runs the real NurseApp and MainActivity from the
 * manifest under Robolectric, does only the device's and the user's part, and shows the screen after each step (the
 * visible texts printed; a PNG of the windows in target/ at `shot` and at the end).
 *   mvn -q test -Dtest=Start -Dnurse.host=127.0.0.1 -Dnurse.actions="tap:privacyAgree;tap:app_enter;wait:3"
 * Actions, separated by ';': tap:<view id> | click:<visible text> | type:<view id>=<text> | back | wait:<seconds> |
 * net:off | net:on | report:<json> (a bedside device's report to the server's /stub/report) | shot
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private var granted: Any? = null
    private var lastToast: String? = null
    private var shots = 0

    @Test
    fun start() {
        val launch = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)[0]
        val intent = Intent(Intent.ACTION_MAIN).setClassName(app.packageName, launch.activityInfo.name)
        @Suppress("UNCHECKED_CAST")
        activity = Robolectric.buildActivity(Class.forName(launch.activityInfo.name) as Class<Activity>, intent).setup().get()
        // the system tells a newly registered receiver the network state
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle(2.0)
        show("start")
        val actions = System.getProperty("nurse.actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (action in actions) {
            val verb = action.substringBefore(':')
            val arg = action.substringAfter(':', "")
            when (verb) {
                "tap" -> view(arg)?.performClick()
                "click" -> byText(arg)?.let { clickable(it).performClick() }
                "type" -> (view(arg.substringBefore('=')) as? EditText)?.setText(arg.substringAfter('='))
                "back" -> activity.onBackPressed()
                "wait" -> settle(arg.toDouble())
                "net" -> network(arg == "on")
                "report" -> report(arg)
                "shot" -> png()
                else -> println("unknown action: $action")
            }
            settle(1.0)
            show(action)
        }
        png()
    }

    /** Runs the main looper in step with real time while the app talks to the server; grants asked permissions. */
    private fun settle(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val asked = shadowOf(activity).lastRequestedPermission
            if (asked != null && asked !== granted) {
                granted = asked
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size))
            }
        } while (System.currentTimeMillis() < end)
    }

    private fun network(on: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        if (on) cm.setDefaultNetworkActive(true)
        cm.setActiveNetworkInfo(if (on) cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) else null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun report(json: String) {
        val c = URL("http://${System.getProperty("nurse.host", "127.0.0.1")}:9000/stub/report").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        println("report -> ${c.responseCode}")
        c.disconnect()
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    private fun all(v: View, out: MutableList<View> = ArrayList()): MutableList<View> {
        if (!v.isShown) return out
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) all(v.getChildAt(i), out)
        return out
    }

    /** The last shown view with this id: the topmost window and fragment. */
    private fun view(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return windows().flatMap { all(it) }.lastOrNull { it.id == id }.also { if (it == null) println("no view: $name") }
    }

    private fun byText(text: String): View? =
        windows().flatMap { all(it) }.lastOrNull { it is TextView && it.text.toString() == text }
            .also { if (it == null) println("no text: $text") }

    private fun clickable(v: View): View {
        var p: View = v
        while (!p.isClickable && p.parent is View) p = p.parent as View
        return if (p.isClickable) p else v
    }

    private fun show(step: String) {
        println("== $step ==")
        for (w in windows()) {
            val texts = all(w).filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
            println("  [" + texts.joinToString(" | ") + "]")
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("  toast: $toast")
        lastToast = toast
    }

    private fun png() {
        val decor = activity.window.decorView
        if (decor.width <= 0) return
        try {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            for (w in windows()) {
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
