/*
 * Opens a local file in the app that handles its type by sending its content URI and MIME type in
 * an ACTION_VIEW intent.
 */
package com.example.qiwan.sdk.main.util

import android.content.Intent
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.uitl.FileUtil
import com.example.qiwan.sdk.album.provider.FileProviderHelper
import java.io.File

object FileUtils {

    /**
     * 打开下载文件
     *
     * @param mFile
     */
    fun openFile(mFile:File){
        val uri = FileProviderHelper.getFormFileUri(mFile)
        SevenWAppGlobals.getContext().also {
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed when starting from the application context, and the read grant
            // lets the receiver open the URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, FileUtil.getMIMEType(mFile))
            it.startActivity(intent)
        }
    }
}
