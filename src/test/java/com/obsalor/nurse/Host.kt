package com.obsalor.nurse

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The device's part under Robolectric, shared by the start and the tests: the manifest's services bound for real, the
 * launcher activity started, asked permissions granted, the connectivity broadcast delivered, the main looper run in
 * step with real time, and the windows' views found by id or text.
 */
class Host {
    val app = RuntimeEnvironment.getApplication()
    lateinit var activity: Activity
    private var granted: Any? = null
    private var controller: org.robolectric.android.controller.ActivityController<Activity>? = null

    @Suppress("UNCHECKED_CAST")
    fun start(): Activity {
        // a device's own id, as Android sets it at first boot
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f")
        val pm = app.packageManager
        for (s in pm.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()) {
            val service = Robolectric.buildService(Class.forName(s.name) as Class<Service>).create().get()
            val name = ComponentName(app.packageName, s.name)
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(Intent().setComponent(name)))
        }
        val launch = pm.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)[0]
        val intent = Intent(Intent.ACTION_MAIN).setClassName(app.packageName, launch.activityInfo.name)
        controller = Robolectric.buildActivity(Class.forName(launch.activityInfo.name) as Class<Activity>, intent).setup()
        activity = controller!!.get()
        // the system tells a newly registered receiver the network state
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        return activity
    }

    /** A first start as the user goes through it: the privacy box ticked, Enter, then the login screen. */
    fun toLogin(): Activity {
        start()
        settle(2.0) { view("privacyAgree") != null }
        view("privacyAgree")!!.performClick()
        view("app_enter")!!.performClick()
        settle(15.0) { view("btn_login") != null }
        return activity
    }

    /** Name and password typed on the login screen, then the login button. */
    fun logIn(user: String = "nurse1", password: String = "123456") {
        (view("username") as EditText).setText(user)
        (view("password") as EditText).setText(password)
        view("btn_login")!!.performClick()
    }

    /** Runs the main looper in step with real time while the app talks to its server; grants asked permissions. */
    fun settle(seconds: Double, until: () -> Boolean = { false }) {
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
        } while (System.currentTimeMillis() < end && !until())
    }

    /** Home: the app goes to the background, and back to the front. */
    fun home() {
        controller?.pause()?.stop()
    }

    fun front() {
        controller?.restart()?.resume()
    }

    /** The user leaves the app: its activity paused, stopped and destroyed (before a second start()). */
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /**
     * Ends the app's socket session, so that no thread of this app outlives its test, and clears what the app keeps in
     * statics across tests: the double-tap guard and the cookies.
     */
    fun stop() {
        (app as com.obsalor.nurse.app.NurseApp).listener.close()
        com.obsalor.nurse.app.g_checking = false
        com.obsalor.nurse.app.cm.clear()
    }

    fun network(on: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    fun all(v: View, out: MutableList<View> = ArrayList()): MutableList<View> {
        if (!v.isShown) return out
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) all(v.getChildAt(i), out)
        return out
    }

    /** The last shown view with this id: the topmost window and fragment. */
    fun view(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return windows().flatMap { all(it) }.lastOrNull { it.id == id }
    }

    fun byText(text: String): View? =
        windows().flatMap { all(it) }.lastOrNull { it is TextView && it.text.toString() == text }

    fun click(v: View) {
        var p: View = v
        while (!p.isClickable && p.parent is View) p = p.parent as View
        (if (p.isClickable) p else v).performClick()
    }

    /** Every shown text of every window, in order. */
    fun texts(): List<String> =
        windows().flatMap { all(it) }.filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
}
