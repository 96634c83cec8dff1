// Stand-in for xUtils (org.xutils.http.HttpMethod).
package com.melvilia.gamesdk.c.http.xutils.http;

public enum HttpMethod {
    GET, POST
}
