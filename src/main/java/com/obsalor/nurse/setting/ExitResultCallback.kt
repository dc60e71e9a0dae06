/*
 * Supplies a message callback whose body ignores the message entirely.
 */
package com.obsalor.nurse.setting

object ExitResultCallback : (String) -> Unit {
    override fun invoke(msg: String) {
    }

}
