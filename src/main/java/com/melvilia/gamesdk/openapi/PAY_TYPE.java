/*
 * The four payment methods that a pay result can be tagged with.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 支付方式：支付宝、微信、专用币、平台币
 */
public enum PAY_TYPE {
    ALIPAY, WEIXIN, SPECIAL, PLATFORM
}
