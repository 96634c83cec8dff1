// Stand-in for the DCloud 5+ runtime (a host program, not rebuilt): its core.
package io.dcloud.common.DHInterface;

public interface ICore {

    /** What the host is told as the core starts. */
    interface ICoreStatusListener {
        void onCoreReady(ICore coreHandler);

        void onCoreInitEnd(ICore coreHandler);

        boolean onCoreStop();
    }
}
