/*
 * Linear search for an equal string; every array element must be non-null, since each one is the
 * receiver of equals.
 */
package com.mirorix.sj.utils;

public class Util {

    public static boolean contain(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
