/*
 * Shows an upload button that lets the user pick a single image through Album. The chosen image is
 * uploaded with UploadImgUtil, and at most the first resulting path is passed to
 * FileImageViewCallback. Both the picker and the upload take their host from attachFragment, which
 * is read when the button is clicked. The callback is optional.
 */
package com.example.qiwan.sdk.chanel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.uitl.inflate
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.Album
import com.example.qiwan.sdk.chanel.common_util.UploadImgUtil

class FileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {

    var attachFragment: JPlayBaseFragment? = null

    private var mCallBack: FileImageViewCallback? = null

    init {
        inflate(this, R.layout.chanel_file_image_view, true)
        findViewById<View>(R.id.sw_up_load_img_v1)?.apply {
            setOnClickListener {
                // Rapid repeat taps are ignored, so a double tap does not open the picker twice.
                if (DebouncingUtils.isValid(it)) {
                    selectImg()
                }
            }
        }
    }

    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }

    private fun selectImg() {
        Album.getInstance().singleImage(false).onSuccess {  ls ->
            //选择完成
            if (ls.isNotEmpty()) {
                // Only the first picked image is used, and a null path is sent on as an empty
                // string.
                sendImgMsg(ls[0].path ?: "")
            }
        }.execute(attachFragment)
    }

    private fun sendImgMsg(path: String) {
        mCallBack?.onShowLoading()
        // onShowLoading fires before the upload; a failed upload gives onResult an empty list.
        UploadImgUtil.instance.onUploadImg(context, listOf(path), attachFragment?.lifecycleScope) { fileLs ->
            mCallBack?.onResult(fileLs.take(1))
        }

    }

    companion object {
        private const val TAG = "FileImageView"
    }


}
