package com.obsalor.nurse.login

import com.google.android.material.snackbar.Snackbar

/**
 * Login.login's failure callback: shows the message on the login screen, on the UI thread.
 */
class loginCallback(private val frgmt: LoginFrgmt) : (String) -> Unit {
    override fun invoke(msg: String) {
        frgmt.activity?.runOnUiThread {
            frgmt.view?.let { Snackbar.make(it, msg, Snackbar.LENGTH_SHORT).show() }
        }
    }
}
