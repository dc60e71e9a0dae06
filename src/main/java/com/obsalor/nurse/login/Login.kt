/*
 * Keeps the nurse's login session: profile and location fields, some of them exposed to data
 * binding, plus the stored credentials. The constructor calls load, which reads a fixed-order
 * binary record from the app's private files, and save writes the same record back on a background
 * thread. login posts the user name and the MD5 of the password as JSON. On status 0 it copies the
 * returned profile into app.login, updates the listener, settings and warnings, persists the
 * record, then calls succeed; any other outcome calls failed with a message. logout sends a GET
 * and appends a trace of each step to exit.log in external storage.
 */
package com.obsalor.nurse.login

import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.obsalor.nurse.BR
import com.obsalor.nurse.app.NurseApp
import com.obsalor.nurse.app.connectTimeout
import com.obsalor.nurse.app.cookieJar
import com.obsalor.nurse.app.ex_context
import com.obsalor.nurse.app.httpHost
import com.obsalor.nurse.app.readTimeout
import com.obsalor.nurse.app.writeTimeout
import com.obsalor.nurse.util.Encrypt
import com.obsalor.nurse.util.LogUtil
import java.io.FileWriter
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

// 登录相关信息
class Login(var app: NurseApp) : BaseObservable() {

    /**
     * Becomes true after a successful login, but load keeps it only when both uname and passwd
     * were read back as non-empty.
     */
    var auto = false // 是否自动登录
    var name = "护理师"
    var id = -1
    var watchArea = -1
    var role = -1
    var area = ""
    var area_id = -1

