/*
 * Plain holder for one payment request: product, price, buying role, zone and server, VIP level
 * and extension strings, with getters, setters and a toString for logging.
 */
package com.mirorix.sj.bean;

/**
 * 支付参数，price 以元为单位
 */
public class SJPayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * An int, so only whole amounts fit: with the class doc's yuan unit, 6 means six yuan and 0.5
     * cannot be expressed.
     */
    private int price;
    private String roleId;
    private String roleName;
    /**
     * An int here, while SJUserExtraData keeps role level as a String, so copying between them
     * needs a conversion.
     */
    private int roleLevel;
    private String zoneId;
    /**
     * A String, while SJUserExtraData holds its server id as an int.
     */
    private String serverId;
    private String serverName;
    private String vip;
    /**
     * Carried as given; nothing in this class reads or checks its contents.
     */
    private String extension;
    private String orderID;
    private String sj_extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setSj_extension(String sj_extension) {
        this.sj_extension = sj_extension;
    }

    @Override
    public String toString() {
        // Prints eight fields; description, level, zone, server name, vip and sj_extension are
        // left out of log lines.
        return "SJPayParams{productId=" + productId + ", productName=" + productName + ", price=" + price
                + ", roleId=" + roleId + ", roleName=" + roleName + ", serverId=" + serverId
                + ", orderID=" + orderID + ", extension=" + extension + "}";
    }
}
