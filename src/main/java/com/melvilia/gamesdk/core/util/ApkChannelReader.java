/*
 * Reads a channel name packaged inside the installed APK. readChannelFile scans the APK's zip
 * entries for one whose name starts with META-INF/dychannel and returns its text. getChannel
 * parses that text as JSON, takes its CHANNEL field and caches it in a static field for later
 * calls.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ApkChannelReader {

    /**
     * Process-wide cache that stays null until a parse succeeds; an empty value counts as not
     * cached, so the APK is scanned again on the next call.
     */
    private static String channel;

    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            try {
                String fileContent = readChannelFile(context);
                if (TextUtils.isEmpty(fileContent)) {
                    return channel;
                }
                JSONObject jsonObject = new JSONObject(fileContent);
                channel = jsonObject.optString("CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    private static String readChannelFile(Context context) {
        String result = "";
        ZipFile apkFile = null;
        try {
            //获取路径
            String path = context.getApplicationInfo().sourceDir;
            apkFile = new ZipFile(path);
            Enumeration<?> enumeration = apkFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                result = entry.getName();
                // Only the first matching entry is read, and its lines are joined without
                // separators, so a JSON file spread over several lines still parses as one string.
                if (result.startsWith("META-INF/dychannel")) {
                    //读文件
                    BufferedReader bf = new BufferedReader(new InputStreamReader(apkFile.getInputStream(entry)));
                    StringBuffer channelMsg = new StringBuffer();
                    while (true) {
                        String line = bf.readLine();
                        if (line == null) {
                            break;
                        }
                        channelMsg.append(line);
                    }
                    result = channelMsg.toString();
                    break;
                }
                // 未找到渠道文件时返回空串
                result = "";
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != apkFile) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Holds "" when no entry matches or the APK cannot be opened.
        return result;
    }
}
