/*
 * Writes a downloaded response body to disk on a background thread, then on the main thread
 * reports the saved path, signals the request's end and, for APK files, opens the system
 * installer. execute needs four arguments in this order: directory, extension, body and file name.
 */
package com.example.qi.wan.game.qiwan_base.net_work.download

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.net_work.callback.IRequest
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.FileUtil
import java.io.File
import okhttp3.ResponseBody

/**
 * 保存文件异步任务
 */
class SaveFileTask(private val REQUEST: IRequest?, success: ISuccess<in String>?) : AsyncTask<Any, Void, File>() {
    private val SUCCESS: ISuccess<String>? = success as ISuccess<String>?

    override fun doInBackground(vararg params: Any): File {
        // Arguments are read by position, so a wrong order or type fails with a ClassCastException
        // in the background.
        val downloadDir = params[0] as String
        val extension = params[1] as String
        val body = params[2] as ResponseBody
        val name = params[3] as String
        val responseBody = body.byteStream()
        val dir = if (downloadDir == "") "down_loads" else downloadDir
        val extName = if (extension == "") "" else extension
        return FileUtil.writeToDisk(responseBody, dir, name)
    }

    /**
     * Success is reported before the request end, and the install attempt comes last.
     */
    override fun onPostExecute(file: File) {
        super.onPostExecute(file)
        if (SUCCESS != null) {
            SUCCESS.onSuccess(file.path)
        }
        if (REQUEST != null) {
            REQUEST.onRequestEnd()
        }
        autoInstallApk(file)
    }

    /**
     * 自动安装下载的apk
     *
     * @param file 下载的文件
     */
    private fun autoInstallApk(file: File) {
        if ("apk" == FileUtil.getExtension(file.path)) {
            val install = Intent()
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            install.action = Intent.ACTION_VIEW
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            // No activity starts when the global context is null.
            SevenWAppGlobals.getContext()?.startActivity(install)
        }
    }
}
