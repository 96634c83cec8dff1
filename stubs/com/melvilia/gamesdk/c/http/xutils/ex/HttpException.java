// Stand-in for xUtils (org.xutils.ex.HttpException): an HTTP error status.
package com.melvilia.gamesdk.c.http.xutils.ex;

public class HttpException extends java.io.IOException {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
