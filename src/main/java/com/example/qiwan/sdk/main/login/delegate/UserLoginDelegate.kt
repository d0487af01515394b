/*
 * A single shared instance that fronts the user session. It opens the login screen, holds the
 * caller's UserLoginCallback until endLogin clears it, and passes the login result on through
 * onLogInCallBack. Logged-in state and the current user come from UserInfo. userClear closes the
 * floating view, logs out of the third-party provider that matches mLogInType, clears UserInfo and
 * can notify the registered UserLoginExit. The user-center and server-center entries fall back to
 * login when nobody is logged in.
 */
package com.example.qiwan.sdk.main.login.delegate

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.bean.LogInUser
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.chanel.third_log_in.FaceBookSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.GoogleSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.JPlayTwitterManager
import com.example.qiwan.sdk.chanel.third_log_in.LineSdkManager
import com.example.qiwan.sdk.chanel.third_log_in.TiktokManager
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.floating.SevenGioChiXF
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.login.UserLoginActivity
import com.example.qiwan.sdk.main.login.UserLoginExit
import com.example.qiwan.sdk.main.util.HttpImpl

class UserLoginDelegate private constructor() {
    companion object {
        private var mInstance: UserLoginDelegate? = null

        /**
         * Creates the instance lazily on the first call and returns the same one afterwards.
         */
        fun getInstance(): UserLoginDelegate {
            var instance = mInstance
            if (instance == null) {
                instance = UserLoginDelegate()
                mInstance = instance
            }
            return instance
        }
    }

    private var mUserLoginCallback: UserLoginCallback? = null
    private fun getUserLoginCallback(): UserLoginCallback? {
        return mUserLoginCallback
    }

    private var mUserLoginExit: UserLoginExit? = null


    //region 基础属性I
    //登录
    fun onLogin(mActivity: Activity, mUserLoginCallback: UserLoginCallback?) {
        // Login proceeds only when logged out. Otherwise a toast is shown, and the stored callback
        // and the screen are left untouched.
        if (!isLogOut()) {
            ToastView.toastInfo(mActivity, mActivity.getString(R.string.user_log_out_not_yet))
            return
        }
        // Replaces any earlier callback, and this is the one onLogInCallBack will invoke.
        this.mUserLoginCallback = mUserLoginCallback
        HttpImpl.getInstance().isEmulator()
        UserLoginActivity.entry(mActivity)
    }

    fun endLogin() {
        // After this, onLogInCallBack only sets the token flag and reports to nobody.
        mUserLoginCallback = null
    }

    //退出登录
    fun onExitLogin(mActivity: Activity) {
        // Passes witCall = false, so the UserLoginExit listener is not told about an explicit
        // exit.
        userClear(mActivity, false)
    }

    //用户中心
    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut()) {
            // Starts login with a null callback, so a later onLogInCallBack reports the result to
            // nobody.
            onLogin(
                mActivity,
                null
            )
            return
        }
        GiftBagV2Activity.entryUserCenter(mActivity)
    }

    fun entryServerCenter(mActivity: Activity) {
        if (isLogOut()) {
            onLogin(
                mActivity,
                null
            )
            return
        }
        GiftBagV2Activity.entryServerCenter(mActivity)
    }

    fun userClear(mActivity: Activity?, witCall: Boolean = true) {
        // The provider type is read before UserInfo.exitLogin() runs. The matches are
        // case-sensitive ("TikTok", but "facebook"), and a null user or an unknown type skips the
        // third-party logout.
        SevenGioChiXF.getInstance().onDestroy(mActivity)
        //清除第三方信息数据
        when (SevenGioChiSDK.userEvent().loginUserInfo()?.mLogInType) {
            "facebook" -> deleteFacebook()
            "google" -> deleteGoogle(mActivity ?: SevenGioChiSDK.getContext())
            "twitter" -> deleteFacebookTwitter()
            "line" -> deleteLINE()
            "TikTok" -> deleteTiktok()
            else -> {}
        }
        UserInfo.exitLogin()
        // witCall defaults to true, so direct callers notify UserLoginExit unless they pass false.
        if (witCall) {
            getUserLoginExit()?.onLoginExit()
        }
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteGoogle(mActivity: Context) {
        GoogleSdkManager.getInstance().logOut(mActivity)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteFacebookTwitter() {
        JPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String {
        val uuid = UserInfo.getUuid()
        return uuid
    }

    fun setUserLoginExit(mUserLoginExit: UserLoginExit?) {
        this.mUserLoginExit = mUserLoginExit
    }

    fun getUserLoginExit(): UserLoginExit? {
        return mUserLoginExit
    }

    fun isLogOut(): Boolean {
        return UserInfo.isLoginOut()
    }

    fun loginUserInfoStr(): String {
        // Returns "" when logged out instead of serializing the user. That empty string is what
        // onLogInCallBack treats as no user.
        if (isLogOut()) return ""
        return GsonUtils.toJson(UserInfo.getLogInUser())
    }

    fun loginUserInfo(): LogInUser? {
        return UserInfo.getLogInUser()
    }

    fun onLogInCallBack(userInfoStr: String) {
        // Only a non-empty string marks the token refresh as over. An empty one leaves that
        // setting unchanged.
        if (userInfoStr.isNotEmpty()) {
            SevenGioChiSDK.getConfigurator().withReFreshTokenOver(true)
        }
        // Only when a callback is stored does it set mHintUserInfo and forward the string to
        // onLoginSuccess.
        if (getUserLoginCallback() != null) {
            SevenGioChiXF.getInstance().mHintUserInfo = true
            getUserLoginCallback()?.onLoginSuccess(userInfoStr)
        }
    }
    //endregion
}
