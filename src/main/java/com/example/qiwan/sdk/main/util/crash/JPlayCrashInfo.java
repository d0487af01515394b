package com.example.qiwan.sdk.main.util.crash;

import android.os.Build;
import android.util.Log;

/** One crash: its time, the device and the stack trace; toString() is the text stored and uploaded. */
public class JPlayCrashInfo {
    private final String time;
    private final Throwable e;

    public JPlayCrashInfo(String time, Throwable e) {
        this.time = time;
        this.e = e;
    }

    @Override
    public String toString() {
        return "time=" + time + "\ndevice=" + Build.BRAND + " " + Build.MODEL + " (SDK " + Build.VERSION.SDK_INT
                + ")\n" + Log.getStackTraceString(e);
    }
}
