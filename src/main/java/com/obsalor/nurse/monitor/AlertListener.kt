/*
 * Callback interface whose implementer receives the Elderly passed to onAlertClicked.
 */
package com.obsalor.nurse.monitor

interface AlertListener {
    fun onAlertClicked(elderly: Elderly)
}
