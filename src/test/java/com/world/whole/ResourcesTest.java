/*
 * Checks that the shared dialogs find their views by resource name through ResourceHelper, show
 * the texts they are given and run their listeners. It covers the loading dialog, the two-button
 * dialog and the splash CustomDialog. Each test gets its own activity, because JUnit builds a new
 * instance per test.
 */
package com.world.whole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.LoadingDialogHelper;
import com.melvilia.gamesdk.core.util.ResourceHelper;
import com.mirorix.h5pluseproject.plugins.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * IDs are resolved by name at run time, in the same way the SDK's own code looks them up.
     */
    private TextView text(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getIdRes(activity, id));
    }

    @Test
    public void loadingDialogShowsItsMessage() {
        LoadingDialogHelper.showWithMessage(activity, "订单查询中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("订单查询中...", text(dialog, "message_tv").getText().toString());
        // The static dismiss hides whichever loading dialog is currently shown.
        LoadingDialogHelper.dismiss();
        assertTrue(!dialog.isShowing());

        LoadingDialogHelper.show(activity);
        // After the shown dialog is cancelled from outside, show on another activity must open a
        // new dialog on that activity rather than reuse the old one.
        ShadowDialog.getLatestDialog().cancel();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogHelper.show(next);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the activity, so the activity is reached through
        // getBaseContext.
        assertSame(next, ((ContextWrapper) dialog.getContext()).getBaseContext());
        LoadingDialogHelper.dismiss();
    }

    @Test
    public void twoButtonDialogShowsItsTextsAndCallsItsListeners() {
        final int[] clicks = new int[2];
        Dialog dialog = DialogUtils.showTwoButtonDialog(activity, "你确定要删除账号", "删除", "取消",
                v -> clicks[0]++, v -> clicks[1]++);
        assertEquals("你确定要删除账号", text(dialog, "message_tv").getText().toString());
        assertEquals("删除", text(dialog, "ok_tv").getText().toString());
        text(dialog, "ok_tv").performClick();
        assertEquals(1, clicks[0]);
        // A click on ok runs its listener once and closes the dialog.
        assertTrue(!dialog.isShowing());

        // Null ok text and a null ok listener are accepted; cancel still runs its own listener.
        dialog = DialogUtils.showTwoButtonDialog(activity, "退出游戏？", null, null, null, v -> clicks[1]++);
        text(dialog, "cancel_tv").performClick();
        assertEquals(1, clicks[1]);
    }

    @Test
    public void customDialogFillsTheScreenWithTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CustomDialog dialog = CustomDialog.createDialog(activity, bitmap);
        dialog.show();
        // Gives the dialog window focus and runs the looper, so any work started by the focus
        // change has finished before the background is read.
        dialog.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout splash = dialog.findViewById(com.world.whole.R.id.ll_sjh5_dialog);
        // The background must be the very bitmap object that was passed in.
        assertSame(bitmap, ((BitmapDrawable) splash.getBackground()).getBitmap());
    }
}
