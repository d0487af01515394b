/*
 * Carries one purchase request's fields; all are final except payType, which can be changed after
 * construction. toMap turns twelve of the fields into the snake_case keys of the order request.
 * onlyQueryHistory is not in that map and is read only through its getter. Being Serializable, the
 * object can be passed whole as an Intent or Bundle extra.
 */
package com.example.qi.wan.game.qiwan_base.bean.play_param;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** One purchase as the game asks for it. */
public class PlayingParam implements Serializable {
    private final String payId;
    private final String order;
    private String payType;
    private final String money;
    private final String level;
    private final String roleName;
    private final String roleId;
    private final String info;
    private final String ext;
    private final String server;
    private final String uId;
    private final String token;
    private final boolean onlyQueryHistory;

    public PlayingParam(String payId, String order, String payType, String money, String level,
                        String roleName, String roleId, String info, String ext, String server,
                        String uId, String token, boolean onlyQueryHistory) {
        this.payId = payId;
        this.order = order;
        this.payType = payType;
        this.money = money;
        this.level = level;
        this.roleName = roleName;
        this.roleId = roleId;
        this.info = info;
        this.ext = ext;
        this.server = server;
        this.uId = uId;
        this.token = token;
        this.onlyQueryHistory = onlyQueryHistory;
    }

    /** The order parameters of /pay. */
    public Map<String, Object> toMap() {
        // Builds a new HashMap on each call, so callers may add or change entries. Null fields are
        // put as null values, not left out.
        Map<String, Object> m = new HashMap<>();
        m.put("pay_id", payId);
        m.put("order", order);
        m.put("pay_type", payType);
        m.put("money", money);
        m.put("level", level);
        m.put("role_name", roleName);
        m.put("role_id", roleId);
        m.put("info", info);
        m.put("ext", ext);
        m.put("server", server);
        // Key spellings differ from the field names, for example uId becomes uid and roleName
        // becomes role_name.
        m.put("uid", uId);
        m.put("token", token);
        return m;
    }

    public String getPayId() {
        return payId;
    }

    public String getOrder() {
        return order;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getInfo() {
        return info;
    }

    public String getExt() {
        return ext;
    }

    public String getServer() {
        return server;
    }

    public String getUId() {
        return uId;
    }

    public String getToken() {
        return token;
    }

    public boolean isOnlyQueryHistory() {
        return onlyQueryHistory;
    }
}
