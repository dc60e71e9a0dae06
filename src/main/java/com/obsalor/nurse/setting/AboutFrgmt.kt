/*
 * Shows the About screen: it inflates the about layout, binds it through AboutBindingImpl and
 * fills in the app's version name. The back icon pops the activity's fragment back stack. The
 * privacy link stacks a PrivacyFrgmt on top through onPrivacyClicked.
 */
package com.obsalor.nurse.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.AboutBindingImpl

class AboutFrgmt : Fragment{

    var binding: AboutBindingImpl? = null

    constructor() : super() {
    }


    fun onPrivacyClicked(v: View) {

        // Uses add, not replace, into the R.id.main container and records the transaction on the
        // back stack, so popping it removes the privacy page and shows this screen again;
        // requireFragmentManager throws if the fragment is not attached.
        val priFrmgt = (requireFragmentManager().beginTransaction()
            .addToBackStack("PrivacyFrmgt")
            .add(
                R.id.main,
                PrivacyFrgmt(), "PrivacyTag"
            ))
        priFrmgt.commit()

    }

    open fun initBinding(v: View){
        binding = DataBindingUtil.bind<AboutBindingImpl>(v)
        val backIcon = v.findViewById<ImageView>(R.id.about_back)
        backIcon.setOnClickListener(View.OnClickListener { activity?.supportFragmentManager?.popBackStack() })
        val privacyText = v.findViewById<TextView>(R.id.privacy)
        privacyText.setOnClickListener(View.OnClickListener { v ->
            onPrivacyClicked(
                v
            )
        })

        var ver = "1.0"

        try {
            // Falls back to "1.0" when the context is null or versionName is null. Any exception
            // from the lookup is swallowed, and the same default stays.
            ver = (context?.packageManager?.getPackageInfo(context?.packageName, 0))?.versionName ?: "1.0"

        }catch (e:Exception){
        }

        binding?.setVersion(ver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.about,container,false)
        initBinding(v);
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

}
