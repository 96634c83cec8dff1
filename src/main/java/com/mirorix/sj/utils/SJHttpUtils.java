/*
 * Sends a form-encoded POST and returns the response body as a UTF-8 string, or null when the
 * status is not 200 or anything throws. The body is built from the map first, then the connection
 * is opened, written, checked and read in that order. The connection is disconnected in the
 * finally block once it has been opened.
 */
package com.mirorix.sj.utils;

import com.mirorix.sj.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class SJHttpUtils {

    /**
     * 以表单方式 POST，返回应答内容，失败时返回 null
     */
    public static String httpPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // A null map throws here; the catch below turns that into a null result.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The '&' goes only between pairs, so {a=1, b=2} gives "a=1&b=2" and an empty map
                // sends an empty body.
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as "key=", while a null key makes the encoder throw and the
                // call return null.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Without doOutput, getOutputStream refuses to give a stream for the body.
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success, so other 2xx codes also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("SJSDK", "httpPost " + url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
