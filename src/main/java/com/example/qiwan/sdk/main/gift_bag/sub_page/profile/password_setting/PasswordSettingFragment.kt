/*
 * Loads the user's password status from the server, builds a form for either setting a first
 * password or changing an existing one, checks the input locally and submits it, then sends the
 * user back to sign in. onInitView binds the views and starts requestWpInfo. Its success path runs
 * onEditPwdInfo, which creates mSettingViewHolder, reveals the save button and sets isResetPw.
 * Clicking save runs sendOver, which reads the form through that holder and validates it using
 * isResetPw. A successful submit ends in onEnterLogin.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.profile.password_setting.viewholder.PasswordSettingViewHolder
import com.example.qiwan.sdk.main.login.UserLoginActivity

import org.json.JSONObject

class PasswordSettingFragment : JPlayBaseFragment(), ContentViewProxy, View.OnClickListener {

    companion object {
        /**
         * The argument bundle is empty, so the fragment needs no input; all data comes from the
         * info request.
         */
        fun newInstance(): PasswordSettingFragment {
            val args = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mLoading: StateLayout? = null
    private var mNavBack: TextView? = null
    private var mPanelView: ViewHolderPanelView? = null
    private var mSettingViewHolder: PasswordSettingViewHolder? = null
    private var keep:TextView?=null
    /**
     * Starts true and is changed only when issetPwd is exactly "1" or "0"; any other value keeps
     * the earlier value, so the old password is still required.
     */
    private var isResetPw = true

    override fun getLayoutId(): Int {
        return R.layout.main_password_setting_fragment
    }

    override fun onInitView(v: View, savedInstanceState: Bundle?) {
        super.onInitView(v, savedInstanceState)
        mPanelView = v.findViewById(R.id.mPanelView)
        mLoading = v.findViewById(R.id.mLoading)
        mNavBack = v.findViewById(R.id.mNavBack)
        keep = v.findViewById(R.id.keep)
        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)
        // Hidden until the info request has built the form, so sendOver cannot run while
        // mSettingViewHolder is still null.
        keep?.visibility=View.GONE
        requestWpInfo()
    }

    private fun requestWpInfo() {
        // A transparent loading state covers the panel while the info request is in flight.
        mLoading?.setNoBackground(transparent = true)
        mLoading?.showLoading()
        RestClient.builder(DataConvert(String::class.java))
            .url("/editPwdInfo")
            .params("uid", UserInfo.userid)
            .params("token", UserInfo.token)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    try {
                        // A null body becomes "", and JSONObject then throws, so an empty reply
                        // lands in the catch and shows the error state. showContent runs only
                        // after parsing has succeeded.
                        onEditPwdInfo(response ?: "")
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }

                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    // Failure means the request got no response, so the text is the no-network
                    // message rather than a server message.
                    mLoading?.setErrorTextEx(SevenGioChiSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }
            })
            .build()
            .post()
    }

    /**
     *         issetPwd	int	1 已设置 0未设置
     *         nick	String	用户昵称
     */
    private fun onEditPwdInfo(jsonStr: String) {
        // getJSONObject throws when "info" is absent, and the catch in requestWpInfo turns that
        // into the error screen.
        val jsonObject = JSONObject(jsonStr).getJSONObject("info")
        val nick = jsonObject.optString("nick")
        //loadContendView
        mPanelView?.apply {
            mSettingViewHolder = PasswordSettingViewHolder(_mActivity, this)
            mSettingViewHolder?.setOnAccountTxt(nick)
            // Passes true only for the string "1", so the holder shows the change-password form;
            // any other value gives the first-time form.
            mSettingViewHolder?.setOnResetPw("1" == jsonObject.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this@PasswordSettingFragment)
        }
        keep?.visibility=View.VISIBLE
        // For example, issetPwd "0" sets the title to pw_set and isResetPw to false, so sendOver
        // accepts an empty old password.
        if (jsonObject.optString("issetPwd") == "1") {
            mNavBack?.text =_mActivity.getString(R.string.pw_reset)
            isResetPw = true
        } else if (jsonObject.optString("issetPwd") == "0") {
            mNavBack?.text = _mActivity.getString(R.string.pw_set)
            isResetPw = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.keep->{
                sendOver()
            }
        }
    }

    private fun sendOver() {
        // Missing fields or a missing holder become "", which the first check below rejects with
        // the enter-password toast.
        val newPw = mSettingViewHolder?.getNewPw() ?: ""
        val confrimPw = mSettingViewHolder?.getConfirmPw() ?: ""
        val primaryPw = mSettingViewHolder?.getPrimaryPw() ?: ""

        if (newPw.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pwd))
            return
        }

        // The old password is demanded only when changing an existing password.
        if (primaryPw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pri_pwd))
            return
        }

        // Checks run in order: empty new password, missing old password, then mismatch. For
        // example, new "abc" with confirm "abd" shows the mismatch toast and sends nothing.
        if (newPw != confrimPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_pri_eq_new))
            return
        }

        // The old password is sent even when it is empty. loader shows a progress indicator on the
        // activity during the request.
        RestClient.builder(DataConvert(String::class.java))
            .url("/editPwd")
            .params("old_pass", primaryPw)
            .params("new_pass", newPw)
            .params("q_pass", confrimPw)
            .successJsonRaw(object : ISuccessJsonRaw {
                // The response body is not read; any success leads straight to signing in again.
                override fun onSuccess(response: String?) {
                    onEnterLogin()
                }
            })
            .error(object : IError {
                // The server's own message is shown to the user, and the form stays open so they
                // can retry.
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    ToastView.toastInfo(_mActivity, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }
            })
            .loader(_mActivity)
            .build()
            .post()
    }

    private fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, SevenGioChiSDK.getContext().getString(R.string.m_log_in_again))
        // The toast is shown first, then userClear runs and the login screen opens. Finishing the
        // host activity last means Back cannot return to this screen.
        SevenGioChiSDK.userEvent().userClear(_mActivity)
        UserLoginActivity.athEntry(_mActivity)
        _mActivity.finish()
    }
}
