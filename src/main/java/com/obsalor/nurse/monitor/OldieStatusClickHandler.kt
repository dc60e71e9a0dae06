/*
 * A (Device) -> Unit handler that ignores every device passed to it.
 */
package com.obsalor.nurse.monitor

object OldieStatusClickHandler: (Device) -> Unit {
    override fun invoke(warning: Device) {
        // do nothing!
    }
}
