// Stand-in for xUtils (org.xutils.http.request.UriRequest): a sent request and its answer's headers.
package com.melvilia.gamesdk.c.http.xutils.http.e;

import com.melvilia.gamesdk.c.http.xutils.http.e_2;

import java.net.HttpURLConnection;

public class d {
    private final e_2 params;
    private final HttpURLConnection connection;

    public d(e_2 params, HttpURLConnection connection) {
        this.params = params;
        this.connection = connection;
    }

    /** getParams */
    public e_2 o() {
        return params;
    }

    /** getResponseHeader */
    public String a(String name) {
        return connection.getHeaderField(name);
    }
}
