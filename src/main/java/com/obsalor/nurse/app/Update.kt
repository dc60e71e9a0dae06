/*
 * Checks a server for a newer build of the app, downloads its APK to the external files directory
 * and records the finished download in an internal file named updt. start asks the server for JSON
 * and, when the server's version code is higher than the installed one, passes the description,
 * download URL and code to the caller. downloadApk streams the APK and writes the updt record only
 * when the size and signatures check out. newVersionFinished reads that record back on a later
 * run. The shared desc must be set before downloadApk writes the record, or writing it throws into
 * that method's catch.
 */
package com.obsalor.nurse.app

import android.content.pm.PackageManager
import android.os.SystemClock
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class Update(var app: NurseApp) {
    lateinit var desc: String
    lateinit var listener: UpdateListener
    var total: Long = 0

    /**
     * Opening updt in "rw" mode creates an empty file if none exists, so on a first run
     * readBoolean throws EOFException and the result is false. A missing APK ends the same way,
     * through the catch.
     */
    fun newVersionFinished(): Boolean {
        val path = app.applicationContext.filesDir.absolutePath
        try {
            // updt holds the finished flag, the apk size and the description
            val finished = RandomAccessFile("$path/updt", "rw").use { accessFile ->
                val finished = accessFile.readBoolean()
                total = accessFile.readLong()
                desc = accessFile.readUTF()
                finished
            }
            // downloadApk writes the apk to the external files dir
            val apk = File("${app.getExternalFilesDir("")?.absolutePath}/update.apk")
            val fis2 = FileInputStream(apk)
            // For a local file, available() gives the bytes left to read, so this compares the
            // APK's length with the size saved when the download finished.
            val haveApk = finished && apk.exists() && fis2.available().toLong() == total
            fis2.close()
            return haveApk
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Uses OkHttp's enqueue, so the response is handled on an OkHttp background thread, and
     * newVersion is called on that thread too.
     */
    fun start(newVersion:(String, String, Int)->Unit) {
        val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build()
        val request = Request.Builder()
                .url("http://${System.getProperty("nurse.update.host", "www.careapp.example")}/api/app_update_description/")
                .get()
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                val json = body?.string()
                Log.e("Update", "Update response = $json")
                try {
                    val obj = JSONObject(json!!)
                    val status = obj.getInt("status")
                    // Only status 0 is acted on; any other status ends with no callback and no
                    // log.
                    if (status == 0) {
                        val pi = app.applicationContext
                                .packageManager
                                .getPackageInfo(app.applicationContext.packageName, 0)
                        val currentCode = pi.versionCode

                        val data = obj.get("data") as JSONObject
                        val version = data.getString("version")
                        // The version must be a plain integer string. For example, "12" against an
                        // installed 11 leads to newVersion, while a non-numeric value throws
                        // NumberFormatException into the catch.
                        val versionCode = version.toInt()
                        if (currentCode < versionCode) {
                            val description = data.getString("description")
                            val address = data.getString("download_address")
                            desc = description
                            // Blocks this callback thread for 10 seconds before newVersion is
                            // called.
                            SystemClock.sleep(10000L)
                            newVersion(desc, address, versionCode)
                        }
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("init", "exception = ${e.message}")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("Update", "error = ${e.message}")
            }
        })
    }

    /**
     * Always writes to update.apk, replacing any earlier file, so newVersionFinished and this
     * method agree on a single path.
     */
    fun downloadApk(url: String, downFinished:()->Unit) {
        val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build()
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    val inStream = BufferedInputStream(response.body?.byteStream())
                    val length = response.body?.contentLength()
                    val buffer = ByteArray(8192)
                    var read: Int
                    var written: Long = 0
                    val filePath = app.getExternalFilesDir("")?.absolutePath
                    val absolutePath = filePath + "/update.apk"
                    val fos2 = FileOutputStream(absolutePath)

                    try {
                        // The loop runs until read returns -1 at end of stream; each chunk is
                        // flushed and counted in written.
                        do {
                            read = inStream.read(buffer)
                            if (read > 0) {
                                Log.e("Update", "downloading ... $read")
                                written += read.toLong()
                                fos2.write(buffer, 0, read)
                                fos2.flush()
                            }
                        } while (read != -1)
                    } finally {
                        fos2.close()
                        inStream.close()
                    }
                    // contentLength is -1 when the server sends no length, so such downloads never
                    // pass. For example, a 5,000,000-byte body with a matching header passes,
                    // provided the signatures also match.
                    if (length != null && written == length && signedLikeInstalledApp(absolutePath)) {
                        // downFinished runs before the record is written, so a failure while
                        // writing updt is not reported to the caller.
                        downFinished()
                        val path = app.applicationContext.filesDir.absolutePath.toString()
                        val accessFile = RandomAccessFile("$path/updt", "rw")
                        val finished = true
                        // These writes must stay in the same order as the reads in
                        // newVersionFinished: boolean, then long, then UTF string.
                        accessFile.writeBoolean(finished)

                        accessFile.writeLong(written)
                        accessFile.writeUTF(desc)
                        accessFile.close()
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e("Update", "error = ${e.message}")
            }
        })
    }

    /**
     * Accepts the downloaded APK only if it has the same package name as the installed app and the
     * same set of signatures. Comparing sets ignores the order of signatures, and an empty list is
     * rejected.
     */
    private fun signedLikeInstalledApp(apkPath: String): Boolean {
        val pm = app.applicationContext.packageManager
        val archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES) ?: return false
        val installed = pm.getPackageInfo(app.applicationContext.packageName, PackageManager.GET_SIGNATURES)
        if (archive.packageName != installed.packageName) return false
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
    }
}
