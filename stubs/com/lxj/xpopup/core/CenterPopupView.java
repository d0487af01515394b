// Stand-in for XPopup 2.x (com.lxj.xpopup.core.CenterPopupView): a popup box in the middle of the window, zooming in.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) { super(context); }

    @Override
    protected LayoutParams popupBoxParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void popupBoxAt(float f) {
        super.popupBoxAt(f);
        popupBox.setScaleX(0.85f + 0.15f * f);
        popupBox.setScaleY(0.85f + 0.15f * f);
    }
}
