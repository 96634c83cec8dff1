/*
 * Holds one purchase as the game hands it to pay: product, amount, order ids, the buying role and
 * its zone, and free-form key-value extras. Fields are set through setters and read back through
 * getters. The zone getters replace an empty value with "无", and getProductIntroWithAppName falls
 * back to the app name. toJsonObject packs only a subset of the fields into a JSONObject under its
 * own key names.
 */
package com.melvilia.gamesdk.openapi;

import android.text.TextUtils;

import com.melvilia.gamesdk.core.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DyPayInfo implements Serializable {

    /**
     * Fixed so that serialized objects stay readable as long as this value is unchanged.
     */
    private static final long serialVersionUID = -8643642549747187167L;

    private String productId;
    private String productIntro;
    /**
     * Written to JSON under the key "crashFee".
     */
    private long amount;
    /**
     * Written to JSON as "orderNum", while gameOrderId goes out as "gameOrderNo".
     */
    private String orderId;
    private String gameOrderId;
    private String extra;
    private String roleId;
    private String roleName;
    private int roleLevel;

    private String zoneId;
    private String zoneName;

    private int vip;
    private int turn;
    private int power;

    /**
     * Filled through put and not included in toJsonObject; getExtralMap hands out this same map,
     * so edits to the returned map change this object.
     */
    private Map<String, String> extralMap = new HashMap<>();

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give "无", while "s1" comes back as "s1".
     */
    private String emptyWithWu(String str) {
        if (TextUtils.isEmpty(str)) {
            return "无";
        } else {
            return str;
        }
    }

    public long getAmount() {
        return amount;
    }

    public String getExtra() {
        return extra;
    }

    public Map<String, String> getExtralMap() {
        return extralMap;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPower() {
        return power;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the raw intro, which may be null; use getProductIntroWithAppName for a fallback.
     */
    public String getProductInro() {
        return productIntro;
    }

    /**
     * When the intro is null or empty, this returns the app name from CommonUtils instead.
     */
    public String getProductIntroWithAppName() {
        if (TextUtils.isEmpty(productIntro)) {
            return CommonUtils.getCurrentAppName();
        }
        else {
            return productIntro;
        }
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getTurn() {
        return turn;
    }

    public int getVip() {
        return vip;
    }

    /**
     * Passed through emptyWithWu, so an unset zone id reads as "无", unlike roleId and roleName,
     * which come back raw.
     */
    public String getZoneId() {
        return emptyWithWu(zoneId);
    }

    public String getZoneName() {
        return emptyWithWu(zoneName);
    }

    public void put(String key, String value) {
        // A repeated key replaces the earlier value.
        extralMap.put(key, value);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductInro(String proudctIntro) {
        this.productIntro = proudctIntro;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * JSONObject.put with a null value leaves the key out, so unset string fields are absent from
     * the result. Zone, level, vip, turn, power and extras are never written here.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderNum", orderId);
            jsonObject.put("gameOrderNo", gameOrderId);
            jsonObject.put("productId", productId);
            jsonObject.put("productIntro", productIntro);

            jsonObject.put("roleId", roleId);
            jsonObject.put("roleName", roleName);

            jsonObject.put("crashFee", amount);
        } catch (Exception ex) {
            // On failure the error is printed, and the object built so far is still returned.
            ex.printStackTrace();
        }
        return jsonObject;
    }
}
