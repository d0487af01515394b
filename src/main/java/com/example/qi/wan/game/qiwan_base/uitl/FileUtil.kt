package com.example.qi.wan.game.qiwan_base.uitl

import android.webkit.MimeTypeMap
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import java.io.File
import java.io.InputStream

object FileUtil {
    /** Writes [input] to [name] in [dir]; a relative dir lies under the app's files dir. */
    @JvmStatic
    fun writeToDisk(input: InputStream, dir: String, name: String): File {
        val d = File(dir).takeIf { it.isAbsolute } ?: File(SevenWAppGlobals.getContext().filesDir, dir)
        d.mkdirs()
        val file = File(d, name)
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return file
    }

    /** The text after the last "." of the file name, lower case; "" when there is none. */
    @JvmStatic
    fun getExtension(path: String): String =
        File(path).name.substringAfterLast('.', "").lowercase()

    @JvmStatic
    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.path)) ?: "*/*"
}
