package com.gv.bean;

import java.io.Serializable;

/**
 * One payment as the game asked for it (GameViewSDK.startPay): the game's zone and role, the
 * amount of game currency bought, plus what the pay screens add (product text, price, order id).
 * It travels in the pay Intent's extras, so it is Serializable.
 */
public class GamePayObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gvAppId;
    private String key;
    private String extraparam1;
    private String zoneId;
    private int currencyNum;
    private String roleId;
    private String role_name;
    private String zone_name;
    private String productDesc;
    private int twprice;
    private String orderId;

    /**
     * @param appId       the game's own app id, sent with the order as extraparam1
     * @param serverId    the game zone (server) id
     * @param productId   the amount of game currency the product gives
     * @param userId      the game role id
     * @param extra       the role name
     * @param roleId      the zone name (GameViewSDK passes the zone name in this place)
     */
    public GamePayObj(String gvAppId, String key, String appId, String serverId, int productId, String userId, String extra, String roleId) {
        this.gvAppId = gvAppId;
        this.key = key;
        this.extraparam1 = appId;
        this.zoneId = serverId;
        this.currencyNum = productId;
        this.roleId = userId;
        this.role_name = extra;
        this.zone_name = roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZone_name() {
        return zone_name;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getExtraparam1() {
        return extraparam1;
    }

    public int getCurrencyNum() {
        return currencyNum;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setTwprice(int twprice) {
        this.twprice = twprice;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "GamePayObj [gvAppId=" + gvAppId + ", zoneId=" + zoneId + ", zone_name=" + zone_name
                + ", roleId=" + roleId + ", role_name=" + role_name + ", currencyNum=" + currencyNum
                + ", extraparam1=" + extraparam1 + ", productDesc=" + productDesc
                + ", twprice=" + twprice + ", orderId=" + orderId + "]";
    }
}
