/*
 * Singleton that answers channel checks by comparing AppInfo.gameChanel exactly, case included,
 * against "android" and "Google". It also holds a mutable isShowHintUserInfo flag, and isEmulator
 * always returns -1.
 */
package com.example.qiwan.sdk.main.util;

import com.example.qi.wan.game.qiwan_base.uitl.AppInfo;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;

public class HttpImpl {

  private HttpImpl(){}

  /**
   * The JVM initializes the holder class once, on the first call to getInstance, which creates the
   * single instance lazily.
   */
  private static class LazyHolder {
    private static final HttpImpl INSTANCE = new HttpImpl();
  }

  public static HttpImpl getInstance(){
    return HttpImpl.LazyHolder.INSTANCE;
  }

  private final int isOnEmulator = -1;

  public boolean isAndroidChanel() {
    return "android".equals(AppInfo.gameChanel(SevenGioChiSDK.getContext()));
  }

  public boolean isGoogleChanel() {
    return "Google".equals(AppInfo.gameChanel(SevenGioChiSDK.getContext()));
  }

  public boolean isShowHintUserInfo = false;



  public int isEmulator() {
    return isOnEmulator;
  }
}
