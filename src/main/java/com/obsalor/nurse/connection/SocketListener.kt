/*
 * Listener calls these on socket failure, before a reconnect, and on heartbeats.
 */
package com.obsalor.nurse.connection

interface SocketListener {
    fun onSocketFailed()
    fun onSocketReconnect()
    fun onHearBeat()
}
