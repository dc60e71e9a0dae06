/*
 * Shows the Help screen from the help layout. It has a back icon that pops the activity's fragment
 * back stack, and it looks up a VideoView for playback.
 */
package com.obsalor.nurse.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.obsalor.nurse.R

class HelpFrgmt:Fragment{

    /**
     * Assigned in init during onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var videoView: VideoView

    lateinit var mc:MediaController

    constructor():super(){

    }


    fun onBackClicked(v:View){
        activity?.supportFragmentManager?.popBackStack()
    }

    open fun init(v:View){
        // The help layout's back icon uses the about_back id, the same id AboutFrgmt looks up.
        val backIcon = v.findViewById<ImageView>(R.id.about_back)
        backIcon.setOnClickListener(View.OnClickListener { v-> onBackClicked(v) })
        videoView = v.findViewById<VideoView>(R.id.video)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.help,container,false)
        init(v)
        return v
    }

    open fun initVideoView() {
    }
}
