// Stand-in for XPopup 2.x (com.lxj.xpopup.core.BottomPopupView): a popup box along the bottom edge, sliding up.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) { super(context); }

    @Override
    protected LayoutParams popupBoxParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void popupBoxAt(float f) {
        super.popupBoxAt(f);
        popupBox.setTranslationY((1 - f) * popupBox.getHeight());
    }
}
