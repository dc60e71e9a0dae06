/*
 * Single-method callback taking a description string and a reinstall flag.
 */
package com.obsalor.nurse.app

interface UpdateListener {
    fun onNewApkDownload(desc: String, reinstall: Boolean)
}
