/*
 * A bottom popup that shows one image from imgUrl and closes from a single close control. imgUrl
 * is read only once, in onCreate, so it must be set before the popup is shown. Later changes do
 * not reload the image. When the popup is dismissed, a host that is an AppCompatActivity gets
 * hideSysUI.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.example.qi.wan.game.qiwan_base.uitl.hideSysUI
import com.example.qi.wan.game.qiwan_base.uitl.netUrl
import com.example.qiwan.sdk.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * @Description: 图片预览弹窗
 */
class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * Assign before showing; the empty default is passed to netUrl as it stands.
     */
    var imgUrl: String = ""

    override fun getImplLayoutId(): Int {
        return R.layout.main_img_preview_pop
    }

    override fun onCreate() {
        super.onCreate()
        val ids: IntArray = intArrayOf(
            R.id.mClose
        )
        // Every id in the array shares the onClick handler below.
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> dismiss()
            else -> {}
        }

    }

    override fun onDismiss() {
        super.onDismiss()

        // Hosts that are not an AppCompatActivity are skipped and get no hideSysUI call.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).hideSysUI()
        }
    }


}
