/*
 * Renders a chat row from the item's mChatModel (title, service nickname, time, description,
 * avatar) and opens a ServiceMoreMsgPop when mPopTv is tapped. The init block registers mPopTv so
 * the base provider routes its taps to onChildClick. convert fills the row on each bind and
 * records the bound position on the model. The popup gets the model's questionId and is sized from
 * the view of the fragment the adapter is attached to.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.lxj.xpopup.XPopup

class ServiceMoreMsgProvider : JssBaseItemProvider<OnLineMsgBean, JssBaseViewHolder>() {

    companion object{
        private const val TAG = "ServiceMoreMsgProvider"
    }
    init {
        // Without this registration, taps on mPopTv never reach onChildClick.
        addChildClickViewIds(R.id.mPopTv)
    }

    /**
     * Must equal the type the bean reports so the multi-type adapter picks this provider for those
     * items.
     */
    override val itemViewType: Int
        get() = ServiceMoreMsgBean.onItemType()

    override val layoutId: Int
        get() = R.layout.main_provider_service_more_msg_bean

    override fun convert(helper: JssBaseViewHolder?, item: OnLineMsgBean) {
        val model  = item.mChatModel
        // Records the bound adapter position on the model, or 0 when there is no holder.
        model?.uiPos = helper?.layoutPosition ?: 0
        // An empty (but present) title falls back to the message content
        val title = if (model != null && model.title?.isEmpty() == true) {
            model.content!!.trim()
        } else {
            model?.title
        }
        helper
            ?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, model?.serviceNick)
            ?.setText(R.id.mTime, model?.dateStr)
            ?.setText(R.id.mDes, model?.description)
            ?.setImageNetUrl(R.id.mAvatar, model?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        if (view.id == R.id.mPopTv) {
            Log.d(TAG, "onChildClick: ")

            // isValid drops repeated taps on the same view inside the debounce window, so one tap
            // opens one popup.
            if (DebouncingUtils.isValid(view)) {
                val model  = data.mChatModel
                val pop = ServiceMoreMsgPop(context)

                // The 70% screen-width fallback applies only when there is no adapter or no
                // attached fragment; a 1080px screen gives 756px.
                val width = adapter?.attachFragment?.requireView()?.width ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                val height = adapter?.attachFragment?.requireView()?.height ?: ScreenUtils.getAppScreenHeight()
                // A missing model or questionId gives the popup an empty id instead of null.
                val initId = model?.questionId ?: ""
                pop.questionId = initId

                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height - SizeUtils.dp2px(42f))
                    .asCustom(pop)
                    .show()
            }
        }
    }
}
