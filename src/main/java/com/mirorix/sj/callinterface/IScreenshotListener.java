/*
 * Callback interface that supplies a screenshot as a Bitmap on request.
 */
package com.mirorix.sj.callinterface;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    /**
     * 截图回调
     * @return 截图的bitmap数据
     */
    Bitmap createScreenshot();
}
