/*
 * Adapts a Kotlin lambda to View.OnClickListener and passes the clicked view on as non-null.
 */
package com.obsalor.nurse.monitor

import android.view.View

class OnClickListenerWrapper(private val function: ((view: View) -> Unit)): View.OnClickListener {
    override fun onClick(view: View?) {
        function(view!!)
    }

}
