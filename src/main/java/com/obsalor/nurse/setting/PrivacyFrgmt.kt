/*
 * Shows the privacy policy by loading a bundled HTML page into a WebView, with a back icon that
 * closes this screen.
 */
package com.obsalor.nurse.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.obsalor.nurse.R

class PrivacyFrgmt : Fragment {

    constructor() : super() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.privacy, container, false)
        val backIcon = v.findViewById<ImageView>(R.id.privacy_back)
        backIcon.setOnClickListener(View.OnClickListener { v -> onBackClicked(v) })
        val webView = v.findViewById<WebView>(R.id.privacy_web)
        webView.loadUrl("file:///android_asset/privacy.html")
        return v
    }

    fun onBackClicked(v: View) {
        // Pops the back-stack entry that AboutFrgmt.onPrivacyClicked added; when the fragment is
        // detached, fragmentManager is null and nothing happens.
        fragmentManager?.popBackStack()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
