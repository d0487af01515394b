/*
 * Shows an upload button that opens Album for a single video, with predicates on file size and
 * type. The first selected video is uploaded through UploadImgUtil, and at most one resulting path
 * is reported to FileVideoViewCallBack. The picker and the upload scope both come from
 * attachFragment, which is read when the button is clicked, and the callback is optional.
 */
package com.example.qiwan.sdk.chanel.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.uitl.inflate
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.Album
import com.example.qiwan.sdk.chanel.common_util.UploadImgUtil

class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {

    var attachFragment: JPlayBaseFragment? = null

    private var mCallBack: FileVideoViewCallBack? = null

    init {
        inflate(this, R.layout.chanel_file_video_view, true)
        findViewById<View>(R.id.sw_up_load_video_v1)?.apply {
            setOnClickListener {
                // Rapid repeat taps are ignored, so the picker is not opened twice.
                if (DebouncingUtils.isValid(it)) {
                    selectVide()
                }
            }
        }
    }

    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }


    private fun selectVide() {
        Album.getInstance().singleVideo()
            .filterVisibility(false)
            .videoMaxSizeFilter {
                Log.d(TAG, "upLoadVideo: mSize $it")
                Log.d(TAG, "upLoadVideo: mSize ${it >= 1024 * 1024 * 100}")
                // The predicate is true for 104,857,600 bytes (1024 * 1024 * 100) or more, so a 50
                // MB file gives false and a 120 MB file gives true.
                it >= 1024 * 1024 * 100 // 100 MB
            }
            .videoTypeFilter {
                Log.d(TAG, "upLoadVideo: mVideoType $it")
                "ex$it"
                    .endsWith("mp4", true).not()
            }

            .onSuccess { videoList ->
                if (videoList.isNotEmpty()) {
                    // Only the first selected video is used, and a null path is sent on as an
                    // empty string.
                    sendVideoMsg(videoList[0].path ?: "")
                }
            }.execute(attachFragment)
    }

    private fun sendVideoMsg(path: String) {
        mCallBack?.onShowLoading()
        // Unlike the image upload, this call passes no Context, only the path list and the
        // fragment's lifecycleScope.
        UploadImgUtil.instance.onUpLoadVideo( listOf(path), attachFragment?.lifecycleScope) {fileLs->
            mCallBack?.onResult(fileLs.take(1))
        }

    }

    companion object {
        private const val TAG = "FileVideoView"
    }

}
