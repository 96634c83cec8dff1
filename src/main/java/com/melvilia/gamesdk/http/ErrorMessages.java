/*
 * Turns any Throwable from a request into a code and a user-facing message. The result is either
 * combined as "(code) message" or returned as a JSON object with code and message fields. HTTP
 * errors keep their status code. UnknownHost, UnknownService, NullPointer and Timeout exceptions
 * map to the fixed codes 701 to 704. Everything else, including null, gets -100.
 */
package com.melvilia.gamesdk.http;

import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * http错误信息
 */
public class ErrorMessages {
    /**
     * Fixed texts cover 300–399, 400–499 and 500 and above. Any code below 300, for example 250,
     * falls through to the exception's own message. A null error gets the generic fallback text.
     */
    private static String getHttpErrorMessage(HttpException error) {
        if (error == null) {
            return "其他错误";
        }
        try {
            int code = error.getCode();
            if (code >= 200) {
                if (code >= 300 && code < 400) {
                    return "服务器重定向";
                } else if (code >= 400 && code < 500) {
                    return "服务器找不到请求404";
                } else if (code >= 500) {
                    return "服务器内部错误";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error.getMessage();
    }

    public static String getErrorText(Throwable t) {
        if (t == null) {
            return "其他错误";
        }
        // For an HttpException with code 500, this yields "(500) " followed by the server-error
        // text.
        return "(" + getErrorCode(t) + ") " + getErrorMessage(t);
    }

    public static String getErrorMessage(final Throwable t) {
        String errorMessage;
        if (t == null) {
            return "其他错误";
        }
        if (t instanceof HttpException) {
            HttpException httpEx = (HttpException) t;
            errorMessage = getHttpErrorMessage(httpEx);
        } else if (t instanceof UnknownHostException) {
            errorMessage = "当前网络不可用或域名无法连接";
        } else if (t instanceof UnknownServiceException) {
            errorMessage = "服务器不存在";
        } else if (t instanceof NullPointerException) {
            errorMessage = "空指针";
        } else if (t instanceof TimeoutException) {
            errorMessage = "连接超时";
        } else {
            // Any other exception keeps its own message, which may be null.
            errorMessage = t.getMessage();
        }
        return errorMessage;
    }

    public static String getErrorCode(final Throwable t) {
        if (t == null) {
            return "-100";
        } else {
            String errorCode = "";
            if (t instanceof HttpException) {
                HttpException httpEx = (HttpException) t;
                errorCode = httpEx.getCode() + "";
            } else if (t instanceof UnknownHostException) {
                errorCode = "701";
            } else if (t instanceof UnknownServiceException) {
                errorCode = "702";
            } else if (t instanceof NullPointerException) {
                errorCode = "703";
            } else if (t instanceof TimeoutException) {
                errorCode = "704";
            } else {
                errorCode = "-100";
            }
            return errorCode;
        }
    }

    /**
     * A null Throwable still produces valid JSON, with code -100 and the generic fallback message.
     */
    public static String getErrorJson(Throwable t) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", getErrorCode(t));
            jsonObject.put("message", getErrorMessage(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
