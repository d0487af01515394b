/*
 * Compresses local images and uploads them one at a time, then hands back the server file paths
 * through a callback on the main thread. onUploadImg runs withCompress, which uses Luban to write
 * compressed copies into a cache folder, and then passes those paths to uploadingImg.
 * onUpLoadVideo skips compression and calls uploadingImg directly. Each asynchronous callback API
 * is wrapped in suspendCoroutine, so every file is awaited before the next one starts. The class
 * is used as a single lazily created instance, and both of its coroutine launches share one
 * exception handler.
 */
package com.example.qiwan.sdk.chanel.common_util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.R
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 图片上传工具类
 */
class UploadImgUtil private constructor() {

    /**
     *  上传过程
     *  获取本地图片的路径集合  mLocalFileLs
     *  1 将本地图片的路径集合压缩
     *  2 上传第一步的图片，并获取路径
     *  3 对网络路径进行集合上传。 集合的数量与本地图片做对比
     */

    fun onUploadImg(
        mContext: Context,
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        /**
         *  1 将本地图片的路径集合进行压缩
         *  1.1 将集合转为协程操作
         */
        withCompress(mContext, mScope, mLocalFileLs) {
            // The inner it is the list of compressed paths. It can be shorter than the input when
            // a compression failed part way through.
            uploadingImg(it, mScope) {
                res.invoke(it)
            }
        }

    }

    /**
     * 文件上传
     */
    fun onUpLoadVideo(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        // Paths go to the upload step unchanged, with no compression pass.
        uploadingImg(mLocalFileLs, mScope, res)
    }


    /**
     *    对本地图片进行集合上传
     *   @param mLocalFileLs  本地手机图片实际路径/并需要压缩的路径。集合
     */
    private fun uploadingImg(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        // If mScope is null, nothing is launched and res is never called.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val netFileLs = arrayListOf<String>()
            var msg = SevenWAppGlobals.getContext().getString(R.string.chanel_img_up_load_failed)
            // async followed at once by await runs each upload on IO in sequence. netFileLs
            // therefore keeps the input order.
            mLocalFileLs.forEach { fileLs ->
                val data = async(Dispatchers.IO) {
                    inUpLoadImg(fileLs)
                }.await()
                if (data.isSuccess) {
                    netFileLs.add(data.mFilePath)
                } else {
                    // Only the message of the last failed file is kept for the toast.
                    msg = data.msg
                }
            }
            // Success requires every file to have uploaded. For example, with 3 paths of which 2
            // upload, 2 < 3, so the caller gets an empty list and a toast.
            if (netFileLs.size >= mLocalFileLs.size) {
                res.invoke(netFileLs)
            } else {
                res.invoke(emptyList())
                ToastView.toastInfo(SevenWAppGlobals.getContext(), msg)
            }

        }

    }

    /**
     * 单文件处理结果
     */
    private data class FileData(
        val mFilePath: String = "",
        val isSuccess: Boolean = true,
        val msg: String = ""
    )

    /**
     * 单文件上传接口
     */
    private suspend fun inUpLoadImg(
        mFile: String
    ) = suspendCoroutine<FileData> { mCon ->
        RestClient.builder(DataConvert(String::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .file(mFile).url("/imagesUpload").successJsonRaw {
                // A missing or invalid body ends up as an empty string, which makes JSONObject
                // throw. The catch below then resumes with a failure, so the continuation is still
                // resumed exactly once.
                try {
                    onUpLoadImgParse(it ?: "") { lsUrl ->
                        mCon.resume(FileData(lsUrl))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mCon.resume(
                        FileData(
                            "",
                            false,
                            SevenWAppGlobals.getContext().getString(R.string.data_exception)
                        )
                    )
                }
            }.error { code, msg ->
                mCon.resume(
                    FileData(
                        "",
                        false,
                        msg
                    )
                )
            }.failure {
                // A transport failure is reported with the no-network message rather than a server
                // message.
                mCon.resume(
                    FileData(
                        "",
                        false,
                        SevenWAppGlobals.getContext().getString(R.string.str_not_network)
                    )
                )
            }.build().upload()
    }


    /**
     * getJSONObject throws when "info" is missing. That exception reaches the try/catch in
     * inUpLoadImg.
     */
    private fun onUpLoadImgParse(res: String, func: (String) -> Unit) {
        //{"code":"0","data":{"file_id":"81","file_name":"uploads\/medical\/20200521\/b7cf5e59bd5700786efc812519c2207f.png"},"info":{"file_id":"81","file_name":"uploads\/medical\/20200521\/b7cf5e59bd5700786efc812519c2207f.png"},"msg":""}
        JSONObject(res).getJSONObject("info").apply {
            optString("file_id")
            val mFilePath = optString("file_name")
            func(mFilePath)
        }
    }

    private fun withCompress(
        mContext: Context,
        mScope: CoroutineScope?,
        mLocalFileLs: List<String>,
        res: (List<String>) -> Unit
    ) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            //压缩后图片路径集合
            val mTempImgLs = arrayListOf<String>()
            // Files are compressed one after another, because each onCompressV2 call suspends
            // until Luban reports back.
            mLocalFileLs.forEach {
                onCompressV2(mContext, it).apply {
                    if (this.isSuccess) {
                        mTempImgLs.add(this.mFilePath)
                    } else {
                        // The first failed compression stops the loop. The paths already
                        // compressed are still passed on.
                        ToastView.toastInfo(SevenWAppGlobals.getContext(), this.msg)
                        res.invoke(mTempImgLs)
                        // Returning here keeps res from being invoked a second time at the end.
                        return@launch
                    }
                }
            }
            res.invoke(mTempImgLs)
        }
    }

    /**
     * Files are written to the cache folder from getPath. The filter only accepts non-empty paths.
     */
    private suspend fun onCompressV2(mContext: Context, mLocalFile: String) = suspendCoroutine<FileData> { mCon ->
        Luban.with(mContext)
            .load(mLocalFile).ignoreBy(100)
            .setTargetDir(getPath()).setFocusAlpha(false)
            .filter(CompressionPredicate { path -> !TextUtils.isEmpty(path) })
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    mCon.resume(FileData(file.absolutePath))
                }

                override fun onError(e: Throwable) {
                    // The failure result carries the original path, but withCompress only uses its
                    // message.
                    mCon.resume(FileData(File(mLocalFile).absolutePath, false, e.toString()))
                }

                override fun onStart() {
                }
            }).launch()


    }


    /**
     * Creates the LuBanImage folder under the app cache if needed, then returns it with a trailing
     * slash.
     */
    private fun getPath(): String {
        val path: String = SevenWAppGlobals.getContext().cacheDir.absolutePath + "/LuBanImage/"
        FileUtils.createOrExistsDir(File(path))
        return path
    }

    /**
     * Catches any uncaught exception from either launched coroutine, logs it and shows its
     * message. In that case the result callback is not called.
     */
    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        Log.d(TAG, throwable.toString())
        ToastView.toastInfo(SevenWAppGlobals.getContext(), throwable.message)
    }

    companion object {

        private const val TAG = "UploadImgUtil"

        /**
         * The constructor is private, so this synchronized lazy property is the only way to get an
         * instance.
         */
        val instance: UploadImgUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            return@lazy UploadImgUtil()
        }
    }
}
