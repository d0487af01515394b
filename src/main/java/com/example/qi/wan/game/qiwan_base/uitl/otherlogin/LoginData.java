package com.example.qi.wan.game.qiwan_base.uitl.otherlogin;

/** An identity from a third-party sign-in: its open id, provider type and nickname. */
public class LoginData {
    private final String mOpenID;
    private final String mType;
    private final String mNickName;

    public LoginData(String mOpenID, String mType, String mNickName) {
        this.mOpenID = mOpenID;
        this.mType = mType;
        this.mNickName = mNickName;
    }

    public String getMOpenID() {
        return mOpenID;
    }

    public String getMType() {
        return mType;
    }

    public String getMNickName() {
        return mNickName;
    }
}
