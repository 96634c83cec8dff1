// Stand-in for the DCloud 5+ runtime: a web view of the runtime.
package io.dcloud.common.DHInterface;

import android.view.View;
import android.webkit.WebView;

public interface IWebview {
    IFrameView obtainFrameView();

    WebView obtainWebview();

    void onRootViewGlobalLayout(View rootView);

    void setWebviewclientListener(IDCloudWebviewClientListener listener);
}