    /**
     * The four bindable fields below call notifyPropertyChanged in their setters, so bound views
     * refresh whenever login assigns them.
     */
    @get:Bindable
    var floor = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.floor)
        }

    var floor_id = 0

    @get:Bindable
    var building = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.building)
        }

    var building_id = -1

    @get:Bindable
    var community = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.community)
        }

    var community_id = -1

    @get:Bindable
    var org = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.org)
        }

    var org_id = -1


    /**
     * Persisted by save and reused by the two-argument login for automatic re-login.
     */
    var uname = ""
    var passwd = ""     // 密码
    /**
     * Replaced by the value of the first Set-Cookie header of a login response, then handed to
     * app.listener.
     */
    var cookie = "test_admin"

    @get:Bindable
    var logout : Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.logout)
        }


    init {
        // Runs on construction, so the saved session is in memory before any login call.
        load()
    }

    override fun toString(): String {
        return "name = $name," +
                "role = $role," +
                "watchArea = $watchArea," +
                "area = $area," +
                "id = $id"
    }

    // 加载本地数据到内存
    fun load() {
        val path = app.applicationContext.filesDir.absolutePath + "/login"
        try {
            // Mode "rw" creates the file when it is missing, so on first run readBoolean hits end
            // of file and the catch below turns auto off. The read order must match the write
            // order in save exactly.
            RandomAccessFile(path, "rw").use { f ->
                auto = f.readBoolean()
                name = f.readUTF()
                watchArea = f.readInt()
                role = f.readInt()
                area = f.readUTF()
                id = f.readInt()
                uname = f.readUTF()
                passwd = f.readUTF()
            }
            // Example: a stored auto of true with an empty passwd gives false, so no automatic
            // login is tried.
            auto = auto && uname.isNotEmpty() && passwd.isNotEmpty()
            app.listener.watchArea = watchArea
        } catch (e: Exception) {
            // Fields read before the failure keep their new values; the rest keep their defaults.
            auto = false
        }
    }

    // 将内存中的登录信息保存到本地
    fun save() {
        // File I/O runs off the caller's thread. Only the eight fields written here survive a
        // restart; the org, community, building, floor and area ids are not stored.
        thread {
            val path = app.applicationContext.filesDir.absolutePath + "/login"
            try {
                val f = RandomAccessFile(path, "rw")
                f.writeBoolean(auto)
                f.writeUTF(name)
                f.writeInt(watchArea)
                f.writeInt(role)
                f.writeUTF(area)
                f.writeInt(id)
                f.writeUTF(uname)
                f.writeUTF(passwd)
                f.close()
            } catch (e: Exception) {

            }
        }
    }


    // 登录
    fun login(failed: (String) -> Unit, succeed: () -> Unit) {
        // Repeats the login with the credentials kept from the last login or from load.
        login(uname, passwd, failed, succeed)
    }

    // 登录
    fun login(uname: String, pwd: String, failed: (String) -> Unit, succeed: () -> Unit) {
        // The credentials are stored before the request is sent, so they change even when the
        // login fails.
        this.uname = uname
        this.passwd = pwd
        val url = "$httpHost/api/login/"
        val postBody = JSONObject().apply {
            put("userName", uname)
            // Only the MD5 digest of the password is sent; the plain password stays in passwd for
            // save.
            put("password", Encrypt.md5(pwd))
        }
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = RequestBody.create(mediaType, postBody.toString())
        val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build()
        val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so failed
        // and succeed are not called on the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("Login", "error = ${e.message}")
                failed("请求失败")
            }

            override fun onResponse(call: Call, response: Response) {
                val responseBodyStr = response.body?.string()
                // Parses the response's Set-Cookie headers against the request URL; when there are
                // several, only the first value is kept.
                val list = Cookie.parseAll(request.url, response.headers)
                for (cookie in list) {
                    Log.e("Cookies ", "cookie : name = ${cookie.name}")
                }

                if (list.isNotEmpty()) cookie = list[0].value
                Log.e("Login", "login response = $responseBodyStr")
                try {
                    val responseJsonObj: JSONObject = JSONObject(responseBodyStr)
                    // Compares the parsed value with the Int 0, so a numeric 0 succeeds, while a
                    // string "0" or any other value takes the else branch.
                    if (responseJsonObj["status"] == 0) {
                        // Each getString or getInt below throws if its key is missing, which jumps
                        // to the catch block and reports "登录异常".
                        val data: JSONObject = responseJsonObj["data"] as JSONObject
                        app.login.name = data.getString("name")
                        app.login.role = data.getInt("role")
                        app.login.id = data.getInt("id")
                        app.login.org = data.getString("org")
                        app.login.community =data.getString("community")
                        app.login.building = data.getString("building")
                        app.login.floor = data.getString("floor")
                        app.login.area = data.getString("area")

                        app.login.org_id = data.getInt("org_id")
                        app.login.community_id = data.getInt("community_id")
                        app.login.building_id = data.getInt("building_id")
                        app.login.floor_id = data.getInt("floor_id")
                        app.login.area_id = data.getInt("area_id")
                        app.login.watchArea = data.getInt("watchArea")

                        LogUtil.e("Login", "login ->>> ${app.login}")

                        // These side effects happen only after every profile field has parsed
                        // without error.
                        app.deviceModel.clearWarning()
                        app.login.auto = true
                        app.settingMgr.setting.stName = app.login.uname
                        // The setting is keyed by the user name set just above, so it must be
                        // assigned before loadSetting.
                        app.settingMgr.loadSetting()
                        app.listener.watchArea = app.login.watchArea
                        app.listener.cookie = cookie
                        app.login.save()
                        succeed()
                    } else {
                        // If message is missing or is not a string, the exception goes to the
                        // catch block below.
                        val msg = responseJsonObj["message"] as String
                        failed(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Login", "exception = ${e.message}")
                    failed("登录异常")
                }
            }
        })
    }


    /**
     * Opens exit.log in append mode before the request is sent. The writer is closed either in
     * onFailure or in the finally block of onResponse, because each call takes exactly one of
     * those paths.
     */
    fun logout(failed: (String) -> Unit, succeed: () -> Unit){
        val path = "${ex_context.getExternalFilesDir("logs")}/exit.log"
        val fw = FileWriter(path, true)
        val format = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss:SSS")
        val url = "$httpHost/api/logout/"
        val client = OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build()
        val request = Request.Builder()
                .url(url)
                .get()
                .build()

        // This is the id of the calling thread; the callbacks reuse it in their lines, so every
        // line of one logout carries the same id.
        val threadId = Thread.currentThread().id

        fw.write("thread = $threadId ${format.format(Date())} logout : http cookie = $cookieJar\n")
        fw.write("thread = $threadId ${format.format(Date())} logout : http connectTimeout = $connectTimeout\n")
        fw.write("thread = $threadId ${format.format(Date())} logout : http readTimeout = $readTimeout\n")
        fw.write("thread = $threadId ${format.format(Date())} logout : http writeTimeout = $writeTimeout\n")

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.e("logout", "error = ${e.message}")
                failed("请求失败")
                fw.write("thread = $threadId ${format.format(Date())} logout : http request onFailure,error = ${e.message}\n")
                fw.close()
            }

            override fun onResponse(call: Call, response: Response) {
                val responseBodyStr = response.body?.string()
                LogUtil.e("logout", "http  response = $responseBodyStr")

                fw.write("thread $threadId ${format.format(Date())} logout : http request onResponse,scucceed = $responseBodyStr\n")

                try {
                    val json = JSONObject(responseBodyStr)
                    // opt returns null for a missing key, so a response without status goes to the
                    // else branch.
                    if(json.opt("status") == 0){
                        succeed()
                        fw.write("thread $threadId ${format.format(Date())} logout : http exit scucceed \n")
                    }else{
                        val msg = json["message"] as String
                        failed(msg)
                        fw.write("thread $threadId ${format.format(Date())} logout : http exit failed \n")
                    }
                } catch (e: Exception) {
                    LogUtil.e("logout", "exception = ${e.message}")
                    failed("退出异常")
                    fw.write("thread $threadId ${format.format(Date())} logout : http exit failed, ${e.message} \n")
                } finally {
                    // Blank lines separate one logout's trace from the next in the appended file.
                    fw.write("\n\n\n\n")
                    fw.close()
                }
            }
        })


    }
}
