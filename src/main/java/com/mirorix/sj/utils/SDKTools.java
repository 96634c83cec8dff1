/*
 * Merges variables into params without overwriting: params {a=1} with variables {a=2, b=3} becomes
 * {a=1, b=3}.
 */
package com.mirorix.sj.utils;

import java.util.Map;

public class SDKTools {

    /**
     * 把 variables 中 params 还没有的项放进 params
     */
    public static void insertVariableToMap(Map<String, String> variables, Map<String, String> params) {
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            // Tests for the key, not its value, so a key already mapped to null keeps that null.
            if (!params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
