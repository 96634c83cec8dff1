// Stand-in for the DCloud 5+ runtime: the frame that holds a web view.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {
    View obtainMainView();
}
