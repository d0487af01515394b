/*
 * Shows the player's third-party account bindings and a list of questions with answers, and lets
 * them bind or unbind accounts. When the fragment is first lazily loaded, requestBandSetting posts
 * /accountList and fillData pushes the result into the two grid adapters. Tapping a binding row
 * sends its id to a Facebook, Line, Google or Twitter auth flow, or to a mobile-binding dialog. A
 * successful auth flows into accountThird, which posts /accountThird. Both that path and a
 * finished mobile binding end by calling requestBandSetting again, so the list is reloaded from
 * the server after each change.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.otherlogin.LoginData
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qi.wan.game.qiwan_base.widgets.xview.XGridLayout
import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.CommAdapter
import com.example.qi.wan.game.qiwan_base.widgets.xview.adapter.XQuickViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.JPlayTwitterManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean.AccountBandSettingData
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean.AccountBandSettingList
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import java.util.Locale

class AccountBandSettingFragment : JPlayBaseFragment(), View.OnClickListener {

    private var funList: XGridLayout? = null
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionList: XGridLayout? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null

    private var mLoading: StateLayout? = null

    /**
     * Mirrors the rows last given to funListAdapter, so that convert can tell which position is
     * the last row.
     */
    internal val mFunList: MutableList<AccountBandSettingList> = mutableListOf()

    companion object {

        private const val TAG = "AccountBandSettingFrag"

        // The arguments bundle is set but left empty, so the fragment takes no parameters.
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.main_account_band_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)

        funList = view.findViewById<XGridLayout?>(R.id.funList)
        questionList = view.findViewById<XGridLayout?>(R.id.questionList)
        mLoading = view.findViewById<StateLayout?>(R.id.mLoading)

        funListAdapter = object :
            CommAdapter<AccountBandSettingList>(_mActivity, R.layout.main_account_band_setting_fun_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                // The icon URL is logIn when isLogin is "1", and otherwise noLogin or an empty
                // string; the elvis applies only to the else branch. The divider is hidden on the
                // last row only: with 3 rows, rows 0 and 1 show it and row 2 does not.
                holder?.setText(R.id.mTxt, item?.name)
                    ?.setImgNet(R.id.mImg, if (item?.isLogin == "1") item.logIn else item?.noLogin ?: "")
                    ?.setVisible(R.id.mLine, position < mFunList.size - 1)
                    ?.setBgRes(R.id.mBag,
                        when (position) {
                            // Position 0 is checked first, so when the list has a single row that
                            // row gets the "first" background, not the "end" one.
                            0  -> R.drawable.main_account_band_setting_fun_list_first
                            mFunList.size - 1 -> R.drawable.main_account_band_setting_fun_list_end
                            else -> R.drawable.main_account_band_setting_fun_list_center
                        }
                        )?.setOnClickListener {
                        // Drops repeated taps on the same view that arrive within the debounce
                        // window, so one tap cannot start two auth flows.
                        if (DebouncingUtils.isValid(it)) {
                            onFunEvent(item)
                        }
                    }
            }
        }
        funList?.adapter = funListAdapter

        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(_mActivity, R.layout.main_account_band_setting_question_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
                holder?.setText(R.id.mTitle, item?.title)
                    ?.setText(R.id.mDesTv, item?.description)
            }
        }
        questionList?.adapter = questionListAdapter
    }

    internal fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}" )
        Log.d(TAG, "onFunEvent: name ${item?.name}" )
        // Ids "1", "2", "3" and "5" start a third-party auth and then post the result. Id "4"
        // opens the mobile dialog and reloads the list afterwards. Any other id, or a null item,
        // does nothing.
        when (item?.id) {
            "1" -> onFaceBook { accountThird(item, it) }
            "2" -> onLine { accountThird(item, it) }
            "3" -> onGoogle { accountThird(item, it) }
            "5" -> onTwitter { accountThird(item, it) }
            "4" -> onMobile { requestBandSetting() }
            else -> {}
        }
    }

    /**
     * Non-null only while a mobile-binding dialog is open, and acts as a guard against opening a
     * second one.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null

    private fun onTwitter(result: (data: LoginData) -> Unit) {
        JPlayTwitterManager.getInstance().logIn(_mActivity, object :
            JPlayTwitterManager.AuthTwitterCallback {
            override fun success(mLoginData: LoginData) {
                result(mLoginData)
            }
        })
    }

    private fun onMobile(result: () -> Unit) {
        // Returns early while a dialog is open; the field is cleared only inside isBindOver, so a
        // new dialog can open only after the dialog reports back.
        if (mAccountBand != null) return

        mAccountBand = AccountBandWithMobileDialog.newInstance()
        // Reloads the list only when the dialog reports true, and in every case clears the
        // reference so the next tap can open a new dialog.
        mAccountBand?.isBindOver = {
            if (it) result()
            mAccountBand = null
        }
        mAccountBand?.show(childFragmentManager, AccountBandWithMobileDialog::class.java.simpleName)
    }

    /**
     * Sends "bind" when the row's isLogin is "1" and "unbind" otherwise. The name is lowercased
     * with Locale.ROOT so the device locale cannot change the letters. A null name throws before
     * the request is built.
     */
    private fun accountThird(item: AccountBandSettingList, loginData: LoginData) {
        RestClient.builder(DataConvert(String::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("type", if (item.isLogin == "1") "bind" else "unbind")
            .params("login_type", item.name!!.lowercase(Locale.ROOT))
            .params("openid_login_type", loginData.mOpenID)
            .params("nickname", loginData.mNickName)
            .url("/accountThird")
            .successJsonRaw(
                object : ISuccessJsonRaw {
                    // The raw response body is ignored; the list is fetched again so that the
                    // icons and states come from the server.
                    override fun onSuccess(response: String?) {
                        requestBandSetting()
                    }

                }
            ).error(
                object : IError {
                    // Shows the server's error message as a toast and leaves the list as it is.
                    override fun onError(code: Int, msg: String) {
                        ToastView.toastInfo(_mActivity, msg)
                    }
                }
            )
            .failure(object : IFailure {

                override fun onFailure() {
                    // A transport failure shows a generic no-network toast.
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }
            }).loader(_mActivity).build().post()
    }

    private fun onGoogle(result: (data: LoginData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) { result(it) }
    }

    private fun onLine(result: (data: LoginData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) { result(it) }
    }

    private fun onFaceBook(result: (data: LoginData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) { result(it) }
    }

    override fun lazyInit() {
        super.lazyInit()

        // Triggers the first load of the list when the fragment is first shown.
        requestBandSetting()
    }

    private fun requestBandSetting() {
        // Switches to the loading state on every call, including the reloads after a binding
        // change, until success, error or failure replaces it.
        mLoading?.showLoading()
        RestClient.builder(DataConvert(AccountBandSettingData::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .url("/accountList")
            .success(object : ISuccess<AccountBandSettingData?> {
                override fun onSuccess(response: AccountBandSettingData?) {
                    // Shows the content before filling it; rows appear once fillData gives the
                    // adapters their lists.
                    mLoading?.showContent()
                    fillData(response)
                }
            }).error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    // Takes the no-network text from the SDK's context instead of this fragment's
                    // activity.
                    mLoading?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            }).build().post()
    }

    private fun fillData(response: AccountBandSettingData?) {
        // mFunList is refilled before replaceAll, so convert already sees the new size when it
        // picks the last-row background and divider. A null list leaves it empty.
        mFunList.clear()
        mFunList.addAll(response?.list ?: mutableListOf())
        funListAdapter?.replaceAll(response?.list)
        // Caps the grid at the list's size, or at 10 when the response or its list is null: 4 rows
        // give maxItem 4.
        funList?.maxItem = response?.list?.size ?: 10

        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.maxItem = response?.questionList?.size ?: 10
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back button pops this fragment; clicks from other views are ignored.
            R.id.mNavBack -> pop()
            else -> {}
        }
    }
}
