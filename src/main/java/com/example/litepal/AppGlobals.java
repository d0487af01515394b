/*
 * Returns the process's current Application by calling ActivityThread.currentApplication() through
 * reflection, so callers need no Context passed in; any reflection failure is rethrown as an
 * IllegalStateException.
 */
package com.example.litepal;

import android.annotation.SuppressLint;
import android.app.Application;

/** The running Application, found through ActivityThread. */
public final class AppGlobals {
    private AppGlobals() {
    }

    @SuppressLint("PrivateApi")
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
