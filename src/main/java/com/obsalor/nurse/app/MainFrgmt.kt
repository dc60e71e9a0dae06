/*
 * Main screen that ties a two-page ViewPager, monitor page then settings page, to a bottom
 * navigation bar in both directions: choosing a menu item moves the pager, and paging checks the
 * matching menu item. init builds the pager and listeners on each view creation. onActivityCreated
 * then runs the update check and reconciles the push setting with the system notification state.
 * The monitor page reports alerts through its callback, and this fragment turns them into adding
 * or removing a badge on the monitor tab, always via runOnUiThread.
 */
package com.obsalor.nurse.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obsalor.nurse.R
import com.obsalor.nurse.monitor.MonitorFrgmt
import com.obsalor.nurse.setting.SettingFrgmt

// 主页面(包含底部菜单栏以及两个子页面：监测页和设置页)
class MainFrgmt : Fragment(), ViewPager.OnPageChangeListener,
    BottomNavigationView.OnNavigationItemSelectedListener, MonitorFrgmt.MonitorCallback {
    lateinit var monitor   : MonitorFrgmt
    lateinit var setting   : SettingFrgmt
    lateinit var pager     : ViewPager
    lateinit var adapter   : VpAdapter
    lateinit var navigation: BottomNavigationView

    // ViewPager 适配器
    class VpAdapter(fm : FragmentManager, behavior : Int) : FragmentPagerAdapter(fm, behavior) {
        /**
         * Positions double as menu indexes: page 0 is the monitor tab and page 1 the settings tab,
         * so addPage order must match the menu order.
         */
        var pages = ArrayList<Fragment>()

        fun addPage(page : Fragment) {
            pages.add(page)
        }

        override fun getItem(position: Int): Fragment {
            return pages[position]
        }

        override fun getCount(): Int {
            return pages.size
        }
    }

    /**
     * Runs on every onCreateView, so a new adapter is built each time the view is recreated; a
     * monitor page the system restored is reused, since the pager shows that one.
     */
    fun init(v : View) {
        monitor  = childFragmentManager.fragments.filterIsInstance<MonitorFrgmt>().firstOrNull() ?: MonitorFrgmt()
        // Set on every init so that a restored monitor page reports to this fragment instance and
        // not to an old one.
        monitor.callback = this
        setting  = SettingFrgmt()

        pager = v.findViewById(R.id.main_pager)
        navigation = v.findViewById(R.id.MainNavigation)

        // With this behavior only the shown page is resumed; the other page is held at STARTED.
        adapter = VpAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter.addPage(monitor)
        adapter.addPage(setting)
        pager.adapter = adapter
        pager.addOnPageChangeListener(this)
        navigation.setOnNavigationItemSelectedListener(this)

        val notifyBinding = v.findViewById<ConstraintLayout>(R.id.notifyBinding)
        initNotifyBinding(notifyBinding)
    }

    // 检查新版本
    fun checkNewVersion() {
        //第一步：检查版本更新
        val app = activity?.application as NurseApp
        val mainAct = (activity as MainActivity)
        // The callback's second argument is the download link, opened with an ACTION_VIEW intent;
        // the other two arguments are ignored. runOnUiThread keeps building and showing the dialog
        // on the main thread.
        app.update.start { _: String, url: String, _: Int ->
            mainAct.runOnUiThread {
                val alert = MaterialAlertDialogBuilder(mainAct)
                    .setMessage("有新的版本，是否下载并安装？")
                    .setPositiveButton("下载安装") { _, _ ->
                        mainAct.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                alert.show()
            }
        }
    }

    fun initNotifyBinding(v: View) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.main, container, false)
        init(v)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkNewVersion()

        // 第二步：检查通知权限
        val mainAct = (this.activity as MainActivity)
        val app = mainAct.application as NurseApp
        // Push stays on only if it was on and the system allows notifications; e.g. a true setting
        // with notifications blocked becomes false and is stored back.
        app.settingMgr.setting.stPush = mainAct.checkNotify() && app.settingMgr.setting.stPush
        // Warns only while stWorking is set, since push was just forced off if notifications are
        // blocked.
        if (!app.settingMgr.setting.stPush && app.settingMgr.setting.stWorking) {
            Toast.makeText(context, "消息通知未打开，您无法收到通知！", Toast.LENGTH_LONG).show()
        }
    }

    // 修改底部栏（导航菜单）选项
    override fun onPageSelected(position: Int) {
        Log.e("MonitorCallback", "onPageSelected position = $position")
        navigation.menu.getItem(position).isChecked = true
        if (position == 0) {
            // Opening the monitor page counts as seeing its alerts, so the badge is cleared.
            navigation.removeBadge(R.id.nav_monitor)
        }
    }

    fun showBadge() {
        // getOrCreateBadge adds a badge only if none exists and sets no number on it, so repeated
        // alerts leave one plain badge.
        this.activity?.runOnUiThread { navigation.getOrCreateBadge(R.id.nav_monitor) }
    }

    // 底部菜单项被选中时切换页面
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val selected = item.itemId
        Log.e("MonitorCallback", "onNavigationItemSelected selected = $selected ${item.title}")
        when (selected) {
            R.id.nav_monitor -> {
                pager.currentItem = 0
            }
            R.id.nav_setting -> {
                // 底部菜单条项被选中, 显示设置页
                pager.currentItem = 1
            }
        }
        // Returning true lets the tapped item be shown as selected.
        return true
    }

    /**
     * Required by OnPageChangeListener; scroll state and progress are not used.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // 监测页面来至 MonitorFrgmt(就是第一个页面的) 回调
    override fun onClearWarning() {
        // runOnUiThread keeps the badge change on the main thread whichever thread calls; with no
        // activity attached, nothing happens.
        this.activity?.runOnUiThread { navigation.removeBadge(R.id.nav_monitor) }
    }

    // 监测页面来至 MonitorFrgmt(就是第一个页面的) 回调
    override fun onVoiceSos() {
        this.activity?.runOnUiThread { navigation.getOrCreateBadge(R.id.nav_monitor) }
    }

    // 监测页面来至 MonitorFrgmt(就是第一个页面的) 回调
    override fun onSos() {
        this.activity?.runOnUiThread { navigation.getOrCreateBadge(R.id.nav_monitor) }
    }

    // 监测页面来至 MonitorFrgmt(就是第一个页面的) 回调
    override fun onCall() {
        this.activity?.runOnUiThread { navigation.getOrCreateBadge(R.id.nav_monitor) }
    }

    // 监测页面来至 MonitorFrgmt(就是第一个页面的) 回调
    override fun onOutingBed() {
        this.activity?.runOnUiThread { navigation.getOrCreateBadge(R.id.nav_monitor) }
    }
}
