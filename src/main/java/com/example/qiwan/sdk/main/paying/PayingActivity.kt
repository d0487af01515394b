/*
 * Shows the payment screen. entry() starts the activity with a PlayingParam extra, and onCreate
 * reads that extra back and passes it to a PayingViewHolder attached to the mPayingContainer
 * panel. Tapping the mPayingZone area finishes the activity, and so does the holder calling
 * removeAllFromParent. onDestroy then calls payingEnd on the SDK's paying object, so every route
 * that ends this screen runs that cleanup.
 */
package com.example.qiwan.sdk.main.paying

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.example.qi.wan.game.qiwan_base.JPlayBaseActivity
import com.example.qi.wan.game.qiwan_base.bean.play_param.PlayingParam
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.paying.view_holder.PayingViewHolder
import kotlin.jvm.JvmStatic

class PayingActivity :JPlayBaseActivity(), ContentViewProxy {
    private var mRootContainer:ViewHolderPanelView?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_pay_activity_frame)
        // The cast has no fallback, so a launch without a PlayingParam under "mParam" throws here.
        // entry() always sets that extra.
        val mParam = intent.getSerializableExtra("mParam") as PlayingParam
        mRootContainer =  findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
            PayingViewHolder(this,it).apply {
                setParam(mParam)
                addToParent(this@PayingActivity)
            }
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener {
           finish()
        }
    }
    override fun onBackPressedSupport() {
        var mFloatWindowContainer= mRootContainer?.lastViewHolderContentView
        // Back does nothing while the last panel content has a non-null mPreView. Only when it is
        // null does the default back handling run.
        if (mFloatWindowContainer?.mPreView!=null){
            return
        }
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }

    companion object{
        @JvmStatic
        fun entry(mActivity: Activity, mParam: PlayingParam){
            val intent = Intent(mActivity,PayingActivity::class.java)
            intent.putExtra("mParam",mParam)
            mActivity.startActivity(intent)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        SevenGioChiSDK.onPaying().payingEnd()
    }
}
