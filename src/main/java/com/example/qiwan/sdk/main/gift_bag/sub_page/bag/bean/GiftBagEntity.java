/*
 * Gson-mapped model of a gift bag reply. It holds a "user" object with yz, vip and yztime values
 * and a "gift" list of packages, each with an id, name, info and icon. Gson fills every field
 * through its SerializedName key, and the getters return the fields unchanged except getGift.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GiftBagEntity {
  public static class GiftBagPackage {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("info")
    private String info;
    @SerializedName("icon")
    private String icon;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getInfo() {
      return info;
    }

    public void setInfo(String info) {
      this.info = info;
    }

    public String getIcon() {
      return icon;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }
  }

  public static class GiftBagUser {
    @SerializedName("yz")
    private int mYz;
    @SerializedName("vip")
    private int mVip;
    /**
     * The yztime value is kept as the raw String from the JSON and is never parsed.
     */
    @SerializedName("yztime")
    private String mTime;

    public int getYz() {
      return mYz;
    }

    public void setYz(int mYz) {
      this.mYz = mYz;
    }

    public int getVip() {
      return mVip;
    }

    public void setVip(int mVip) {
      this.mVip = mVip;
    }

    public String getTime() {
      return mTime;
    }

    public void setTime(String mTime) {
      this.mTime = mTime;
    }
  }

  @SerializedName("user")
  private GiftBagUser mUser;

  /**
   * Returns null when the reply has no "user" object.
   */
  public GiftBagUser getUser() {
    return mUser;
  }

  public void setUser(GiftBagUser mUser) {
    this.mUser = mUser;
  }

  @SerializedName("gift")
  private List<GiftBagPackage> mGift;

  public List<GiftBagPackage> getGift() {
    // A missing "gift" key yields a new empty list, so callers can iterate without a null check;
    // adding to that list does not store it in the entity.
    if (mGift == null){
      return new ArrayList<>();
    }
    return mGift;
  }

  public void setGift(List<GiftBagPackage> mGift) {
    this.mGift = mGift;
  }
}
