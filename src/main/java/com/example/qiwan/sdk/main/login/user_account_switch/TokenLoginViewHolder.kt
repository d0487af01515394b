/*
 * Lets a player log back in with a stored account instead of entering credentials. initView loads
 * the saved accounts newest first and shows the first one. Tapping the name opens a dropdown, a
 * HistoryAccountViewHolder inside a PopupWindow, where the player can pick or delete accounts;
 * selectedItemPosition is kept in step with mLs as they do. The login button first passes the
 * privacy-protocol check, then either closes the activity when the chosen account is already
 * current or posts its token to the server. The edited mLs is saved back through UserInfo after a
 * successful login and whenever this holder leaves its parent.
 */
package com.example.qiwan.sdk.main.login.user_account_switch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.qi.wan.game.qiwan_base.bean.ApiEntity
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.uitl.goneAlphaAnimation
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderContentView
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.LoginAlertDialog
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.login.viewholder.LoginViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class TokenLoginViewHolder constructor(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener {
    private var mAdapter: ArrayAdapter<LogInUser>? = null
    private var mDropIcon: View? = null
    private var username: TextView? = null
    private var mUserList: View? = null
    /**
     * Index into mLs of the account shown in tv_username, which the login button uses.
     */
    private var selectedItemPosition: Int = 0
    val mLs: MutableList<LogInUser> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.main_token_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER
        return params
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        this.username = mContentView?.findViewById(R.id.tv_username)
        this.mUserList = mContentView?.findViewById(R.id.mUserList)
        val ids = intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.tv_username
        )
        ids.forEach { i ->
            mContentView?.findViewById<View>(i)?.setOnClickListener(this)
        }
        mContentView?.findViewById<View>(R.id.btn_login)?.isSelected = true
        mLs.addAll(onAccountList())
        // With no stored accounts, the name stays empty and the index stays 0; the range check in
        // the login click then ignores it.
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[selectedItemPosition].user
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                showProtocol {
                    // Guards against an empty list: with zero accounts the range is 0..-1, so the
                    // click does nothing.
                    if (selectedItemPosition in 0..(mLs.size - 1)) {
                        val logInUser = mLs[selectedItemPosition]
                        val token = logInUser.token
                        val userId = logInUser.userid ?: ""
                        // A different id from the current user needs a token login. The same id
                        // means the account is already active, so the activity just closes.
                        if (UserInfo.getUserid() != userId) {
                            onLogIn(token, userId)
                            return@showProtocol
                        }
                        (mContext as Activity).finish()
                    }
                }
            }
            R.id.rl_other_login -> {
                // DebouncingUtils.isValid rejects rapid repeat clicks on the same view, so a burst
                // of taps opens only one login form.
                if (v != null && DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }
            R.id.tv_username -> {
                onShowPop()
            }
        }
    }

    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.main_history_account_view_pop, null)
        val mContentP = view.findViewById<View>(R.id.mContentP)
        // The dropdown takes its accounts from this holder's mLs and copies them. Both lists must
        // therefore be edited at the same index, which onItemDeleteAction does.
        val contentViewHolder = object : HistoryAccountViewHolder(mContext, mContentP as ViewHolderPanelView) {
            override fun onAccountList(): List<LogInUser> {
                return mLs
            }
        }
        // The popup matches the width of the account row, or falls back to 0 if that view is
        // missing. Its height is fixed at 160dp.
        contentViewHolder.mViewWidth = mUserList?.width ?: 0
        contentViewHolder.mViewHeight = SizeUtils.dp2px(160f)
        mContentP.addViewHolder(this, contentViewHolder)

        val window = PopupWindow(view, contentViewHolder.mViewWidth, contentViewHolder.mViewHeight)
        // A row tap reports its position; a null position keeps the current selection.
        contentViewHolder.onAction = {
            selectedItemPosition = it ?: selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            window.dismiss()
        }
        // Keeps the selection on the same account. Deleting the selected account resets it to the
        // first one, and deleting one above it shifts it up. For example, with 2 selected,
        // deleting 0 makes the selection 1; deleting an account below it changes nothing.
        contentViewHolder.onItemDeleteAction = {
            it?.let { p ->
                mLs.remove(mLs[p])
                if (p == selectedItemPosition) {
                    selectedItemPosition = 0
                    if (mLs.isNotEmpty()) {
                        username?.text = mLs[selectedItemPosition].user
                    }
                } else if (p < selectedItemPosition) {
                    selectedItemPosition--
                }
                // When the last account is gone, the dropdown closes and the full login form
                // opens.
                if (mLs.isEmpty()) {
                    window.dismiss()
                    intoLogin()
                }
            }
        }
        // Clears the icon's selected state that was set on opening, however the popup is closed.
        window.setOnDismissListener {
            mDropIcon?.isSelected = false
        }
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(0))
        window.animationStyle = android.R.anim.fade_in
        // Drops the popup below the account row with a 10 pixel vertical offset.
        window.showAsDropDown(mUserList, 0, 10)
    }

    /**
     * 展示用户隐私协议
     */
    private fun showProtocol(action: (() -> Unit)?) {
        // The dialog is needed only when the API config carries a non-empty protocol and the
        // configurator still reports a first launch.
        var isShowProtocol = false
        val apiEntity: ApiEntity? = SevenGioChiSDK.getConfigurator().getGameApiUrl()
        val protocol: String? = apiEntity?.protocol
        if (apiEntity != null && protocol != null && protocol.isNotEmpty()) {
            isShowProtocol = true
        }
        if (isShowProtocol && SevenGioChiSDK.getConfigurator().isFirstLaunched()) {
            val dialog = LoginAlertDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        // The action runs only after the player agrees, and the first-launch flag
                        // is cleared so the dialog is not shown again. If the player refuses, the
                        // login attempt is dropped.
                        if (dialog.isAgree) {
                            SevenGioChiSDK.getConfigurator().firstLaunched(false)
                            action?.invoke()
                        }
                    }
                })
                .shadowBgColor(0)
                .asCustom(dialog)
                .show()
        } else {
            // When there is no protocol to show or it was already accepted, the action runs
            // immediately.
            action?.invoke()
        }
    }

    /**
     * Posts uid and token to /token with a loader on this context. On success, the returned user
     * goes to onLogInUser.
     */
    private fun onLogIn(token: String, userId: String) {
        RestClient.builder(DataConvert(LogInUser::class.java))
            .url("/token")
            .params("uid", userId)
            .params("token", token)
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(SevenGioChiSDK.getContext(), msg)
                    // An error code of 400 opens the full login form after the toast; other codes
                    // only show the message.
                    if (code == 400) {
                        intoLogin()
                    }
                }
            })
            .failure(object : IFailure {
                // A network failure only shows a toast, and the player stays on this screen.
                override fun onFailure() {
                    ToastView.toastInfo(
                        SevenGioChiSDK.getContext(),
                        SevenGioChiSDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .build().post()
    }

    /**
     * Steps in order: broadcast completion, persist the current account list including deletions,
     * save the user (first of that list), report to the SDK callback, then close the activity.
     */
    private fun onLogInUser(logInUser: LogInUser?) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext())
        val intent = Intent(SevenGioChiSDK.getContext(), LogInFinishReceiver::class.java)
        intent.action = "LogInFinishReceiver"
        intent.putExtra("LogInFinish", true)
        localBroadcastManager.sendBroadcast(intent)
        UserInfo.setAccounts(mLs)
        UserInfo.saveLogInUser(logInUser)
        SevenGioChiSDK.userEvent().onLogInCallBack(GsonUtils.toJson(logInUser))
        (mContext as Activity).finish()
    }

    /**
     * Puts the newest login first by sorting ascending on lastLogInTime and then reversing. For
     * example, times 5, 9, 2 become 9, 5, 2.
     */
    private fun onAccountList(): List<LogInUser> {
        val accountList: MutableList<LogInUser> = UserInfo.getAccountList()
        if (accountList.size > 1) {
            accountList.sortBy { it.lastLogInTime }
        }
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    /**
     * Opens the full login form as a new LoginViewHolder on the same parent, passing this holder's
     * content view.
     */
    private fun intoLogin() {
        LoginViewHolder(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Saves mLs, including any deletions made in the dropdown, when this holder is removed.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        UserInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        UserInfo.setAccounts(mLs)
    }

    /**
     * Fades out the previous content view and shows this one at once, with no animation of its
     * own.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }
}
