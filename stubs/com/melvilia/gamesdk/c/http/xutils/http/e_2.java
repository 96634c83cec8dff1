// Stand-in for xUtils (org.xutils.http.RequestParams): the address, proxy and redirect handler of a request.
package com.melvilia.gamesdk.c.http.xutils.http;

import java.net.Proxy;

public class e_2 extends a_2 {
    private String uri;
    private Proxy proxy = Proxy.NO_PROXY;
    private com.melvilia.gamesdk.c.http.xutils.http.b.e redirectHandler;
    private int maxRedirects = 3;

    /** setProxy */
    public void a(Proxy proxy) {
        this.proxy = proxy;
    }

    /** setRedirectHandler */
    public void a(com.melvilia.gamesdk.c.http.xutils.http.b.e handler) {
        this.redirectHandler = handler;
    }

    /** setUri */
    public void b(String uri) {
        this.uri = uri;
    }

    /** setMaxRedirects */
    public void b(int count) {
        this.maxRedirects = count;
    }

    public String getUri() {
        return uri;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public com.melvilia.gamesdk.c.http.xutils.http.b.e getRedirectHandler() {
        return redirectHandler;
    }

    public int getMaxRedirects() {
        return maxRedirects;
    }

    @Override
    public String toString() {
        return uri + " " + super.toString();
    }
}
