/*
 * Builds a toast view in code from static settings that Config copies, edits and writes back with
 * apply; info reads those settings each time it builds a toast. The returned toast is not shown
 * here, so callers must call show on it.
 */
package com.example.qi.wan.game.qiwan_base.widgets.toasty;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.qiwan.sdk.R;

/**
 * Toasts with an icon in a rounded coloured box. Colours are colour resource ids, resolved when a
 * toast is made. Without queueing a new toast cancels the one before.
 */
public class Toasty {
    /**
     * Static settings shared by every toast; only Config.apply changes them.
     */
    private static int infoTextColor = R.color.base_toast_text;
    private static int infoBgColor = R.color.base_toast_bg;
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean rtl = false;
    /**
     * The last toast built by info, whether or not it was shown.
     */
    private static Toast lastToast;

    public static Toast info(Context context, CharSequence message, int duration) {
        // Sizes are dp scaled by density: at density 2 the padding is 24 px vertical and 48 px
        // horizontal, the corners 48 px and the icon 40 px square.
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);
        int textColor = ContextCompat.getColor(context, infoTextColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, infoBgColor));
        bg.setCornerRadius(24 * dp);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad * 2, pad, pad * 2, pad);
        root.setBackground(bg);
        root.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        // The icon takes the text colour only when tinting is on.
        if (tintIcon) {
            icon.setColorFilter(textColor);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setPaddingRelative(pad, 0, 0, 0);
        root.addView(icon, (int) (20 * dp), (int) (20 * dp));
        root.addView(text);
        Toast toast = new Toast(context);
        toast.setView(root);
        toast.setDuration(duration);
        // The cancel happens when the next toast is built, not when it is shown.
        if (!allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        lastToast = toast;
        return toast;
    }

    public static class Config {
        /**
         * Each field starts from the current static value, so apply keeps any setting the chain
         * did not touch.
         */
        private int mInfoTextColor = infoTextColor;
        private int mInfoBgColor = infoBgColor;
        private boolean mTintIcon = tintIcon;
        private boolean mAllowQueue = allowQueue;
        private boolean mRtl = rtl;

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tint) {
            mTintIcon = tint;
            return this;
        }

        public Config allowQueue(boolean allow) {
            mAllowQueue = allow;
            return this;
        }

        public Config setRTL(boolean isRtl) {
            mRtl = isRtl;
            return this;
        }

        public Config setInfoTextColor(int colorRes) {
            mInfoTextColor = colorRes;
            return this;
        }

        public Config setInfoBgtColor(int colorRes) {
            mInfoBgColor = colorRes;
            return this;
        }

        /**
         * Writes all five settings at once; a Config that is never applied changes nothing.
         */
        public void apply() {
            infoTextColor = mInfoTextColor;
            infoBgColor = mInfoBgColor;
            tintIcon = mTintIcon;
            allowQueue = mAllowQueue;
            rtl = mRtl;
        }
    }
}
