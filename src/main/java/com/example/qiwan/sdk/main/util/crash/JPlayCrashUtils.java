/*
 * Installs one shared instance as the process-wide default uncaught-exception handler and keeps
 * the previous handler. When a thread dies, it builds a timestamped crash record, saves it on a
 * separate thread through JPlayUtil.saveClash, waits three seconds and kills the process. Nothing
 * is caught until init has run.
 */
package com.example.qiwan.sdk.main.util.crash;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;
import com.example.qiwan.sdk.main.util.JPlayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JPlayCrashUtils implements Thread.UncaughtExceptionHandler {
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static JPlayCrashUtils getInstance() {
        return JPlayCrashHolder.mHolder;
    }

    public void init(Context context) {
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该JPlayCrash为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns false only for a null throwable, so the previous handler runs
        // only then; with no previous handler the process is killed anyway.
        if (!handleException(e) && mDefaultHandler != null) {
            //系统默认的异常处理
            mDefaultHandler.uncaughtException(t, e);
        } else {
            try {
                // The pause gives the save thread time to finish before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            Process.killProcess(Process.myPid());
            System.exit(2);
        }
    }

    private boolean handleException(final Throwable e) {
        if (null == e)
            return false;

        String time = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").
                format(new Date());

        final JPlayCrashInfo info = new JPlayCrashInfo(time, e);


        // Saving runs off the crashing thread, and its failures are only printed.
        new Thread() {

            @Override
            public void run() {
                try {
                    onSave(SevenGioChiSDK.getContext(), info.toString());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }.start();

        return true;
    }

    private void onSave(Application context, String crash) {
        JPlayUtil.saveClash(crash);
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class JPlayCrashHolder {
        private static final JPlayCrashUtils mHolder = new JPlayCrashUtils();
    }
}
