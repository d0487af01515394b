/*
 * Contract for reading the current login mode (auth, account switch or token entry), the
 * user-agreement consent flag, and an event string.
 */
package com.example.qiwan.sdk.main.login;

public interface UserLoginEventProxy {

  /**
   * 是否认证登录
   * */
  public boolean isAuthLogin();

  /**
   * 是否切换登录
   * */
  public boolean isSwitchAccount();

  /**
   * 是否是Token登录进来
   * */
  public boolean isOutTokenEntry();

  public void setAgreeUserDeal(boolean _Agree);

  /**
   *是否同意用户协议
   * */
  public boolean isAgreeUserDeal();

  public String getEvent();

}
