/*
 * Holds a server reply as an int state and a data string; toString prints both for logging.
 */
package com.mirorix.sj.RetrofitManager;

/**
 * SJ 服务器应答：state 为 1 时成功，data 为 JSON 字符串
 */
public class KTBaseResponseModel {
    /**
     * Reads as 0 when never set.
     */
    private int state;
    private String data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "KTBaseResponseModel{state=" + state + ", data=" + data + "}";
    }
}
