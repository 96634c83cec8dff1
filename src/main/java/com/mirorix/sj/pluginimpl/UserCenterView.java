package com.mirorix.sj.pluginimpl;

import android.app.Activity;

/**
 * 模拟渠道的用户中心，由悬浮球打开，返回时回到游戏并重新显示悬浮球
 */
public class UserCenterView extends Activity {

    @Override
    public void onBackPressed() {
        MyWindowManager.getInstance().createNormalView(getApplication());
        finish();
    }
}
