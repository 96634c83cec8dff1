/*
 * Host activity for the H5 game: it uses a FrameLayout as its content view and shows a
 * CustomDialog splash built from a PNG read from a path relative to the working directory. It then
 * hands the activity, root and splash to a KTWebviewModeListener passed to EntryProxy.init. root
 * and splash are public so ExampleRun can reach the WebView and read the splash state.
 */
package com.world.whole.example;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mirorix.h5pluseproject.KTWebviewModeListener;
import com.mirorix.h5pluseproject.plugins.CustomDialog;

import io.dcloud.EntryProxy;

/**
 * The H5 host's part: the splash, then a KTWebviewModeListener on the root view handed to the 5+ runtime.
 */
public class H5GameActivity extends Activity {
    public FrameLayout root;
    public CustomDialog splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // the dialog may get a null bitmap.
        splash = CustomDialog.createDialog(this, BitmapFactory.decodeFile("example/com/world/whole/example/splash.png"));
        splash.show();
        // The splash is already showing when the runtime starts, and the listener receives it so
        // it can be dismissed later.
        EntryProxy.init(this, new KTWebviewModeListener(this, root, splash));
    }
}
