/*
 * Turns connectivity-change broadcasts into UI and app state for one MainActivity. When a network
 * is connected, it hides the network bar, and for a mobile or Wi-Fi network it also stores that
 * type in NurseApp.netState and calls the activity's reconnect hook. When no network is connected,
 * it stores -1 in netState and shows the bar. soundDebug decides whether sound cues play, and
 * other broadcast actions are ignored.
 */
package com.obsalor.nurse.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.obsalor.nurse.R
import com.obsalor.nurse.util.LogUtil
import com.obsalor.nurse.util.SoundPlayer

/**
 * Services and the app come through the given activity, not the context passed to onReceive.
 */
class NetReceiver(var activity: MainActivity):BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action

        LogUtil.e("NetReceiver","listener [net] --- net changed --- ")

        when(action){
            ConnectivityManager.CONNECTIVITY_ACTION->{
                val connectMgr = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetworkInfo is null when there is no default network, which leads to the
                // else branch.
                val net = connectMgr.activeNetworkInfo

                val state = activity.application as NurseApp

                if(net != null && net.isConnected()){
                    val type = net.type

                    //hide NetworkBar
                    activity.showNetworkBar(false)
                    // The cue plays only when soundDebug is true.
                    if(soundDebug){
                            SoundPlayer.playSound(R.raw.network_ok, 0)
                    }

                    // Other connected types, such as ethernet, hide the bar but leave netState
                    // unchanged and do not reconnect.
                    when(type){
                        ConnectivityManager.TYPE_MOBILE->{
                            // reconnect is nullable, so nothing is called when the activity has
                            // not set it.
                            LogUtil.e("NetReceiver","listener [net] --- mobile connected --- ")

                            //update NurseApp net state
                            state.netState.set(ConnectivityManager.TYPE_MOBILE)

                            //try to reconnect
                            activity.reconnect?.invoke()

                        }
                        ConnectivityManager.TYPE_WIFI->{
                            LogUtil.e("NetReceiver","listener [net] --- wifi connected --- ")
                            //update NurseApp net state
                            state.netState.set(ConnectivityManager.TYPE_WIFI)

                            //try to reconnect
                            activity.reconnect?.invoke()
                        }
                    }
                }else{
                    // -1 marks "no network", unlike the -2 that NurseApp starts with before any
                    // broadcast.
                    LogUtil.e("NetReceiver","listener [net] --- no network --- ")

                    //update NurseApp net state
                    state.netState.set(-1)
                    if(soundDebug){
                            SoundPlayer.playSound(R.raw.network_failed, 0)
                    }
                    //show NetworkBar
                    activity.showNetworkBar(true)
                }
            }
        }
    }


}
