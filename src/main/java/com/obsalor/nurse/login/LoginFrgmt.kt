/*
 * Shows the login form, checks that a user name and password were typed, and passes them to the
 * NurseApp login object, then switches to MainFrgmt when that call's completion block runs.
 * onCreateView inflates the layout and binds it through initBinding, so loginClicked relies on
 * that binding. onViewCreated hands MainActivity a reconnect lambda pointing back into this
 * fragment.
 */
package com.obsalor.nurse.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.obsalor.nurse.R
import com.obsalor.nurse.app.MainActivity
import com.obsalor.nurse.app.MainFrgmt
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.dualClick
import com.obsalor.nurse.databinding.LoginBinding

/*
 * 登录的 fragment
 */
class LoginFrgmt : Fragment() {

    /**
     * Null until initBinding runs from onCreateView; later reads all go through safe calls.
     */
    var binding: LoginBinding? = null

    fun initBinding(view: View) {
        this.binding = DataBindingUtil.bind(view)
        // The listener is attached in code, so every press reaches loginClicked with the button as
        // v, which the snackbars also use as their anchor.
        this.binding?.btnLogin?.setOnClickListener { v -> loginClicked(v) }

        // 取出登录信息给 binding
        val application = activity?.application as NurseApp

        // The shared login object and its stored password are pushed into the layout, so the
        // fields show the values NurseApp already holds.
        this.binding?.login = application.login
        this.binding?.pwdLayout?.pwd = application.login.passwd


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.login, container, false)
        initBinding(view)
        return view
    }

    /**
     * 点击登录按钮
     */
    fun loginClicked(v: View) {
        // 防抖动
        if (dualClick(v)) return

        // 检查用户名和密码是否已输入，未输入就无法登录
        val uname = this.binding?.username?.text.toString().trim()
        // Because the text is trimmed first, input made only of spaces counts as empty and stops
        // here.
        if (uname.length < 1) {
            Snackbar.make(v, "用户名为空！", Snackbar.LENGTH_SHORT).show()
            return
        }

        val pwd = this.binding?.pwdLayout?.password?.text.toString().trim()
        if (pwd.length < 1) {
            Snackbar.make(v, "密码为空！", Snackbar.LENGTH_SHORT).show()
            return
        }

        // 将正在登出的情况排除
        val application = activity?.application as NurseApp
        // A login attempted while the logout flag is set is refused with a message rather than
        // started.
        if (application.login.logout) {
            Snackbar.make(v, "正在退出，请稍后!", Snackbar.LENGTH_SHORT).show()
            return
        }

        // 开始登录操作呢
        application.deviceModel.devices.clear()   // 清理掉所有的列表呢
        // The device list is emptied before this call; the trailing lambda replaces the content of
        // R.id.main with a new MainFrgmt tagged "main".
        application.login.login(uname, pwd, loginCallback(this)) {
            // 切换到主界面
            fragmentManager?.beginTransaction()?.replace(R.id.main, MainFrgmt(), "main")?.commit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 将一个 reconnect 函数返回给 主界面，以便在重新连接时使用
        (activity as MainActivity).reconnect = {reconnect()}
    }

    /**
     * 重新连接上
     */
    fun reconnect() {
        val application = (activity as MainActivity).application as NurseApp
        application.netState.get()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    // 离开
    override fun onPause() {
        super.onPause()
    }

    // 结束
    override fun onDestroy() {
        super.onDestroy()
    }

    // 重新获取焦点
    override fun onResume() {
        super.onResume()
    }
}
