package com.melvilia.gamesdk.core.util;

public class LogStub {

    // Logging is disabled.
    public static void log(String tag, String msg) {
    }

}
