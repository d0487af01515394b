// Stand-in for XPopup 2.x (com.lxj.xpopup): the settings an XPopup.Builder gives a popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean hasStatusBar = true, hasNavigationBar = true, hasShadowBg = true, hasBlurBg, hasStatusBarShadow,
            isDestroyOnDismiss, dismissOnTouchOutside = true, dismissOnBackPressed = true, moveUpToKeyboard = true,
            autoOpenSoftInput;
    public int shadowBgColor = 0x6F000000, maxWidth, maxHeight, popupWidth, popupHeight;
    public PopupPosition popupPosition = PopupPosition.Left;
    public SimpleCallback callback;
}
