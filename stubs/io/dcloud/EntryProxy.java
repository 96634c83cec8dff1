// Stand-in for the DCloud 5+ runtime's entry: the host hands it its status listener, and the core,
// once started on the main thread, tells it onCoreReady and then onCoreInitEnd.
package io.dcloud;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.ICore;

public class EntryProxy {

    public static void init(Activity activity, final ICore.ICoreStatusListener listener) {
        final ICore core = new ICore() {
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCoreReady(core);
                listener.onCoreInitEnd(core);
            }
        });
    }
}
