/*
 * Holds one account's server fields behind getters only, plus lastLogInTime and mLogInType, which
 * have setters for local use. UserInfo stamps lastLogInTime on save and stores the whole object as
 * JSON through Gson.
 */
package com.example.qi.wan.game.qiwan_base.bean;

/** The logged-in account as the server sends it, plus the local login type and time. */
public class LogInUser {
    private String userid;
    private String token;
    private String user;
    /**
     * Milliseconds from System.currentTimeMillis(), set by UserInfo.saveLogInUser.
     */
    private long lastLogInTime;
    private String mLogInType;
    private int version;
    private int force;
    private String download;
    private String edition;

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public long getLastLogInTime() {
        return lastLogInTime;
    }

    public void setLastLogInTime(long lastLogInTime) {
        this.lastLogInTime = lastLogInTime;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }

    public int getVersion() {
        return version;
    }

    public int getForce() {
        return force;
    }

    public String getDownload() {
        return download;
    }

    public String getEdition() {
        return edition;
    }
}
