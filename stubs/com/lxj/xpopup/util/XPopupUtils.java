// Stand-in for XPopup 2.x (com.lxj.xpopup.util.XPopupUtils): the status bar height of a window.
package com.lxj.xpopup.util;

import android.content.res.Resources;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class XPopupUtils {
    public static int getStatusBarHeight(Window window) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(window.getDecorView());
        if (insets != null) return insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top;
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
