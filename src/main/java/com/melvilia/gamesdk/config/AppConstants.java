/*
 * Names of the manifest meta-data entries that hold the app id and key.
 */
package com.melvilia.gamesdk.config;

/**
 * 应用配置常量（AndroidManifest 中 meta-data 的名称）
 */
public class AppConstants {
    public static final String appIdKey = "MELVILIA_APP_ID";
    public static final String appKeyKey = "MELVILIA_APP_KEY";
}
