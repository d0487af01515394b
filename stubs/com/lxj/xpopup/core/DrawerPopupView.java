// Stand-in for XPopup 2.x (com.lxj.xpopup.core.DrawerPopupView): a full-height popup box on the left or right edge
// (popupPosition), sliding in from that side.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) { super(context); }

    private boolean onRight() { return popupInfo.popupPosition == PopupPosition.Right; }

    @Override
    protected LayoutParams popupBoxParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, onRight() ? Gravity.END : Gravity.START);
    }

    @Override
    protected void popupBoxAt(float f) {
        super.popupBoxAt(f);
        popupBox.setTranslationX((onRight() ? 1 : -1) * (1 - f) * popupBox.getWidth());
    }
}
