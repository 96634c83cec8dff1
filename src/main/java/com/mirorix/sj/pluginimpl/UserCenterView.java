/*
 * Shows the SimpleDefaultSDK singleton's recorded bean, payment text and submitted-data text in a
 * scrolling view, read once when the screen is created.
 */
package com.mirorix.sj.pluginimpl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 模拟渠道的用户中心，由悬浮球打开，返回时回到游戏并重新显示悬浮球
 */
public class UserCenterView extends Activity {

    /**
     * 显示模拟渠道记录的调用、支付内容和提交数据内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDefaultSDK sdk = SimpleDefaultSDK.getInstance();
        TextView text = new TextView(this);
        text.setText(sdk.getBean() + "\n支付内容：" + sdk.getPayStr() + "\n\n提交数据内容：" + sdk.getSubStr());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    @Override
    public void onBackPressed() {
        // super is not called; the normal floating view is recreated on the application context,
        // and finish closes this screen.
        MyWindowManager.getInstance().createNormalView(getApplication());
        finish();
    }
}
