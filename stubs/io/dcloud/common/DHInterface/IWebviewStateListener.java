// Stand-in for the DCloud 5+ runtime: a web view's state events.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    int ON_WEBVIEW_READY = 0;
    int ON_PAGE_STARTED = 1;
    int ON_PROGRESS_CHANGED = 2;
    int ON_PAGE_FINISHED = 3;

    Object onCallBack(int event, Object arg);
}
