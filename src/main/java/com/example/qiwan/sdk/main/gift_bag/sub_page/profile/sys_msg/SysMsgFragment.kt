/*
 * Shows a paged list of system messages. onNetRequest posts the current pageIndex to
 * /systemMessageList and passes the returned list to the base class's loadListDate. The base class
 * then renders each row through convertItem with getItemLayout. A server error shows the server's
 * message in mLoading, and a failed request shows the no-network text. The fixed header's toolbar
 * text calls pop() when tapped.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK

class SysMsgFragment : SimpleListFragment<SysMsgBean>() {

    companion object {
        /**
         * The arguments Bundle is empty; no values are read back from it here.
         */
        fun newInstance(): SysMsgFragment {
            val args = Bundle()
            val fragment = SysMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        addFixedHeader(R.layout.main_sys_msg_fragment_header)
        addBagLayout(R.layout.main_bg_layout)

        // headerFixed is only present after addFixedHeader above, so this lookup must follow it.
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener { view ->
            pop()
        }
    }

    override fun convertItem(holder: JssBaseViewHolder?, item: SysMsgBean) {
        // If holder is null the whole chain is skipped and nothing in the row is filled.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
                ?.setText(R.id.mTitle, item.title)
                ?.setText(R.id.mDate, item.date)
                ?.setText(R.id.mDes, item.content)
    }

    override fun onNetRequest() {
        RestClient.builder(DataConvert<SysMsgBeanFrame>(SysMsgBeanFrame::class.java))
                .url("/systemMessageList")
                .params("page", pageIndex)
                .success(object : ISuccess<SysMsgBeanFrame> {
                    override fun onSuccess(response: SysMsgBeanFrame?) {
                        mLoading?.showContent()
                        // A null response or missing list is treated as an empty page, not as an
                        // error.
                        loadListDate(response?.list ?: emptyList())
                    }
                })
                .error(object : IError {
                    // The server answered with an error, so its message is shown in place of the
                    // content.
                    override fun onError(code: Int, msg: String) {
                        Log.d("onError", "onError: $msg")
                        mLoading?.mErrorText = msg
                        mLoading?.showError()
                    }
                })
                .failure(object : IFailure {
                    // No usable response arrived, so a fixed no-network string is shown.
                    override fun onFailure() {
                        mLoading?.mErrorText = SevenGioChiSDK.getContext().getString(R.string.str_not_network)
                        mLoading?.showError()
                    }
                })
                .build()
                .post()
    }

    override fun getItemLayout(): Int {
        return R.layout.main_sys_msg_fragment_item
    }

    override fun getListEmptyView_2(): Int = R.layout.main_sys_msg_fragment_empty_view

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.setText(SevenGioChiSDK.getContext().getText(R.string.sw_no_msg))
    }

    /**
     * The message argument is ignored, and the tip always shows the no-network string.
     */
    override fun preFailedView(message: String?) {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.setText(SevenGioChiSDK.getContext().getText(R.string.str_not_network))
    }

}
