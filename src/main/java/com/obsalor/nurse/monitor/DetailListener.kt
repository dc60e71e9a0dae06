/*
 * Callback interface whose implementer receives the Elderly passed to onDetailClicked.
 */
package com.obsalor.nurse.monitor

interface DetailListener {
    fun onDetailClicked(elderly: Elderly)
}
