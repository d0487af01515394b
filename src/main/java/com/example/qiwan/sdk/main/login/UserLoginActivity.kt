/*
 * Hosts the SDK login screen. The companion entry helpers start it with an optional "type" extra,
 * which onCreate reads into mType, and the UserLoginEventProxy overrides report that mode to the
 * view holders. onCreate shows either a LoginViewHolder or a TokenLoginViewHolder. It also shows a
 * loading layout whose error or content state follows whether the game API URL is configured. Only
 * the LoginViewHolder path registers a local broadcast receiver, whose onLogInFinish closes the
 * screen. onDestroy unregisters that receiver and calls the SDK's userEvent().endLogin().
 */
package com.example.qiwan.sdk.main.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.qi.wan.game.qiwan_base.JPlayBaseActivity
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.uitl.callback.CallbackManager
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ContentViewProxy
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.ViewHolderPanelView
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.init.GameSdkServiceDelegate
import com.example.qiwan.sdk.main.login.receiver.LogInFinishListenerReceiver
import com.example.qiwan.sdk.main.login.receiver.LogInFinishReceiver
import com.example.qiwan.sdk.main.login.user_account_switch.TokenLoginViewHolder
import com.example.qiwan.sdk.main.login.viewholder.LoginViewHolder

class UserLoginActivity : JPlayBaseActivity(),
    ContentViewProxy,
    UserLoginEventProxy,
    LogInFinishListenerReceiver {

    /**
     * Stays "" when the activity is started without the extra, as entry() does. Otherwise it holds
     * one of auth_login, switch_account or out_token, and each isX override compares against it.
     */
    private var mType = ""
    /**
     * Kept only in memory, so it starts as false on every new instance. View holders read and
     * write it through isAgreeUserDeal and setAgreeUserDeal.
     */
    private var isAgreeUserDeal = false

    private var mRootContainer: ViewHolderPanelView? = null
    private var mLoading: LoadingLayout? = null

    /**
     * Non-null only between onRegisterBroadcast and onUnRegisterBroadcast.
     */
    private var mLogInFinishReceiver: LogInFinishReceiver? = null

    companion object {
        const val TAG: String = "UserLoginActivity"

        const val auth_login = "auth_login"

        const val switch_account = "switch_account"

        const val out_token = "out_token"

        /**
         * 手动调起
         */
        fun entry(context: Context) {
            // An Activity context can start the screen in its own task and clear anything above
            // it. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because Android requires it
            // there.
            if (context is Activity) {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * auth 校验
         */
        fun athEntry(context: Context) {
            // With auth_login, onCreate shows LoginViewHolder even when saved accounts exist.
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        /**
         * onCreate does not branch on out_token. The mode is visible only through isOutTokenEntry
         * and getEvent.
         */
        fun outTokenEntry(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        /**
         * 切换用户
         */
        fun switchAccount(context: Context) {
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", switch_account)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_login_frame)
        mType = intent.getStringExtra("type") ?: ""
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)
        // Retry shows the spinner and asks GameSdkServiceDelegate to fetch the game API again. The
        // outcome arrives through the "GameApi" callback below, which re-runs onHandle.
        mLoading?.mRetryListener = View.OnClickListener {
            mLoading?.showLoading()
            GameSdkServiceDelegate.getGameApi(this)
        }
        onHandle()
        CallbackManager.getInstance().addCallback("GameApi", {

            onHandle()

        })
        val accountList = UserInfo.getAccountList()
        // For example, one saved account with type switch_account gives TokenLoginViewHolder. The
        // same account list with auth_login gives LoginViewHolder.
        if (accountList.isNullOrEmpty() || auth_login == mType) {
            mRootContainer?.addViewHolder(
                this,
                LoginViewHolder(this, mRootContainer!!)
            )
            // Tapping mZone closes the screen only in the LoginViewHolder branch.
            findViewById<View>(R.id.mZone).setOnClickListener {
                finish()
            }
        } else {
            mRootContainer?.addViewHolder(
                this,
                TokenLoginViewHolder(this, mRootContainer!!)
            )
            // Returning here skips onRegisterBroadcast. In the token path mLogInFinishReceiver
            // stays null, no login-finish broadcast closes the screen, and onUnRegisterBroadcast
            // returns early.
            return
        }
        onRegisterBroadcast()
    }

    private fun onHandle(){
        // A null URL shows the error state, whose retry listener is set in onCreate. Any non-null
        // URL shows the content.
        if (SevenGioChiSDK.getConfigurator().getGameApiUrl() == null) {
            mLoading?.showError()
        } else {
            mLoading?.showContent()
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The darkened backdrop is applied only once the enter animation has finished.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.black_06)
    }

    override fun onBackPressedSupport() {
        // Back first removes the top view holder if it has a previous view to return to. Otherwise
        // it falls back to the default handling.
        val viewHolder = mRootContainer?.lastViewHolderContentView
        if (viewHolder?.mPreView != null) {
            viewHolder.mCurrentProxy?.removeFromParent()
        } else {
            super.onBackPressedSupport()
        }
    }

    /**
     * Invoked through ContentViewProxy, and it closes the whole activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun isAgreeUserDeal(): Boolean {
        return this.isAgreeUserDeal
    }

    override fun setAgreeUserDeal(isAgreeUserDeal: Boolean) {
        this.isAgreeUserDeal = isAgreeUserDeal
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        SevenGioChiSDK.userEvent().endLogin()
    }

    //region 广播事件
    private fun onRegisterBroadcast() {
        // Unregisters any existing receiver first, so at most one registration is ever active.
        if (mLogInFinishReceiver != null) {
            onUnRegisterBroadcast()
        }
        mLogInFinishReceiver = LogInFinishReceiver()
        mLogInFinishReceiver?.setListenerReceiver(this)
        // Register and unregister both take the manager from SevenGioChiSDK.getContext(), so they
        // act on the same LocalBroadcastManager.
        val localBroadcastManager = LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext())
        localBroadcastManager.registerReceiver(
            mLogInFinishReceiver!!,
            LogInFinishReceiver.getIntentFilter()
        )
    }

    private fun onUnRegisterBroadcast() {
        mLogInFinishReceiver ?: return
        // The listener is detached before the receiver is unregistered and the field is reset.
        mLogInFinishReceiver?.setListenerReceiver(null)
        val localBroadcastManager = LocalBroadcastManager.getInstance(SevenGioChiSDK.getContext())
        localBroadcastManager.unregisterReceiver(mLogInFinishReceiver!!)
        mLogInFinishReceiver = null
    }

    override fun getEvent(): String {
        return mType
    }

    /**
     * finish() leads to onDestroy, which unregisters this receiver.
     */
    override fun onLogInFinish() {
        finish()
    }
    //endregion
}
