/*
 * Collects the order and role details for a payment into a PlayingParam and starts the payment
 * screen. Every string starts as "" with ext as "$", and uid and token are copied from UserInfo
 * when the builder is constructed. The chained setters override these values, and create() builds
 * a new PlayingParam from the current values on each call. startPaying checks login, then
 * validates through checkInfo, and only then opens PayingActivity.
 */
package com.example.qiwan.sdk.main.paying.delegate;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.example.qi.wan.game.qiwan_base.bean.UserInfo;
import com.example.qi.wan.game.qiwan_base.bean.play_param.PlayingParam;
import com.example.qi.wan.game.qiwan_base.uitl.ToastView;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;
import com.example.qiwan.sdk.main.paying.PayingActivity;

public class PlayingParamBuilder {
  {
    mPayId = "";
    mOrder = "";
    mPayType = "";
    mMoney = "";
    mLevel = "";
    mRoleName = "";
    mRoleId = "";
    mServer = "";
    mInfo = "";
    mExt = "$";
    mOnlyQueryHistory = false;
    mUId = UserInfo.getUserid();
    mToken = UserInfo.getToken();
  }

  /**
   * The constructor takes info and ext before server, unlike the field order, so any change must
   * follow the PlayingParam constructor's parameter order.
   */
  public PlayingParam create() {
    return new PlayingParam(
        mPayId,
        mOrder,
        mPayType,
        mMoney,
        mLevel,
        mRoleName, mRoleId, mInfo, mExt, mServer,
        mUId, mToken,
        mOnlyQueryHistory);
  }

  private String mPayId;
  private String mOrder;
  private String mPayType;
  private String mMoney;
  private String mLevel;
  private String mRoleName;
  private String mRoleId;
  private String mServer;
  private String mInfo;
  private String mExt;
  private String mUId;
  private String mToken;
  private boolean mOnlyQueryHistory;

  public PlayingParamBuilder uId(String _UId) {
    mUId = _UId;
    return  this;
  }

  public PlayingParamBuilder token(String _Token) {
    mToken = _Token;
    return  this;
  }

  public PlayingParamBuilder payId(String _Pay) {
    mPayId = _Pay;
    return this;
  }

  public PlayingParamBuilder order(String _Order) {
    mOrder = _Order;
    return this;
  }

  public PlayingParamBuilder onlyQueryHistory(boolean _OnlyQueryHistory) {
    mOnlyQueryHistory = _OnlyQueryHistory;
    return this;
  }

  public PlayingParamBuilder payType(String _PayType){
    mPayType = _PayType;
    return this;
  }

  public PlayingParamBuilder money(String _Money) {
    mMoney = _Money;
    return this;
  }

  public PlayingParamBuilder level(String _Level) {
    mLevel = _Level;
    return this;
  }

  public PlayingParamBuilder roleName(String _RoleName) {
    mRoleName = _RoleName;
    return this;
  }

  public PlayingParamBuilder roleId(String _RoleId) {
    mRoleId = _RoleId;
    return this;
  }

  public PlayingParamBuilder server(String _Server) {
    mServer = _Server;
    return this;
  }

  public PlayingParamBuilder info(String _Info) {
    mInfo = _Info;
    return this;
  }

  public PlayingParamBuilder ext(String _Ext) {
    mExt = _Ext;
    return this;
  }

  /**
   * 检查是否登录,没有登录就弹出登录框
   * */
  public String startPaying(Activity _Context) {
    if (SevenGioChiSDK.userEvent().isLogOut()) { //没有登录就弹出登录框
      // The pay listener is handed to login, and the empty return is the same value a successful
      // launch gives, so callers cannot tell the two apart by the result.
      SevenGioChiSDK.userEvent().onLogin(_Context, SevenGioChiSDK.onPaying().getIPayListener());
      return "";
    }
    String error = checkInfo();
    if (error.length() > 0) {
      //反馈信息不完整！
      ToastView.toastHint(_Context, SevenGioChiSDK.getContext().getString(R.string.the_oder_info_not_in_all));
      return error;
    }
    PayingActivity.entry(_Context, create());
    return "";
  }

  /**
   * Each check overwrites ret, so only the last missing field in check order is reported. For
   * example, if both PayId and Server are empty, the result is "what is the Server". payType and
   * ext are never checked, and a history-only query skips every check.
   */
  private String checkInfo() {
    String ret = "";
    PlayingParam payParameter = create();
    if (payParameter.isOnlyQueryHistory()) { //仅仅查询历史订单
      return "";
    }
    if (payParameter.getPayId().isEmpty()) { //空的
      ret = "what is the PayId";
    }
    if (payParameter.getOrder().isEmpty()) { //空的
      ret = "what is the Order";
    }
    if (payParameter.getMoney().isEmpty()) { //空的
      ret = "what is the Money";
    }
    if (payParameter.getLevel().isEmpty()) { //空的
      ret = "what is the Level";
    }
    if (payParameter.getRoleName().isEmpty()) {
      ret = "what is the RoleName";
    }
    if (payParameter.getRoleId().isEmpty()) {
      ret = "what is the RoleId";
    }
    if (payParameter.getInfo().isEmpty()) {
      ret = "what is the Info";
    }
    if (payParameter.getServer().isEmpty()) {
      ret = "what is the Server";
    }
    LogUtils.d(ret);
    return ret;
  }
}
