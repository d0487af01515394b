/*
 * Describes one game role (name, server, level, id, area and a state code) and reports it to the
 * "/role" endpoint together with the logged-in user's uid and token. Setters and the
 * createRole/logIn/upLoad shortcuts return this, so a caller can chain them before calling
 * submitting. When the SDK reports the user as logged out, submitting opens the login flow and
 * sends nothing. On a successful reply, state "1" triggers the create-role analytics event and any
 * other state triggers the role event with the level.
 */
package com.example.qiwan.sdk.main.game_role;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qi.wan.game.qiwan_base.bean.LogInUser;
import com.example.qi.wan.game.qiwan_base.bean.UserInfo;
import com.example.qi.wan.game.qiwan_base.net_work.RestClient;
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert;
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError;
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class UpLoadRoleBean {
  private static final String TAG = "UpLoadRoleBean";

  private String name = "";
  @SerializedName("server")
  private String server = ""; //服务器
  private String level = ""; //角色等级

  private String gid = ""; //角色id
  private String area = ""; //游戏角色所在地区
  private String state = ""; //3更新信息，1创建角色，2登录游戏

  public UpLoadRoleBean() {

  }

  public String getName() {
    return name;
  }

  public UpLoadRoleBean setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * The setters accept null, so this getter and the ones below turn a null field back into "" for
   * callers.
   */
  public String getServer() {
    if (server == null) {
      return "";
    }
      return server;
  }

  public UpLoadRoleBean setServer(String server) {
    this.server = server;
    return this;
  }

  public String getLevel() {
    if (level == null)
      return "";
    return level;
  }

  public  UpLoadRoleBean setLevel(String level) {
    this.level = level;
    return this;
  }

  public String getGid() {
    if (gid == null)
      return "";
    return gid;
  }

  public  UpLoadRoleBean setGid(String gid) {
    this.gid = gid;
    return this;
  }

  public String getArea() {
    if (area == null)
      return "";
    return area;
  }

  public  UpLoadRoleBean setArea(String area) {
    this.area = area;
    return this;
  }

  public String getState() {
    if (state == null)
      return "";
    return state;
  }

  public UpLoadRoleBean setState(String state) {
    this.state = state;
    return this;
  }


  /**
   * These are the values written to state and sent to the server, where "1" means create, "2"
   * means login and "3" means an attribute update.
   */
  public static final String createRole = "1"; //创建角色
  public static final String login = "2"; //登录
  public static final String upLoad = "3"; //上传属性

  public UpLoadRoleBean createRole() {
    state = createRole;
    return this;
  }

  public UpLoadRoleBean logIn() {
    state = login;
    return this;
  }

  public UpLoadRoleBean upLoad() {
    state = upLoad;
    return this;
  }

  /**
   * Returns "" both when no user is logged in and when the user has no id, so the request still
   * carries a uid parameter.
   */
  private String userId() {
    LogInUser logInUser = UserInfo.getLogInUser();
    if (logInUser == null)
      return "";
    String userid = logInUser.getUserid();
    if (userid == null)
      return "";
    return userid;
  }

  /**
   * Returns "" only when no user is logged in; otherwise it returns the stored token as it is.
   */
  private String userToken() {
    LogInUser logInUser = UserInfo.getLogInUser();
    if (logInUser == null)
      return "";
    return logInUser.getToken();
  }

  public void submitting(Activity _Context) {
    // Returns right after starting login, so the role data is not queued and must be submitted
    // again after the user logs in.
    if (SevenGioChiSDK.userEvent().isLogOut()) {
      SevenGioChiSDK.userEvent().onLogin(_Context, null);
      return;
    }
    // Gson skips static fields by default, so TAG and the state constants are not sent. Converting
    // the JSON back into a Map turns each instance field into one request parameter, and uid and
    // token are added after it.
    Map<String, Object> stringObjMap = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);
    RestClient
        .builder(new DataConvert<>())
        .url("/role")
        .params(stringObjMap)
        .params("uid", userId())
        .params("token", userToken())
        .successJsonRaw(data->{
          // state is read when the reply arrives, not when the request is sent, so changing state
          // between post and reply changes which event fires.
          if (createRole.equals(state)) { //创建角色
            AnalyticsEventUtil.getInstance().createRoleEvent();
          }
          else {
            try {
              // The level is a String, so a value such as "" or "Lv5" throws
              // NumberFormatException, which is caught here, and no role event is sent.
              AnalyticsEventUtil.getInstance().roleEvent(Integer.parseInt(getLevel()));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        })
        .error(new IError() {
          @Override
          public void onError(int code, String msg) {
            Log.d(TAG, "onError: " + msg);
          }
        })
        .build().post();
  }
}
