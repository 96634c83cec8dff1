/*
 * Builds a text dump of the current thread's call stack, one line per frame, for diagnostics.
 */
package com.melvilia.gamesdk.core.util;

public class StackTraceUtils {
    // Lists the current call stack, appending the given throwable's text to each frame.
    public static String getStackTraceText(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        try {
            // The frames come from a fresh Throwable, so they show where this method was called,
            // not where ex was thrown; a null ex throws inside the loop and the partial text is
            // returned.
            Throwable throwable = new Throwable();
            StackTraceElement[] traces = throwable.getStackTrace();
            if (traces == null) {
                return "";
            }
            for (int i = 0; i < traces.length; i++) {
                sb.append("class: ").append(traces[i].getClassName()).append("; method: ").append(traces[i].getMethodName()).append("; number: ")
                        .append(traces[i].getLineNumber()).append(ex.toString()).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
