package com.obsalor.nurse.monitor

import android.widget.Toast
import com.obsalor.nurse.app.g_context

/**
 * Runs on the UI thread after the org-tree request of its OrgsCallback failed: tells the user.
 */
class OrgsFailureRunnable(private val callback: OrgsCallback) : Runnable {
    override fun run() {
        Toast.makeText(g_context, "获取社区列表失败", Toast.LENGTH_SHORT).show()
    }
}
