/*
 * Formats an amount in fen as a yuan string with no, one or two decimals.
 */
package com.melvilia.gamesdk.core.util;

public class MoneyFormatter {

    /**
     * 以“元”为单位输出价格
     *
     * @param price 价格(以“分”为单位)
     */
    public static String formatMoney(long price) {
        String tempAmount;
        // 不大于0时直接返回0
        if (0 >= price) {
            tempAmount = "0";
        } else {
            // 整元时不带小数
            if (0 == price % 100) {
                // 格式化为 12
                tempAmount = String.format("%d", price / 100);
            } else {
                // 分位为0时只保留一位小数
                if (price % 100 % 10 == 0) {
                    // 格式化为 12.3
                    tempAmount = String.format("%.1f", (float) price / 100.0);
                } else {
                    // 保留两位小数 12.35
                    tempAmount = String.format("%.2f", (float) price / 100.0);
                }
            }
        }
        return tempAmount;
    }
}
