/*
 * On a click that dualClick does not reject, adds an AboutFrgmt tagged "about" into R.id.main of
 * MainActivity and puts it on the back stack, so Back removes it.
 */
package com.obsalor.nurse.monitor

import android.view.View
import com.obsalor.nurse.R
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.dualClick
import com.obsalor.nurse.setting.AboutFrgmt

class InitBindingClickListener(private val activity: MainActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        if (! dualClick(v!!)) {
            activity.supportFragmentManager.beginTransaction().apply {
                addToBackStack("about")
                add(R.id.main, AboutFrgmt(), "about")
                commit()
            }
        }
    }

}
