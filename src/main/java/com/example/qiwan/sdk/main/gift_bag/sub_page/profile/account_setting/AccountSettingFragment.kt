/*
 * Shows which account is logged in and lets the user switch to another one from a pushed page.
 * newInstance stores the back-bar label in the arguments, and onInitView reads that label and the
 * current user into the views. The switch button clears the game's user, calls
 * UserLoginActivity.switchAccount and closes the host activity.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.login.UserLoginActivity

/** Account page: shows the logged-in account and switches to another one (the game is told of the exit). */
class AccountSettingFragment : JPlayBaseFragment() {

    companion object {
        fun newInstance(name: String?): AccountSettingFragment {
            val fragment = AccountSettingFragment()
            // The label goes into the arguments bundle under "name", so it survives fragment
            // recreation. onInitView reads it back with the same key.
            fragment.arguments = Bundle().apply { putString("name", name) }
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.main_account_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = arguments?.getString("name")
            setOnClickListener { pop() }
        }
        val user = UserInfo.getLogInUser()
        // Falls back to the stored user id when there is no logged-in user object or its user
        // field is null.
        view.findViewById<TextView>(R.id.mAccount).text =
            getString(R.string.account_setting_current, user?.user ?: UserInfo.getUserid())
        view.findViewById<View>(R.id.mSwitchAccount).setOnClickListener {
            // Order matters here: userClear runs before the login screen is started, and finish
            // then closes the host activity so this page is not left behind it.
            SevenGioChiSDK.userEvent().userClear(_mActivity)
            UserLoginActivity.switchAccount(_mActivity)
            _mActivity.finish()
        }
    }
}
