/*
 * Shows the user's profile page: each time the page becomes visible it posts uid and token to
 * /userMainCenter, then fills the header view and the item list from the reply. A loading or error
 * state covers the page only while no reply has been kept in mProfileBean, so later refreshes
 * update without a spinner. Item clicks are mapped by string id either to sub-pages or, for id
 * "5", to clearing ACache and fetching again. The adapter is built on mList and onItemClick reads
 * mList, after taking the header row's count off the click position.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.acache.ACache
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.CommonListviewAdapter
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.ListviewViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.GiftBagSubPageIdeal
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.AccountBandSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting.AccountSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.sys_msg.SysMsgFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment

/**
 * Serves as one page of the gift-bag container through GiftBagSubPageIdeal, answering with its
 * icon, title, page id and open flag, and handles its own list clicks.
 */
class ProfileFragment : JPlayBaseFragment(), GiftBagSubPageIdeal, AdapterView.OnItemClickListener {
    companion object {

        private const val mTitle = "mTitle"
        private const val mTitleEx = "mTitleEx"
        private const val mAvatar = "mAvatar"
        private const val mData = "mData"
        private const val TAG = "ProfileFragment"

        /**
         * Arguments start as an empty Bundle, and this class reads no values from it.
         */
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.main_profile_fragment
    private var mAdapter: CommonListviewAdapter<UserProfileFun>? = null
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mProfileHeaderView: ProfileHeaderView? = null
    /**
     * Set only by onPageOpenedStatus and returned by isPageOpened, so it holds whatever the caller
     * last reported and is false until then.
     */
    private var onViewOpened = false

    @DrawableRes
    override fun icon() = R.drawable.main_gift_floating_profile

    @StringRes
    override fun title() = R.string.gift_floating_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading =
            view.findViewById<StateLayout?>(R.id.mLoading)?.apply { setNoBackground(true) }
        mListView = view.findViewById<ListView?>(R.id.mListView)
        mAdapter = object : CommonListviewAdapter<UserProfileFun>(
            _mActivity,
            R.layout.main_profile_fragment_item_list,
            mList
        ) {
            // Binds one row: the divider mLine shows on every row but the last, and the background
            // is chosen by position. With three items, rows 0, 1 and 2 get the first, center and
            // end backgrounds; with one item, row 0 matches the first branch of when, so it gets
            // the first background and no divider.
            override fun convert(viewHolder: ListviewViewHolder?, item: UserProfileFun?, position: Int) {
                viewHolder?.setText(R.id.mTitle, item?.name)
                    ?.setText(R.id.mTitleEx, item?.description)
                    ?.setImageByUrl(R.id.mAvatar, item?.images)
                    ?.setVisible(R.id.mLine, position < mList.size - 1)
                    ?.setBgResource(
                        R.id.mBag,
                        when (position) {
                            0 -> {
                                R.drawable.main_profile_fragment_item_first_bg
                            }
                            mList.size - 1 -> {
                                R.drawable.main_profile_fragment_item_end_bg
                            }
                            else -> {
                                R.drawable.main_profile_fragment_item_center_bg
                            }
                        }
                    )
            }
        }

        mListView?.adapter = mAdapter
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        // The header takes position 0 in the ListView, which is why onItemClick subtracts
        // headerViewsCount before indexing mList.
        mListView?.addHeaderView(mProfileHeaderView)

        mProfileHeaderView?.apply {
            // The header's system-message action opens SysMsgFragment, debounced against the root
            // view so that a quick double tap starts it only once.
            mIntoSysMsg = {
                if (DebouncingUtils.isValid(requireView())) {
                    start(SysMsgFragment.newInstance())
                }
            }
        }
        mListView?.onItemClickListener = this
    }

    override fun onRootView(): View = requireView()

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Fetches again on every visit, so the header data and the cache size shown for item "5"
        // stay current.
        getUserProfile()

    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun pageId() = 4

    private var mProfileBean: UserProfileBean? = null

    private fun getUserProfile() {
        if (mProfileBean == null) {
            // The spinner appears only on the first load; once mProfileBean is set, a refresh
            // keeps the old content on screen.
            mLoading?.showLoading()
        }
        RestClient.builder(
            DataConvert<UserProfileBean>(UserProfileBean::class.java)
        )
            .url("/userMainCenter")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<UserProfileBean?> {
                override fun onSuccess(response: UserProfileBean?) {
                    mLoading?.showContent()
                    upData(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: " + msg)
                    // A server error replaces the page with its message only when nothing was
                    // loaded before; otherwise the old content stays and the error is only logged.
                    if (mProfileBean == null) {
                        mLoading?.setErrorTextEx(msg)
                        mLoading?.showError()
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    // The same rule applies to a network failure, which shows the no-network
                    // string instead of a server message.
                    if (mProfileBean == null) {
                        mLoading?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                    }
                }

            })
            .build().post()
    }

    private fun upData(response: UserProfileBean?) {
        // A null response is stored too, so the next refresh shows the loading state again and a
        // later error would show the error page.
        mProfileBean = response
        mProfileHeaderView?.upData(response)

        // The row with id "5" has its description replaced by ACache's current size, formatted as
        // a readable size string; onItemClick clears that cache when this row is tapped.
        response?.list?.forEach {
            if (it.id == "5") {
                it.description = Formatter.formatFileSize(
                    SevenGioChiSDK.getContext(),
                    ACache.get().cacheSize()
                )
            }
        }
        mAdapter?.replace(response?.list)
    }

    /**
     * Initialized at construction, so it exists before onInitView passes it to the adapter, even
     * though it is declared further down.
     */
    val mList = mutableListOf<UserProfileFun>()

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // With one header, a tap on the header gives p = -1 and is ignored, and list position 1
        // maps to mList[0].
        var p = position - (mListView?.headerViewsCount ?: 0)
        if (p < 0) {
            return
        }
        val mItem = mList[p]
        Log.d(TAG, "onItemClick: mItem.id " + mItem.id)
        Log.d(TAG, "onItemClick: mItem.name " + mItem.name)
        // Ids "1" to "4" open sub-pages, debounced on the tapped row or, when that is null, on the
        // root view. "5" is not debounced: it clears ACache and fetches again so the row's size
        // text updates. Unknown ids do nothing.
        when (mItem.id) {
            "1" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountSettingFragment.newInstance(mItem.name))
                }
            }
            "2" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(PasswordSettingFragment.newInstance())
                }
            }
            "3" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    start(AccountBandSettingFragment.newInstance())
                }
            }
            "4" -> {
                if (DebouncingUtils.isValid(view ?: requireView())) {
                    val title = SevenGioChiSDK.getContext().getString(R.string.m_on_line_issue)
                    start(MyHistoryFragment.newInstance(title))
                }
            }
            "5" -> {
                ACache.get().clear()
                getUserProfile()
            }
        }
    }
}
