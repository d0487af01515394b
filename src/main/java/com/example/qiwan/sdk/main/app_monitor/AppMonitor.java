/*
 * Registers activity lifecycle callbacks on the SDK's Application once, and they drive SDK
 * behaviour across the whole game. Each created activity is locked to sensor landscape, passed to
 * PayHelper.init, and starts the game API request, which retries every 555 ms until the
 * configurator is ready. Each resume runs the emulator check, fetches channel config and history
 * orders for a logged-in user, and shows the floating button. Pause, stop and destroy each hide
 * the button again.
 */
package com.example.qiwan.sdk.main.app_monitor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.example.qi.wan.game.qiwan_base.bean.UserInfo;
import com.example.qiwan.sdk.chanel.paying.PayHelper;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;
import com.example.qiwan.sdk.main.floating.SevenGioChiXF;
import com.example.qiwan.sdk.main.init.GameSdkServiceDelegate;
import com.example.qiwan.sdk.main.util.HttpImpl;

/**
 * 游戏Activity生命周期监控
 */
public class AppMonitor {

    private static final String TAG = "AppMonitor";

    /**
     * Set by the first initialize call, so later calls return without registering a second set of
     * callbacks.
     */
    private boolean isInit;

    /**
     * Main-looper handler for the delayed game API retry, so each retry runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AppMonitor() {
    }

    private static final class SingleHolder {
        private static final AppMonitor INSTANCE = new AppMonitor();
    }

    public static AppMonitor get() {
        return SingleHolder.INSTANCE;
    }

    public void initialize() {
        if (isInit) {
            return;
        }
        isInit = true;
        registerLifecycle();
    }

    private void registerLifecycle() {
        SevenGioChiSDK.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                String simpleName = activity.getClass().getSimpleName();
                Log.d(TAG, "onActivityCreated: " + simpleName);
                // Applied to every activity the app creates, including SDK screens, right after
                // creation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                PayHelper.getInstance().init(activity);
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                Log.d(TAG, "onActivityStarted: " + simpleName);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                Log.d(TAG, "onActivityResumed: " + simpleName);
                // Runs on every resume, so the emulator check, config query and floating button
                // refresh repeat each time any activity returns to the foreground.
                HttpImpl.getInstance().isEmulator();
                queryConfigConfig(activity);
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                Log.d(TAG, "onActivityPaused: " + simpleName);
                // The button is hidden on pause as well as on stop and destroy, so it goes away as
                // soon as an activity leaves the foreground. The next resume shows it again.
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                Log.d(TAG, "onActivityStopped: " + simpleName);
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                Log.d(TAG, "onActivityDestroyed: " + simpleName);
                onHideFloating(activity);
            }
        });
    }


    /**
     * 已登录时请求渠道配置
     */
    private void queryConfigConfig(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        // A logged-out user gets neither the channel config request nor the history order check.
        if (UserInfo.isLoginOut()) {
            return;
        }
        GameSdkServiceDelegate.jPlayConfig(activity);
        // Matches on the simple class name, so any activity named UserLoginActivity counts as the
        // login page.
        boolean isLoginPage = "UserLoginActivity".equals(simpleName);
        //检查历史订单
        PayHelper.getInstance().queryHistoryOrder(activity, isLoginPage);
    }

    /**
     * 请求游戏接口，配置未就绪时延迟重试
     */
    private void requestGameApiUrl(Activity activity) {
        // When the configurator isn't ready, retries after 555 ms with whichever activity is then
        // on top instead of the original one. It repeats until the configurator is ready, so a
        // request started by an activity that has since finished runs with its successor.
        if (SevenGioChiSDK.getConfigurator().isReady()) {
            GameSdkServiceDelegate.getGameApi(activity);
        } else {
            mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);
        }
    }

    /**
     * 隐藏悬浮按钮
     */
    private void onHideFloating(Activity activity) {
        SevenGioChiXF.getInstance().onDestroy(activity);
    }

    /**
     * 展示悬浮按钮
     */
    private void onShowFloating(Activity activity) {
        // On every resume this creates the button, refreshes its user info and asks for the game
        // update dialog.
        SevenGioChiXF mFloating = SevenGioChiXF.getInstance();
        Log.d(TAG, "onShowFloating: logInUser11= " + SevenGioChiSDK.userEvent().loginUserInfo());
        mFloating.onCreate();
        mFloating.hintUserInfo();
        // 查询游戏版本更新信息
        SevenGioChiSDK.updateEvent().showDialog();
    }
}
