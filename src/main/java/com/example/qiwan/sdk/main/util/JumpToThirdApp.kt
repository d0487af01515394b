/*
 * Launches external chat apps from the application context and shows a toast instead when the
 * target package is not installed. The package for the Wechat methods is read from a string
 * resource once, when the object is first used. onJumpToWechat starts that package's LauncherUI
 * component directly and records the given id. The Add methods start the package's default launch
 * intent.
 */
package com.example.qiwan.sdk.main.util

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.blankj.utilcode.util.AppUtils
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.R

object JumpToThirdApp {
    /**
     * Set only after onJumpToWechat has started the activity, so it keeps the last id passed
     * there; it starts empty.
     */
    var mWechatId: String = ""
    private var weiChatPackage : String = ""

    init {
        weiChatPackage = SevenWAppGlobals.getContext().getString(R.string.service_wechat_package)
    }

    /**
     * 以下是拉取微信
     */
    fun onJumpToWechat(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Names the component as the package plus ".ui.LauncherUI", so the launch depends on
            // that class existing in the installed app.
            val cmp = ComponentName(
                weiChatPackage,
                "$weiChatPackage.ui.LauncherUI"
            )
            intent.component = cmp
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            SevenWAppGlobals.getContext().startActivity(intent)
            this.mWechatId = mWechatId
        } else {
            val info = SevenWAppGlobals.getContext().getString(R.string.no_wei_chat_app)
            ToastView.toastInfo(SevenWAppGlobals.getContext(), info)
        }
    }

    fun onJumpToWechatAdd(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val packageManager =
                SevenWAppGlobals.getContext().packageManager
            val intent =
                packageManager.getLaunchIntentForPackage(weiChatPackage)
            // getLaunchIntentForPackage can return null when the package has no launchable
            // activity. Assigning flags replaces any flags already on the returned intent rather
            // than adding to them.
            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            SevenWAppGlobals.getContext().startActivity(intent)
        } else {
            val info = SevenWAppGlobals.getContext().getString(R.string.no_wei_chat_app)
            ToastView.toastInfo(SevenWAppGlobals.getContext(), info)
        }
    }

    fun onJumpToLineAdd(mLineId: String) {
        // Unlike the Wechat methods, this package name is fixed in code rather than read from
        // resources.
        val androidPackageName = "jp.naver.line.android"
        if (AppUtils.isAppInstalled(androidPackageName)) {
            val packageManager: PackageManager =
                SevenWAppGlobals.getContext().packageManager
            val intent =
                packageManager.getLaunchIntentForPackage(androidPackageName)

            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            SevenWAppGlobals.getContext().startActivity(intent)
        } else {
            val info = SevenWAppGlobals.getContext().getString(R.string.no_line_app)
            ToastView.toastInfo(SevenWAppGlobals.getContext(), info)
        }
    }
}
