/*
 * Parses a decimal string, returning 0 for null or unparseable input instead of throwing.
 */
package com.melvilia.gamesdk.core.util;

public class NumberUtils {
    public static double parseDouble(String doubleString) {
        double result = 0;
        try {
            result = Double.valueOf(doubleString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
