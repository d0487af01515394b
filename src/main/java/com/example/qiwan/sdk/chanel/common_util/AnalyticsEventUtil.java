/*
 * Sends game milestone and purchase events to Firebase Analytics through one shared instance of
 * this class. Each public method builds a Bundle of parameters and picks or builds an event name.
 * Most also write that name to Logcat. Each then calls logEvent, but only when the
 * FirebaseAnalytics instance exists. That instance is fetched once, in the private constructor,
 * from the context that SevenWAppGlobals.getContext() returns on the first getInstance call. The
 * methods share no other state, so callers may invoke them in any order.
 */
package com.example.qiwan.sdk.chanel.common_util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventUtil {

    /**
     * Assigned only in the constructor. Every event method checks it for null, so if it is null,
     * events are dropped without any error.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String ROLE = "role_level_";
    private static final String ROLE_30 = "30_role";
    private static final String ROLE_50 = "50_role";
    private static final String ROLE_70 = "70_role";
    private static final String ROLE_90 = "90_role";
    private static final String ROLE_120 = "120_role";
    private static final String ROLE_130 = "130_role";
    private static final String ROLE_150 = "150_role";
    private static final String ROLE_170 = "170_role";
    private static final String ROLE_200 = "200_role";
    private static final String ROLE_220 = "220_role";
    private static final String ROLE_250 = "250_role";
    private static final String ROLE_270 = "270_role";
    private static final String ROLE_300 = "300_role";

    private static final String LEVEL_PACKAGE = "level_package";
    private static final String LEVEL_PACKAGE_30 = "level_package_30";
    private static final String LEVEL_PACKAGE_50 = "level_package_50";
    private static final String LEVEL_PACKAGE_70 = "level_package_70";
    private static final String LEVEL_PACKAGE_90 = "level_package_90";
    private static final String LEVEL_PACKAGE_120 = "level_package_120";
    private static final String LEVEL_PACKAGE_150 = "level_package_150";
    private static final String LEVEL_PACKAGE_170 = "level_package_170";
    private static final String LEVEL_PACKAGE_200 = "level_package_200";
    private static final String LEVEL_PACKAGE_220 = "level_package_220";
    private static final String LEVEL_PACKAGE_250 = "level_package_250";
    private static final String LEVEL_PACKAGE_270 = "level_package_270";
    private static final String LEVEL_PACKAGE_300 = "level_package_300";

    private static final String RECHARGE = "recharge_";
    private static final String RECHARGE_ZHUANSHI = "recharge_zhuanshi";
    private static final String RECHARGE_ZHUANSHI_LUNPANG = "recharge_zhuanshi_lunpang";
    private static final String RECHARGE_TX_GIFT_CARD = "recharge_tx_gift_card";
    private static final String RECHARGE_COUPLE_GIFT_CARD = "recharge_couple_gift_card";
    private static final String RECHARGE_DAIJINJUAN = "recharge_daijinjuan";
    private static final String RECHARGE_GIFT_CARD = "recharge_gift_card";
    private static final String RECHARGE_STAR_PRIVILEGE_CARD = "recharge_star_privilege_card";
    private static final String RECHARGE_LOVE_BOX = "recharge_love_box";

    private static final String CHANGE_AVATAR = "change_avatar";
    private static final String CREATE_ROLE = "create_role";
    private static final String CREATE_XIAN_MENG = "create_xianmeng";

    private static final String JOIN_TRIBE = "join_tribe";

    private static final String SUCCESS_TASK_EVENT = "success_task_event";
    private static final String CLICK_FLOAT_BALL = "click_float_ball";

    private static final String PLATFORM_PACKAGE = "platform_package";
    private static final String PLATFORM_PACKAGES = "platform_package_";

    private static final String BUY_0_YUAN_PURCHASE_ACTIVITY = "bug_0_yuan_purchase_activity";

    /**
     * Used as the currency parameter of every purchase bundle built in appsFlyerAnalyticsOrder.
     */
    private static final String USD = "USD";

    private AnalyticsEventUtil(){
        if(mFirebaseAnalytics == null){
            // Whatever getContext() returns at this moment is the context the analytics instance
            // is bound to for the life of the process.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(SevenWAppGlobals.getContext());
        }
    }

    /**
     * The holder class is loaded only on the first getInstance call, so creation is lazy. The
     * JVM's class-initialization rules also ensure it runs once, even when several threads call
     * getInstance at the same time.
     */
    private static final class SInstanceHolder{
        final static AnalyticsEventUtil sInstance = new AnalyticsEventUtil();
    }

    public static AnalyticsEventUtil getInstance(){
        return SInstanceHolder.sInstance;
    }

    /**
     * Logs "first_into_game" with success=true. Most of the no-argument methods below follow this
     * same build-bundle, log, then check-and-send pattern.
     */
    public void firstIntoGameEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase=first_into_game");
            mFirebaseAnalytics.logEvent("first_into_game",bundle);
        }
    }

    public void createRoleEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+CREATE_ROLE);
            mFirebaseAnalytics.logEvent(CREATE_ROLE,bundle);
        }
    }

    /**
     * Only the eight exact levels listed produce an event, named "role_level_" plus the level; for
     * example, 206 gives "role_level_206". Any other level returns early and sends nothing.
     */
    public void roleEvent(int level){
        String event = null;
        if(level == 130 || level==206 || level == 234 || level==261 ||  level==277 || level==297 ||  level==314 || level==328){
            event = AnalyticsEventUtil.ROLE+level;
        }
        if(event == null){
            return;
        }
        Bundle bundle = new Bundle();
        // The level is sent as a string parameter, not a number.
        bundle.putString("level",String.valueOf(level));
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+event);
            mFirebaseAnalytics.logEvent(event,bundle);
        }
    }

    /**
     * The switch maps twelve milestone levels to fixed event names; for example, 150 gives
     * "level_package_150", while 151 matches no case and sends nothing. The bundle carries only
     * success=true, so the level appears only in the event name.
     */
    public void receiveLevelPackageEvent(int level){

        Map<String,String> map = new HashMap<>();
        map.put(LEVEL_PACKAGE,String.valueOf(level));
        String event = null;
        switch (level){
            case 30:event =LEVEL_PACKAGE_30;
                break;
            case 50:event =LEVEL_PACKAGE_50;
                break;
            case 70:event =LEVEL_PACKAGE_70;
                break;
            case 90:event =LEVEL_PACKAGE_90;
                break;
            case 120:event =LEVEL_PACKAGE_120;
                break;
            case 150:event =LEVEL_PACKAGE_150;
                break;
            case 170:event =LEVEL_PACKAGE_170;
                break;
            case 200:event =LEVEL_PACKAGE_200;
                break;
            case 220:event =LEVEL_PACKAGE_220;
                break;
            case 250:event =LEVEL_PACKAGE_250;
                break;
            case 270:event = LEVEL_PACKAGE_270;
                break;
            case 300:event = LEVEL_PACKAGE_300;
                break;
        }

        if(event != null){
            Log.d("成功了嘛","success="+event);
            Bundle bundle = new Bundle();
            bundle.putBoolean("success",true);
            if(mFirebaseAnalytics != null){
                Log.d("成功了嘛","successfirebase="+event);
                mFirebaseAnalytics.logEvent(event,bundle);
            }
        }

    }

    /**
     * The event name is built by plain concatenation: productName "gift" and skuPrice "4.99" give
     * "recharge_gift_4.99". A null argument becomes the text "null" in the name.
     */
    public void appsFlyerAnalyticsOrder(String productName ,String skuPrice, String productId, String currencyName){
        String event = "recharge_"+productName+"_"+skuPrice;
        Bundle bundle = new Bundle();
        bundle.putString("value",skuPrice);
        bundle.putString("content_type",productId);
        // The price goes in "value" as a string, and the currency is always the USD constant.
        bundle.putString("currency",USD);

        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+event);
            mFirebaseAnalytics.logEvent(event,bundle);
            // The same bundle is sent a second time under the standard "purchase" event, so each
            // call records two events.
            mFirebaseAnalytics.logEvent("purchase",bundle);
        }
    }

    /**
     * Logs "join_tribe" with success=true and no other parameters.
     */
    public void joinTribeEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+JOIN_TRIBE);
            mFirebaseAnalytics.logEvent(JOIN_TRIBE,bundle);
        }
    }

    /**
     * Logs "success_task_event" with success=true.
     */
    public void successTaskEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+SUCCESS_TASK_EVENT);
            mFirebaseAnalytics.logEvent(SUCCESS_TASK_EVENT,bundle);
        }
    }

    /**
     * Logs "click_float_ball" with success=true.
     */
    public void clickFloatBallEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+CLICK_FLOAT_BALL);
            mFirebaseAnalytics.logEvent(CLICK_FLOAT_BALL,bundle);
        }
    }

    /**
     * A null or empty label returns early. Otherwise the event name is "platform_package_" plus
     * the label; for example, "vip" gives "platform_package_vip". The label is also sent as the
     * "platform_package" parameter.
     */
    public void platformPackageEvent(String label){
        Map<String,String> map = new HashMap<>();
        map.put(PLATFORM_PACKAGE,label);
        if(label == null || TextUtils.isEmpty(label)){
            return;
        }
        // Only the shared prefix is written to Logcat here, not the full event name.
        Log.d("成功了嘛","success="+PLATFORM_PACKAGES);
            Bundle bundle = new Bundle();
            bundle.putString(PLATFORM_PACKAGE,label);
            if(mFirebaseAnalytics != null){
                Log.d("成功了嘛","successfirebase="+PLATFORM_PACKAGES);
                mFirebaseAnalytics.logEvent(PLATFORM_PACKAGES+label,bundle);
            }
    }


    /**
     * Logs "change_avatar" with success=true.
     */
    public void changeAvatarEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+CHANGE_AVATAR);
            mFirebaseAnalytics.logEvent(CHANGE_AVATAR,bundle);
        }
    }

    /**
     * Logs the constant BUY_0_YUAN_PURCHASE_ACTIVITY as the event name, with success=true.
     */
    public void buy0YuanPurchaseActivityEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+BUY_0_YUAN_PURCHASE_ACTIVITY);
            mFirebaseAnalytics.logEvent(BUY_0_YUAN_PURCHASE_ACTIVITY,bundle);
        }
    }

    /**
     * Logs "click_pay_dialog" with success=true. The argument is not placed in the bundle, and
     * unlike the other methods this one writes nothing to Logcat.
     */
    public void clickPayDialogPurchaseActivityEvent(String str){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            mFirebaseAnalytics.logEvent("click_pay_dialog",bundle);
        }
    }

    /**
     * Logs "create_xianmeng" with success=true.
     */
    public void createXianMengEvent(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success",true);
        if(mFirebaseAnalytics != null){
            Log.d("成功了嘛","successfirebase="+CREATE_XIAN_MENG);
            mFirebaseAnalytics.logEvent(CREATE_XIAN_MENG,bundle);
        }
    }

}
