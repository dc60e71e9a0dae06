/*
 * Shows the device warning found by the "deviceId" argument in the application's device model, and
 * closes through its close button.
 */
package com.obsalor.nurse.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.databinding.DetailBinding

class DetailFrgmt: Fragment(){

    fun initBinding(v: View) {
        binding = DataBindingUtil.bind(v)
        binding?.close?.setOnClickListener(this::onCloseClicked)
        // With no "deviceId" argument, no device is set on the binding.
        arguments?.getString("deviceId")?.apply{
            val device = (activity?.application as NurseApp).deviceModel.findWarning(this)
            binding?.setDevice(device)
        }
    }

    fun onCloseClicked(v: View) {
        // Pops the top back-stack entry, which leaves this fragment only if it was added to the
        // back stack.
        activity?.supportFragmentManager?.popBackStack()
    }

    var binding: DetailBinding? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(com.obsalor.nurse.R.layout.detail, container, false)
        initBinding(v)
        return v
    }
}
