/*
 * Loads a Properties set into a map with every value trimmed, then reads entries as string, int or
 * boolean.
 */
package com.mirorix.sj.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SDK 配置（assets/sj_config.properties）
 */
public class SJSDKParams {
    private final Map<String, String> values = new HashMap<>();

    public SJSDKParams(Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name).trim());
        }
    }

    public String getString(String key) {
        return values.get(key);
    }

    public int getInt(String key) {
        String value = values.get(key);
        // Missing or empty gives 0; any other text must be a decimal int, or NumberFormatException
        // is thrown.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, gives true; a missing key gives false.
        return Boolean.parseBoolean(values.get(key));
    }

    /**
     * Stored untrimmed, unlike constructor values, so put(k, " 5") makes getInt(k) throw.
     */
    public void put(String key, String value) {
        values.put(key, value);
    }
}
