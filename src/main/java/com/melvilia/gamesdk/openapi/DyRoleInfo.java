/*
 * Carries a game role's state for uploadRoleInfo: owner id, role id and name, zone, level, vip,
 * profession, gender, power, a balance (id, name, count), an event kind in type, and free-form
 * extras. Values go in through setters. Most text getters turn a null or empty value into "无", but
 * dyUserId, type and zoneId come back exactly as set. The inner TYPE class holds four event name
 * strings for use with setType.
 */
package com.melvilia.gamesdk.openapi;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DyRoleInfo implements Serializable {

    /**
     * Fixed so that serialized objects stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = 7018586345735158926L;

    private String dyUserId;
    private String roleName;
    private String roleId;
    private String zoneId;
    private String zoneName;
    /**
     * A plain string, with no check against the TYPE constants.
     */
    private String type;
    private String extra;
    private int roleLevel;
    private int vip;
    private int professionId;
    private int turn;
    private int power;
    private int balanceNum;
    private String profession;
    private String gender;
    private String balanceName;
    private int balanceId;

    /**
     * Filled through put; getExtraMap returns this same map, so changes to it show up here.
     */
    private Map<String, String> extraMap = new HashMap<>();

    /**
     * Null or "" gives "无", and any other string is returned as is.
     */
    private String emptyWithWu(String str) {
        if (TextUtils.isEmpty(str)) {
            return "无";
        } else {
            return str;
        }
    }

    public int getBalanceId() {
        return balanceId;
    }

    public String getBalanceName() {
        return emptyWithWu(balanceName);
    }

    public int getBalanceNum() {
        return balanceNum;
    }

    /**
     * Returned raw, so it is null until set.
     */
    public String getDyUserId() {
        return dyUserId;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public String getGender() {
        return emptyWithWu(gender);
    }

    public int getPower() {
        return power;
    }

    public String getProfession() {
        return emptyWithWu(profession);
    }

    public int getProfessionId() {
        return professionId;
    }

    /**
     * An unset role id reads as "无", so a caller cannot tell unset from an id that is literally
     * "无".
     */
    public String getRoleId() {
        return emptyWithWu(roleId);
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return emptyWithWu(roleName);
    }

    public int getTurn() {
        return turn;
    }

    public String getType() {
        return type;
    }

    public int getVip() {
        return vip;
    }

    /**
     * Unlike getZoneName and DyPayInfo.getZoneId, this is returned raw and may be null or empty.
     */
    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return emptyWithWu(zoneName);
    }

    public void put(String key, String value) {
        // A repeated key overwrites the earlier value.
        extraMap.put(key, value);
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public void setBalanceNum(int balanceNum) {
        this.balanceNum = balanceNum;
    }

    public void setDyUserId(String dyUserId) {
        this.dyUserId = dyUserId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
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

    public void setType(String type) {
        this.type = type;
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
     * The constants are compile-time strings, so DyRoleInfo.TYPE.CREATE_ROLE is usable without any
     * instance, even though TYPE is an inner class.
     */
    public class TYPE {
        public static final String CREATE_ROLE = "createRole";
        public static final String LEVEL_UP = "levelUp";
        public static final String ENTER_SERVER = "enterServer";
        public static final String EXIT_SERVER = "exitServer";
    }
}
