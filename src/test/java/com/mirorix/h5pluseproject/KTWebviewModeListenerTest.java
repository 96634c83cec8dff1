/*
 * Tests KTWebviewModeListener, which the host hands to EntryProxy.init along with the activity's
 * root layout and a splash CustomDialog. start() performs those host steps and returns the WebView
 * that the runtime placed inside the single child of root. The tests then call the WebView's
 * client callbacks and its key listener directly through Robolectric shadows. They check which URL
 * is loaded, when the main view becomes visible and the splash closes, how links and the back key
 * are handled, and the top margin used on notched screens. JUnit builds a new instance for each
 * test, so every test gets its own activity, root and splash.
 */
package com.mirorix.h5pluseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mirorix.h5pluseproject.plugins.CustomDialog;

import io.dcloud.EntryProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KTWebviewModeListenerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);
    /**
     * Set by start(), and null until start() runs.
     */
    private CustomDialog splash;

    /** The host's part: the splash, then the listener on the root view handed to the runtime. */
    private WebView start() {
        activity.setContentView(root);
        // A 2×2 bitmap is enough here, because its content is not checked.
        splash = CustomDialog.createDialog(activity, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        splash.show();
        EntryProxy.init(activity, new KTWebviewModeListener(activity, root, splash));
        // Runs the work that init posted to the main looper, which is what adds the main view to
        // root.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child must be added; the WebView is the first child of that child.
        assertEquals(1, root.getChildCount());
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void gameUrlPageIsShownWhenItFinishesLoading() throws Exception {
        // The meta-data must be set before start(), because the URL to load is chosen during init.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("game_url", "https://h5.game.example/index.html");
        WebView web = start();
        ShadowWebView page = shadowOf(web);
        assertEquals("https://h5.game.example/index.html", page.getLastLoadedUrl());
        View mainView = root.getChildAt(0);
        // The main view stays hidden and the splash stays up while the page has not finished.
        assertEquals(View.INVISIBLE, mainView.getVisibility());
        assertTrue(splash.isShowing());

        // Calling the client callbacks directly simulates a page load; 50 % progress must not
        // reveal the view.
        page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
        page.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.INVISIBLE, mainView.getVisibility());
        // Only onPageFinished shows the main view and dismisses the splash.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, mainView.getVisibility());
        assertFalse(splash.isShowing());
    }

    @Test
    public void defaultPageBackKeyAndLinksThroughTheCache() {
        WebView web = start();
        ShadowWebView page = shadowOf(web);
        // Without game_url, the bundled asset page is loaded.
        assertEquals("file:///android_asset/plus5test.html", page.getLastLoadedUrl());

        // Returning true means the listener took the link and loaded it in the same WebView.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.game.example/level2.html"));
        assertEquals("https://h5.game.example/level2.html", page.getLastLoadedUrl());
        // A null result lets the WebView fetch the resource itself.
        assertEquals(null, page.getWebViewClient().shouldInterceptRequest(web, "https://h5.game.example/a.png"));

        // View exposes no getter for its key listener, so it is read from the internal
        // ListenerInfo by reflection.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history, back is not consumed and is left for the activity.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        page.setCanGoBack(true);
        // With history, back is consumed and causes exactly one goBack.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());
    }

    @Test
    public void oppoNotchLeavesATopMargin() {
        // The notch system feature must be enabled before start(), when the layout is set up.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        start();
        View mainView = root.getChildAt(0);
        // With the feature present, the main view gets a top margin of 80 and stays a direct child
        // of root.
        assertEquals(80, ((ViewGroup.MarginLayoutParams) mainView.getLayoutParams()).topMargin);
        assertSame(root, mainView.getParent());
    }
}
