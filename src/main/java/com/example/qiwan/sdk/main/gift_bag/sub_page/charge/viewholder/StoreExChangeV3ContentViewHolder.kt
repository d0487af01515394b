/*
 * Shows a paged list of exchange records in a table inside a pull-to-refresh layout, fetching each
 * page by POSTing a page number to "/transferPayList". onFirstLoading starts the flow: it requests
 * page 1 with both pull gestures disabled, and only a non-empty first page turns them back on.
 * Refresh resets pageIndex and load-more increments it before the same request, and every
 * successful response goes through loadListDate. pageIndex is the shared state that decides
 * whether rows replace or append, and whether problems show as a full-screen error or a toast.
 * Each successful response's submitName is handed to mApplyOrderText.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.SmartTableFrame
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.StoreExChangeTab
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.view.OrderStatusDrawFormat
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StoreExChangeV3ContentViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView) {

    companion object {
        /**
         * Page number of the first page; refresh and first load reset to it, and isFirstPage
         * compares against it.
         */
        const val pageIndexPri = 1
    }

    private var mLoading: LoadingLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Set to true whenever a response list is null or empty, and back to false only when a first
     * page brings rows.
     */
    private var isEmpty: Boolean = false

    /**
     * Holds the page being requested, not the last one received, because load-more increments it
     * before the request is sent.
     */
    private var pageIndex = pageIndexPri

    /**
     * Reused for every column-5 cell drawn instead of being allocated per cell; only its left, top
     * and right are read when drawing.
     */
    val mRect: Rect = Rect()

    /**
     * Receives the response's submitName after each successful request, or "" when the response or
     * that field is null.
     */
    var mApplyOrderText: ((String) -> Unit)? = null

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }


    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v3_content_view_holder
    }

    /**
     * Views must be looked up before the table and refresh setup below, since both work through
     * these fields.
     */
    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)

        mLoading?.setLoading(R.layout.main_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.main_store_ex_change_v3_content_view_holder_empty)

        iniTable()
        // The static header and footer texts are assigned here, before the ClassicsHeader and
        // ClassicsFooter instances below are created.
        iniRefresh()

        // 下拉刷新
        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        // 上拉加载
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))

        refreshLayout?.setOnRefreshListener {
            doRefresh()
        }
        refreshLayout?.setOnLoadMoreListener {
            doLoadMore()
        }
    }

    /**
     * These are static fields on the library classes, so the texts apply to every ClassicsHeader
     * and ClassicsFooter created afterwards in the process, not just this holder's.
     */
    private fun iniRefresh() {
        ClassicsFooter.REFRESH_FOOTER_PULLING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_release)
        ClassicsFooter.REFRESH_FOOTER_LOADING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_FINISH =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_footer_nothing)

        ClassicsHeader.REFRESH_HEADER_PULLING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY =
            SevenGioChiSDK.getContext().getString(R.string.sw_refresh_header_secondary)
    }


    /**
     * Columns get titles and draw formats through handColumn, the size-change hook does nothing,
     * and the init hook fixes the X sequence and installs a custom grid format.
     */
    private fun iniTable() {
        mTable?.setColumnsHandler { column, _ -> handColumn(column) }
        mTable?.setViewSizeChange { _, _ -> }
        mTable?.setTableInitExtra { t ->
            t.config?.isFixedXSequence = true
            t.config?.tableGridFormat = object : BaseGridFormat() {
                override fun drawContentGrid(
                    canvas: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {
                    // Draws a white line along the top of each visible column-5 cell, from x 0 to
                    // the cell's right edge, so it spans every column up to that one. For example,
                    // top 120 and right 600 give a line from (0,120) to (600,120). Cells with a
                    // negative top are skipped.
                    if (cellInfo?.column?.id == 5 && (rect?.top ?: 0) >= 0) {
                        mRect.set(
                            0,
                            rect?.top ?: 0,
                            rect?.right ?: 0,
                            (rect?.top ?: 0) + SizeUtils.dp2px(1f)
                        )
                        if (paint != null) {
                            paint.color = Color.WHITE
                            canvas?.drawLine(
                                mRect.left.toFloat(), mRect.top.toFloat(),
                                mRect.right.toFloat(), mRect.top.toFloat(), paint
                            )
                        }
                    }
                }

                // Since this returns false for every cell, the per-row white line from
                // drawContentGrid is the only horizontal separator.
                override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                    // 只在 contentGrid 显示分割线，分割线中的水平分割线不显示
                    return false
                }
            }
        }
    }

    /**
     * The title comes from StoreExChangeTab.getColumnTitle by column id. Column 5 is also the
     * column whose cells draw the row separators above.
     */
    private fun handColumn(column: Column<*>?) {
        column?.columnName = StoreExChangeTab.getColumnTitle(column?.id ?: -1)
        if (column?.id == 5) {
            column.drawFormat = OrderStatusDrawFormat()
        }
    }

    // 加载更多
    private fun doLoadMore() {
        mLoading?.showLoading()
        // Incrementing first makes isFirstPage false when the response arrives, so the rows are
        // appended; after page 1, this requests page 2.
        pageIndex++
        onNetRequest()
    }


    //下拉刷新
    private fun doRefresh() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    /**
     * The gestures stay disabled if this first request fails or returns no rows, because only
     * loadListDate's non-empty first-page branch enables them again.
     */
    fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri

        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)

        onNetRequest()
    }

    private fun onNetRequest() {
        RestClient.builder(DataConvert(StoreExChangeBeanWrapper::class.java))
            .params("page", pageIndex)
            .url("/transferPayList")
            .success(object : ISuccess<StoreExChangeBeanWrapper> {
                override fun onSuccess(response: StoreExChangeBeanWrapper?) {
                    // A null response is treated the same as an empty list.
                    loadListDate(response?.list)
                    mApplyOrderText?.invoke(
                        if (response == null) "" else response.submitName ?: ""
                    )
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // The branch depends on pageIndex when the callback runs. A failed first page
                    // replaces the screen with an error view, while a failed later page only shows
                    // a toast and keeps the rows already loaded.
                    if (isFirstPage()) {
                        mLoading?.setMErrorText(msg)
                        mLoading?.showError()
                    } else {
                        ToastView.toastInfo(SevenGioChiSDK.getContext(), msg)
                    }
                    Log.d("IError", "onError: $msg")
                }
            })
            .failure(object : IFailure {
                // Handles requests that got no response at all, reporting them with the
                // str_not_network text.
                override fun onFailure() {
                    if (isFirstPage()) {
                        mLoading?.let {
                            val string = SevenGioChiSDK.getContext().getString(R.string.str_not_network)
                            it.setMErrorText(string)
                        }
                        mLoading?.showError()
                    } else {
                        ToastView.toastInfo(
                            SevenGioChiSDK.getContext(),
                            SevenGioChiSDK.getContext().getString(R.string.str_not_network)
                        )
                    }
                }
            })
            .build()
            .post()
    }

    private fun loadListDate(list: List<StoreExChangeBean>?) {
        // The content view is shown first, so onEmpty can override it with the empty view.
        mLoading?.showContent()
        // Both a null and an empty list take this branch.
        if (list.isNullOrEmpty()) {
            onEmpty()
            mTable?.setSelected(false)
            isEmpty = true
        } else {
            // 首页
            if (isFirstPage()) {
                // The first page replaces all table rows, converting each bean with
                // StoreExChangeTab.create.
                mTable?.upTableData(ArrayList<StoreExChangeTab>().apply {
                    list?.forEach {
                        add(StoreExChangeTab.create(it))
                    }
                })
                mTable?.setSelected(true)

                // The refresh is finished before both gestures are enabled, which undoes the lock
                // set by onFirstLoading.
                refreshLayout?.finishRefresh()
                refreshLayout?.setEnableLoadMore(true)
                refreshLayout?.setEnableRefresh(true)
                isEmpty = false
            } else {
                mTable?.setSelected(true)
                // Later pages are appended to the existing rows, and the load-more footer is then
                // finished as successful.
                mTable?.addTableData(ArrayList<StoreExChangeTab>().apply {
                    list?.forEach {
                        add(StoreExChangeTab.create(it))
                    }
                }, true)
                refreshLayout?.finishLoadMore()
            }
        }
    }

    /**
     * An empty first page shows the empty view with the sw_no_msg text. An empty later page leaves
     * the rows in place and finishes load-more with success set to false.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mLoading?.setEmptyText(SevenGioChiSDK.getContext().getString(R.string.sw_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore(false)
        }
    }

    /**
     * This is true on page 1, which is after a refresh, after the first load, or before any
     * load-more.
     */
    private fun isFirstPage(): Boolean {
        return pageIndex == StoreExChangeV3ContentViewHolder.pageIndexPri
    }
}
