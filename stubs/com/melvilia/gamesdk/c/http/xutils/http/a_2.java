// Stand-in for xUtils (org.xutils.http.BaseParams): the method, headers and body parameters.
package com.melvilia.gamesdk.c.http.xutils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private HttpMethod method = HttpMethod.GET;
    private final List<String[]> headers = new ArrayList<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();

    /** setMethod */
    public void a(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /** addHeader */
    public void b(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** addBodyParameter */
    public void c(String name, String value) {
        bodyParams.put(name, value);
    }

    /** getHeaders */
    public List<String[]> c() {
        return headers;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    @Override
    public String toString() {
        return bodyParams.toString();
    }
}
