/*
 * Feeds NetReceiver one connectivity state after another and reads three results each time: the
 * app's netState, whether the "net_close" banner shows, and how many reconnects MainActivity asked
 * for. Each step sets the shadow ConnectivityManager's active network, broadcasts
 * CONNECTIVITY_ACTION, and runs 100 ms of the main looper before reading.
 */
package com.obsalor.nurse.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.obsalor.nurse.Host
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** NetReceiver: each connectivity state sets NurseApp.netState, the banner and the reconnect. */
@RunWith(RobolectricTestRunner::class)
class NetReceiverTest {
    private val host = Host()
    private val app = host.app as NurseApp

    @After
    fun tearDown() = host.stop()

    @Test
    fun eachStateSetsNetStateBannerAndReconnect() {
        val main = host.start() as MainActivity
        var reconnects = 0
        // Swaps the activity's reconnect action for a counter, so reconnects can be counted.
        main.reconnect = { reconnects++ }
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun net(type: Int?, connected: Boolean = true): List<Any> {
            // A null type leaves no active network at all, which is different from a network of a
            // known type that is disconnected.
            cm.setActiveNetworkInfo(type?.let {
                ShadowNetworkInfo.newInstance(
                    if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                    it, 0, true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
            })
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return listOf(app.netState.get(), host.view("net_close") != null, reconnects)
        }
        // No network gives -1 and the banner; a connected mobile network hides it, stores
        // TYPE_MOBILE and reconnects once.
        assertEquals(listOf(-1, true, 0), net(null))
        assertEquals(listOf(ConnectivityManager.TYPE_MOBILE, false, 1), net(ConnectivityManager.TYPE_MOBILE))
        // A disconnected Wi-Fi counts as no network, so it gives -1 and the banner, and the count
        // stays at 1.
        assertEquals(listOf(-1, true, 1), net(ConnectivityManager.TYPE_WIFI, connected = false))
        assertEquals(listOf(ConnectivityManager.TYPE_WIFI, false, 2), net(ConnectivityManager.TYPE_WIFI))
        // another connected type hides the banner but keeps the state and does not reconnect
        assertEquals(listOf(ConnectivityManager.TYPE_WIFI, false, 2), net(ConnectivityManager.TYPE_ETHERNET))
    }
}
