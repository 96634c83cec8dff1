/*
 * Declares a binder interface with a String query a() and a boolean query b(), plus a nested proxy
 * that holds an IBinder and declares asBinder, a and b as native methods.
 */
package com.huawei.android.hms.pps.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.support.annotation.Keep;

@Keep
public interface IRemoteService extends IInterface {
    @Keep
    abstract class Holder {
        @Keep
        public static final class Proxy2
                implements IRemoteService {
            /**
             * The only state the proxy keeps; it is the binder handed to the constructor.
             */
            @Keep
            private IBinder remoteBinder;

            @Keep
            public Proxy2(IBinder remoteBinder) {
                this.remoteBinder = remoteBinder;
            }

            @Override
            @Keep
            public final native IBinder asBinder();

            @Override
            @Keep
            public final native String a();

            @Override
            @Keep
            public final native boolean b();
        }
    }

    /**
     * Returns the device's OAID.
     */
    @Keep
    String a();

    /**
     * Whether OAID tracking is limited.
     */
    @Keep
    boolean b();
}
