// Stand-in for xUtils (org.xutils.x and its HttpManager): requests over HttpURLConnection on a
// background thread, answers delivered on the main thread through Callback.c.
package com.melvilia.gamesdk.c.http.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.c.http.xutils.ex.HttpException;
import com.melvilia.gamesdk.c.http.xutils.http.HttpMethod;
import com.melvilia.gamesdk.c.http.xutils.http.e_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class d {
    private static final d instance = new d();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Ext.init: nothing to set up, requests need no application state. */
    public static class a_2 {
        public static void a(Application application) {
        }
    }

    /** http(): the request manager. */
    public static d d() {
        return instance;
    }

    /** GET, the body parameters sent as query string. */
    public <T> Callback.b a(e_2 params, Callback.c<T> callback) {
        params.a(HttpMethod.GET);
        return send(params, callback);
    }

    /** POST, the body parameters sent as a form. */
    public <T> Callback.b b(e_2 params, Callback.c<T> callback) {
        params.a(HttpMethod.POST);
        return send(params, callback);
    }

    private <T> Callback.b send(final e_2 params, final Callback.c<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final boolean[] cancelled = {false};
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = execute(params);
                } catch (Throwable ex) {
                    result = ex;
                }
                final Object answer = result;
                main.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (cancelled[0]) {
                            return;
                        }
                        if (answer instanceof Throwable) {
                            callback.a((Throwable) answer, false);
                        } else {
                            callback.a((T) answer);
                        }
                        callback.a();
                    }
                });
            }
        });
        return new Callback.b() {
            @Override
            public void cancel() {
                if (cancelled[0]) {
                    return;
                }
                cancelled[0] = true;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(new Callback.CancelledException("cancelled by user"));
                        callback.a();
                    }
                });
            }
        };
    }

    private static String execute(e_2 params) throws Exception {
        for (int redirects = 0; ; redirects++) {
            String form = encode(params.getBodyParams());
            boolean post = params.getMethod() == HttpMethod.POST;
            String uri = params.getUri();
            if (!post && form.length() > 0) {
                uri += (uri.contains("?") ? "&" : "?") + form;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection(params.getProxy());
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (String[] header : params.c()) {
                conn.setRequestProperty(header[0], header[1]);
            }
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400 && params.getRedirectHandler() != null
                    && redirects < params.getMaxRedirects()) {
                e_2 next = params.getRedirectHandler().a(
                        new com.melvilia.gamesdk.c.http.xutils.http.e.d(params, conn));
                conn.disconnect();
                if (next != null) {
                    params = next;
                    continue;
                }
            }
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new HttpException(code, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            conn.disconnect();
            return buffer.toString("UTF-8");
        }
    }

    private static String encode(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
