/*
 * Runs a recharge screen that loads account types and their money options from "/payMain" and
 * shows them in a six-column grid. The user picks items, changes quantities or types a custom
 * amount, which "/payRate" converts, then attaches images and submits everything to "/payAddNew".
 * The header object owns the selected account type and the list of selected items, and the
 * fragment queries it whenever it needs the current selection. The footer view holder owns the
 * images. handOverBtnRefresh keeps the submit button's selected state in step with both after each
 * change. mChargeBean is filled by onNetRequest before the header's callback reads it.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.qi.wan.game.qiwan_base.SimpleListFragment
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.view_holder.ChargeFragmentFooterViewHolder
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.ChargeBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.ChargeItem
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder.ChargeFragmentHeader
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class ChargeFragment : SimpleListFragment<ChargeItem>(), ContentViewProxy, OnItemChildClickListener {

    /**
     * Submit button from the fixed footer. Its selected state is recomputed by handOverBtnRefresh,
     * and clicks pass through DebouncingUtils before onHandOver runs.
     */
    private var mHandOver: View? = null
    var mListHeader: ChargeFragmentHeader? = null
    private var mFooterViewHolder: ChargeFragmentFooterViewHolder? = null
    /**
     * Assigned only in onFills, after the "/payMain" request. The header reads it through the
     * lambda given to setMEntityIdeal, and the description popup receives the same reference.
     */
    private var mChargeBean: ChargeBean? = null
    /**
     * Makes the description popup appear at most once per fragment instance, even when
     * onNetRequest succeeds again.
     */
    private var isShowDesPop = false

    companion object {
        private const val spanCount = 6
        private const val TAG = "ChargeFragment"

        fun newInstance(): ChargeFragment {

            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false

        // The whole list comes from one "/payMain" response, so paging is switched off.
        setEnableLoadMore(false)
        alwaysRefresh = false
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        // mNavBack is looked up after the fixed header is added. If it is not found, the safe
        // calls skip both the title and the back action.
        addFixedHeader(R.layout.main_charge_fragment_header)

        view.findViewById<TextView>(R.id.mNavBack)
            ?.setText(R.string.gift_floating_charge)

        view.findViewById<TextView>(R.id.mNavBack)
            ?.setOnClickListener {
                pop()
            }

        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false

        // Taps on these views inside a row go to onItemChildClick (this fragment) rather than
        // being treated as a plain row tap.
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text);
        mAdapter?.setOnItemChildClickListener(this)

        val itemAnimator = mRecyclerView?.itemAnimator
        // With a zero change duration, rows redraw in place with no cross-fade after
        // notifyItemChanged or notifyDataSetChanged.
        itemAnimator?.changeDuration = 0

        mListHeader = ChargeFragmentHeader(_mActivity)
        // The lambda is evaluated when the header asks for the bean, so it sees the value onFills
        // sets later rather than the null present at this point.
        mListHeader?.setMEntityIdeal {
            mChargeBean
        }
        headerFixed?.addView(mListHeader)

        // When the header fires this callback, the grid is reloaded with the money list of the
        // account type at the selected index. A negative index leaves the current list in place.
        mListHeader?.setMCallback {
            // 获取当前页面的 list

            val index = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (index >= 0) {
                loadListDate(mChargeBean?.info?.accountTypeList?.get(index)?.moneyList)
            }
            // Scrolls back to the top only when the new list has rows.
            if (mAdapter?.data != null && mAdapter?.data?.isNotEmpty()!!) {
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }

        addFixedFoot(R.layout.main_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onHandOver()
            }
        }
        handOverBtnRefresh()

        // Loading overlay shown during submission. onHandOver makes it visible, and every callback
        // of submitted hides it again.
        addFixedContent(R.layout.main_charge_fragment_footer_submit_loading)
        mContent?.visibility = View.GONE

        addBagLayout(R.layout.main_bg_layout)
    }

    private fun onHandOver() {
        // 获取当前页面的 list
        // 判断是否有被选择的货币支持

        val mChargeFragmentSelectedList = mListHeader?.accountTypeSelectedItem()?.chargeItemSelectedList
        // Only an empty list stops the submission with a toast. A null list, meaning no account
        // type is selected, still goes on to the image upload.
        if (mChargeFragmentSelectedList != null && mChargeFragmentSelectedList.isEmpty()) {
            ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.game_leve))
            return
        }

        // The overlay stays up through the image upload and the following "/payAddNew" request.
        mContent?.visibility = View.VISIBLE
        mFooterViewHolder?.uploadImg {
            // 回调
            submitted(it)
        }
    }

    /**
     * Builds pay_id as "payId:quantity" for each selected item, joined with commas. For example,
     * items with payIds 3 and 7 and quantities 2 and 1 give "3:2,7:1". If the selected type has a
     * custom item, pay_id becomes just that item's payId and money carries its typed amount;
     * otherwise money is sent empty. The uploaded image paths are sent comma-joined as pic.
     */
    private fun submitted(imgLs: List<String>) {
        val mSelectedItem = mListHeader?.accountTypeSelectedItem()
        val mChargeFragmentSelectedList = mSelectedItem?.chargeItemSelectedList
        val payIds = ArrayList<String>()
        if (mChargeFragmentSelectedList != null) {
            for (i in mChargeFragmentSelectedList) {
                payIds.add(i.payId() + ":" + i.goodsNumText())
            }
        }

        val pay_id = if (mSelectedItem?.cusItem() == null) {
            payIds.joinToString(",")
        } else {
            mSelectedItem?.cusItem()?.payId() ?: ""
        }

        RestClient.builder(DataConvert(String::class.java))
            .url("/payAddNew")
            .params("transfer_id", mSelectedItem?.transfer_id ?: "")
            .params("pay_id", pay_id)

            .params("money", mSelectedItem?.cusItem()?.mCusMoney ?: "")
            .params("pic", imgLs.joinToString(","))
            .successJsonRaw(object : ISuccessJsonRaw {
                // The raw JSON is not inspected. Any success clears the footer images, closes the
                // page and shows a toast.
                override fun onSuccess(response: String?) {
                    mContent?.visibility = View.GONE
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.send_success))
                }
            })
            .error(object : IError {
                // On a server error the page stays open with its selection and images, so the user
                // can submit again.
                override fun onError(code: Int, msg: String) {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity,"" + msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity,"" + SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                }
            })

            .build()
            .post()
    }

    /**
     * This footer is added to the adapter, so it scrolls with the grid, unlike the fixed submit
     * footer. It is created here, which means mFooterViewHolder stays null until the list's
     * headers and footers are built.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()

        // Uses requireView as the parent only for layout params (attachToRoot is false), so this
        // must run after the fragment's view exists.
        val footer = LayoutInflater.from(_mActivity).inflate(R.layout.main_charge_fragment_footer, requireView() as ViewGroup, false)
        mAdapter?.addFooterView(footer)

        // 初始化 footer
        val footerContainer = footer.findViewById<ViewHolderPanelView>(R.id.mChargeFootContainer)

        // 添加并显示  那么其中一个就需要 一个回调对外界发起监听
        mFooterViewHolder = ChargeFragmentFooterViewHolder(_mActivity, footerContainer)
        // Whenever the footer holder invokes this callback, the submit button state is recomputed.
        mFooterViewHolder?.mCallback = {
            handOverBtnRefresh()
        }

        mFooterViewHolder?.attachFragment = this
        if (mFooterViewHolder != null) {
            footerContainer.addViewHolder(this, mFooterViewHolder!!)
        }
    }

    /**
     * The button is marked selected only when at least one item is selected and at least one image
     * is attached. For example, 2 items and 0 images give false. Clicks are not blocked by this;
     * onHandOver does its own item check.
     */
    private fun handOverBtnRefresh() {
        val chargeFragmentBitMap = mFooterViewHolder?.imgSize ?: 0
        val selectedItem = mListHeader?.accountTypeSelectedItem()
        val payList = selectedItem?.chargeItemSelectedList

        mHandOver?.isSelected =
            if ((payList?.size ?: 0) > 0 && chargeFragmentBitMap > 0) true else false
    }

    /**
     * On success the bean is prepared, then the header and fixed footer are shown and the
     * description popup opens. On error or network failure the loading view shows the message, and
     * both header and footer are hidden so no selection can be made without data.
     */
    override fun onNetRequest() {
        RestClient.builder(DataConvert(ChargeBean::class.java))
            .url("/payMain")
            .success(object : ISuccess<ChargeBean?> {
                override fun onSuccess(response: ChargeBean?) {
                    onFills(response)
                    mListHeader?.visibility = View.VISIBLE
                    footerFixed?.visibility = View.VISIBLE
                    showDesPop()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mLoading?.setMErrorText("" + msg)
                    mLoading?.showError()
                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                    Log.d("IError", "onError: $msg")
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mLoading?.setMErrorText("" + SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                }
            })
            .build()
            .post()
    }

    /**
     * Runs after onFills, so the popup gets the bean just loaded.
     */
    private fun showDesPop() {
        if (isShowDesPop) return
        isShowDesPop = true
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(ChargeFragmentDesPop(_mActivity).apply {
                mChargeBean = this@ChargeFragment.mChargeBean
            })
            .show()
    }

    /**
     * Prepares each account type before the header sees it. In every non-empty moneyList, the
     * first non-custom item is preselected through type.addItem. Every item also gets a parent
     * link to its type. The bean is stored and the header refreshed even when the response is
     * null.
     */
    private fun onFills(response: ChargeBean?) {
        // 处理货币类型列表
        if (response?.info?.accountTypeList != null) {
            for (type in response.info!!.accountTypeList!!) {
                if (type.moneyList != null) {

                    if (type.moneyList!!.isNotEmpty()) {
                        // 默认选中第一个非自定义的金额
                        for (mItem in type.moneyList!!) {
                            // The break keeps the preselection to one item per account type. A
                            // list that holds only custom items gets no default.
                            if (!mItem!!.isCus) {
                                type.addItem(mItem)
                                break
                            }
                        }
                    }

                    for (mItem in type.moneyList!!) { // 赋值一个父类
                        mItem!!.parent = type
                    }
                }

            }

        }
        // Stored only after preprocessing, so the header's lazy lambda never sees items without
        // parents.
        mChargeBean = response
        mListHeader?.upData()
    }

    override fun getItemLayout(): Int {
        return R.layout.main_charge_fragment_list_item
    }

    /**
     * Custom items show the amount box (mCusLay) and hide the quantity controls; other items do
     * the reverse. A row is highlighted when the header's selection contains it.
     */
    override fun convertItem(holder: JssBaseViewHolder?, item: ChargeItem) {

        holder
            ?.setText(R.id.textMoney, if (item.name == null) "" else item.name!!)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())

            ?.setText(R.id.mCusTv, String.format("%s", item.money))
            ?.setViewVisible(R.id.mCusLay, item.isCus)
            ?.setViewVisible(R.id.num_lay, !item.isCus)

            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)

    }

    /**
     * Converts the adapter position to a data index by subtracting the header count. For example,
     * 1 header and position 3 give index 2. A custom item whose amount is still zero opens the
     * amount input instead of toggling. Any other item is toggled: removal resets goods_num to 0,
     * otherwise the item is added. In both cases the header recalculates the money.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View , position: Int) {

        super.onItemClick(adapter, view, position)

        val index = position - (mAdapter?.headerLayoutCount ?: 0)
        val size = mAdapter?.data?.size ?: 0
        // Positions at or beyond the data size belong to the list footer and are ignored.
        if (index < size) {
            val mItem:ChargeItem? = mAdapter?.getItem(index)
            // ui_pos keeps the adapter position, header included, so upDataCus can later redraw
            // just this row.
            mItem?.ui_pos = position
            // 自定义的　一定要不为0
            if (mItem != null && mItem.isCus && mItem.isCusMoneyZero) {
                setCustom(mItem)
            } else {

                // 1> 已存在, 那么执行删除
                if (mListHeader?.containItem(mItem) == true) {
                    mListHeader?.removeItem(mItem)
                    mItem?.goods_num = 0

                } else { // 2> 不存在, 那么执行添加
                    mListHeader?.addItem(mItem)
                }

                // 两种操作都需要重新计算金额
                mListHeader?.upDataMoney(mItem)

                notifyItem(mItem)
            }
        }
    }

    /**
     * Uses the same position-to-index mapping as onItemClick and returns early for footer
     * positions.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val index = position - (mAdapter?.headerLayoutCount ?: 0)
        val size = mAdapter?.data?.size ?: 0
        if (index >= size) return
        val mItem:ChargeItem? = mAdapter?.getItem(index)
        mItem?.ui_pos = position
        when(view.id) {
            // After the quantity popup closes, the item is passed to addItem again and the money
            // is recalculated. This happens on every dismissal, even one with no change.
            R.id.num_text -> {
                if (DebouncingUtils.isValid(view)) {
                    val pop = NumberInputPop(_mActivity)
                    pop.setMSelectedItem(mItem)
                    pop.setMType("GoodsNum")
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(requireView().width)
                        .autoOpenSoftInput(true)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView?) {
                                // 数量输入结束后重新计算金额并刷新列表
                                mListHeader?.addItem(mItem)
                                mListHeader?.upDataMoney(mItem)
                                notifyItem(mItem)
                            }
                        })
                        .asCustom(pop)
                        .show()
                }

            }
            R.id.mCusLay -> {
                // 输入框 CusItem
                if (DebouncingUtils.isValid(view)) {
                    setCustom(mItem)
                }

            }
            // Minus and plus change goods_num by one, then update the header and the row in the
            // same way as the quantity popup.
            R.id.dis_num -> {
                mItem?.goods_num = mItem?.goods_num!! - 1
                mListHeader?.addItem(mItem)
                mListHeader?.upDataMoney(mItem)
                notifyItem(mItem)
            }
            R.id.add_num -> {
                mItem?.goods_num = mItem?.goods_num!! + 1

                mListHeader?.addItem(mItem)
                mListHeader?.upDataMoney(mItem)
                notifyItem(mItem)
            }
        }
    }

    /**
     * Redraws every row rather than only the given item, then resyncs the submit button.
     */
    fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
        handOverBtnRefresh()
    }

    /**
     * Opens the amount input for a custom item. After it closes, the rate is queried only if an
     * amount was entered; an empty amount sends no request.
     */
    private fun setCustom(mItem: ChargeItem?) {
        val pop = NumberInputPop(_mActivity)
        pop.setMSelectedItem(mItem)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().width)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    // 按输入的金额查询汇率
                    val text = mItem?.mCusMoney ?: ""
                    if (text.isNotEmpty()) {
                        upDataCus(text, mItem)
                    }
                }
            })
            .asCustom(pop)
            .show()
    }

    /**
     * Sends the typed amount with the selected type's currency and shows a loader during the
     * request. A parse exception, a server error and a network failure all end the same way: the
     * custom amount and its converted rate are cleared, the money is recalculated, and only the
     * row at ui_pos is redrawn. A negative ui_pos skips the redraw.
     */
    fun upDataCus(text: String, mItem: ChargeItem?) {
        /**
         * param: 输入的金额(text), 货币类型(type.currency)
         *
         * 成功: info.usdMoney:钱, info.currencyUsd:美金大写
         * 错误: 返回错误代码和错误消息(msg)
         */

        val type = mListHeader?.accountTypeSelectedItem()

        RestClient.builder(DataConvert(String::class.java)).url("/payRate").params("currency", type?.currency ?: "").params("money", text).loader(_mActivity).successJsonRaw(object : ISuccessJsonRaw {
            override fun onSuccess(response: String?) {
                try {
                    onParse(response ?: "", text, mItem)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    handOverBtnRefresh()
                }
            }
        }).error(object : IError {
            override fun onError(code: Int, msg: String) {
                ToastView.toastInfo(_mActivity, "" + msg)

                mItem?.mCusMoney = ""
                mItem?.mCusMoneyRate = ""
                mListHeader?.upDataMoney(mItem)
                if ((mItem?.ui_pos ?: -1) >= 0) {
                    mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                }
                handOverBtnRefresh()
            }
        }).failure(object : IFailure {
            override fun onFailure() {
                ToastView.toastInfo(_mActivity, "" + SevenGioChiSDK.getContext().getString(R.string.str_not_network))

                mItem?.mCusMoney = ""
                mItem?.mCusMoneyRate = ""
                mListHeader?.upDataMoney(mItem)
                if ((mItem?.ui_pos ?: -1) >= 0) {
                    mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                }
                handOverBtnRefresh()
            }
        }).build().post()

    }

    /**
     * Expects a body shaped like {"info":{"usdMoney":..., "currencyUsd":...}}. A missing or
     * non-object field throws, and upDataCus catches it. The typed text becomes mCusMoney only
     * after both fields parse, so a failed parse leaves no partial amount behind.
     */
    private fun onParse(response: String, text: String, mItem: ChargeItem?) {
        val jsonElement = JsonParser().parse(response)
        val info = jsonElement.asJsonObject["info"].asJsonObject
        val money = info["usdMoney"].asString
        val moneyUnit = info["currencyUsd"].asString //美金大写
        mItem?.mCusMoney = text   // 真实物品 填写的金额
        mItem?.mCusMoneyRate = money  // 真实美金金额 按转换计算后的金额
        mItem?.mCusMoneyUnit = moneyUnit // 美金单位

        // The item is added to the header's selection before the money is recalculated, so the
        // converted amount is counted.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()

    }

}
