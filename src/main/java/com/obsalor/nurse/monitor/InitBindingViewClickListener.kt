/*
 * Opens the about screen the same way, but dualClick is checked against the target view given at
 * construction, not the view that was clicked.
 */
package com.obsalor.nurse.monitor

import android.view.View
import com.obsalor.nurse.R
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.dualClick
import com.obsalor.nurse.setting.AboutFrgmt

class InitBindingViewClickListener(val target: View, val activity: MainActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        if (! dualClick(target)) {
            activity.supportFragmentManager.beginTransaction().apply {
                addToBackStack("about")
                add(R.id.main, AboutFrgmt(), "about")
                commit()
            }
        }
    }
}
