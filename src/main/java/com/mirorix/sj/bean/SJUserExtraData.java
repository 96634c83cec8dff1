/*
 * Plain holder for role data reported to the SDK, with dataType naming the event and the rest
 * describing the server and role, mostly as strings.
 */
package com.mirorix.sj.bean;

/**
 * 角色数据，dataType: 2 创建角色，3 进入游戏，4 等级提升，5 退出游戏
 */
public class SJUserExtraData {
    /**
     * An int code with no enum; the class doc lists 2 to 5, and an unset value reads as 0.
     */
    private int dataType;
    /**
     * The only numeric id here; SJPayParams holds serverId as a String.
     */
    private int serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * A String, unlike SJPayParams.roleLevel, which is an int.
     */
    private String roleLevel;
    private String power;
    private String vip;
    private String turn;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getTurn() {
        return turn;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    @Override
    public String toString() {
        // Leaves power, vip and turn out of log lines.
        return "SJUserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
