/*
 * Shows an update prompt over the top activity when the logged-in user's version field is greater
 * than the build number stored in the sw_sdk_update_num string resource. showDialog takes the
 * download link, size text and force flag from the user record and builds an XPopup confirm
 * dialog. It keeps the shown popup in pop, so a repeat call does nothing while that popup is still
 * attached. One shared instance is reached through getInstance.
 */
package com.example.qiwan.sdk.main.update

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.uitl.AppInfo
import com.example.qiwan.sdk.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

/**
 * <p>
 *     更新系统
 *
 *
 *
 * </p>
 */
class UpdateDelegate private constructor() {
    /**
     * Holds the popup returned by show(); it is read only to skip a second prompt while this one
     * is attached to a window.
     */
    private var pop: BasePopupView? = null

    /**
     * 显示本地弹窗
     */
     fun showDialog(){
         if (pop?.isAttachedToWindow == true) return
         val activity = ActivityUtils.getTopActivity() ?: return
         val myInfo = UserInfo.getLogInUser() ?: return
         val updateNum = activity.getString(R.string.sw_sdk_update_num)
         // The resource is parsed only when it holds digits alone; otherwise no prompt appears.
         // Example: resource "12" with user version 13 prompts, while version 12 returns.
         if(TextUtils.isDigitsOnly(updateNum)){
             val updateCode = updateNum.toInt()
             if(myInfo.version <= updateCode){
                 //当前版本高于或等于版本号
                 return
             }

             // true：隐藏   false：显示
             val hideCancel = myInfo.force == 1
             val url = myInfo.download
             val vn = AppInfo.getAppVersionName(activity)
             val size = myInfo.edition
             // When force is 1, back presses and outside taps do not close the popup and the
             // cancel button is hidden.
             val pop = XPopup.Builder(activity)
                 .dismissOnBackPressed(myInfo.force != 1)
                 .dismissOnTouchOutside(myInfo.force != 1)
                 .asConfirm(
                     activity.getString(R.string.str_app_update),
                     activity.getString(R.string.str_app_update_message, vn, size),
                     {
                         // Confirming passes the download URL to whatever activity handles
                         // ACTION_VIEW for it; the popup does not download anything itself.
                         val intent = Intent()
                         intent.action = "android.intent.action.VIEW"
                         val contentUrl = Uri.parse(url)
                         intent.data = contentUrl
                         activity.startActivity(intent)
                     }
                 )
                 .setConfirmText(activity.getString(R.string.str_immediately_update))
                 .setCancelText(activity.getString(R.string.str_not_update))
             pop.isHideCancel = hideCancel
             this.pop = pop.show()
         }

    }


    companion object {
        @JvmStatic
        private var mInstance: UpdateDelegate? = null

        /**
         * 单例模式, 懒汉式, 线程不安全
         */
        @JvmStatic
        fun getInstance() : UpdateDelegate{
            if(mInstance == null){
                mInstance = UpdateDelegate()
            }
            return mInstance!!
        }

    }
}
