// Stand-in for xUtils (org.xutils.common.Callback), repackaged with obfuscated names.
package com.melvilia.gamesdk.c.http.xutils.common;

public interface Callback {

    /** Cancelable: a request that can be cancelled. */
    interface b {
        void cancel();
    }

    /** CommonCallback: a(result), a(error, isOnCallback), a(cancelled), then a() when finished. */
    interface c<T> {
        void a(T result);

        void a(Throwable ex, boolean isOnCallback);

        void a(CancelledException cex);

        void a();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
