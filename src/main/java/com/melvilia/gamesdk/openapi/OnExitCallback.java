/*
 * Callback told, as one boolean, whether the game exit went ahead.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 退出游戏回调
 */
public interface OnExitCallback {
    void onExitCallback(boolean isExited);
}
