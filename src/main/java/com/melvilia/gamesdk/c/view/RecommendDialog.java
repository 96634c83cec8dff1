/*
 * Shows a poster image loaded from posterUrl. Tapping the poster opens webUrl through
 * CommonUtils.openUrl, and either of two close buttons dismisses the dialog. Only one close button
 * is visible, chosen by screen orientation. onCreate must run initView first, because
 * initRecommendLayoutParams and initData both use view fields that stay null until it sets them.
 */
package com.melvilia.gamesdk.c.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;

import org.xutils.x;

public class RecommendDialog extends Dialog {
    private ImageView closeBottomIv;
    private ImageView closeRightIv;
    /**
     * Kept separately from getContext() and passed on to the orientation check, DialogUtils and
     * CommonUtils.
     */
    private Context context;
    private ImageView posterIv;
    private String posterUrl;
    private String webUrl;

    public RecommendDialog(Context context, String posterUrl, String webUrl) {
        super(context, ResourceHelper.getStyleRes(context, "DyDialogStyle"));
        this.context = context;
        this.posterUrl = posterUrl;
        this.webUrl = webUrl;
    }

    private void initData() {
        // Uses the xUtils image loader to load posterUrl into the poster view.
        x.image().bind(this.posterIv, this.posterUrl);
    }

    private void initView() {
        this.posterIv = (ImageView) findViewById(ResourceHelper.getIdRes(getContext(), "poster_iv"));
        this.closeBottomIv = (ImageView) findViewById(ResourceHelper.getIdRes(getContext(), "close_bottom_iv"));
        this.closeRightIv = (ImageView) findViewById(ResourceHelper.getIdRes(getContext(), "close_right_iv"));
        this.closeBottomIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog(RecommendDialog.this.context, RecommendDialog.this);
            }
        });
        this.closeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog(RecommendDialog.this.context, RecommendDialog.this);
            }
        });
        this.posterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openUrl(RecommendDialog.this.context, RecommendDialog.this.webUrl);
            }
        });
    }

    /**
     * Landscape shows the right close button and hides the bottom one, and portrait does the
     * reverse. Any other orientation value, such as undefined, leaves the visibility set in the
     * layout. In the code shown it runs only from onCreate, so the choice reflects the orientation
     * at creation time.
     */
    protected void initRecommendLayoutParams() {
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.closeRightIv.setVisibility(View.VISIBLE);
            this.closeBottomIv.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.closeRightIv.setVisibility(View.GONE);
            this.closeBottomIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutRes(getContext(), "dy_recommend_dialog"));
        setCanceledOnTouchOutside(false);
        initView();
        initRecommendLayoutParams();
        initData();
    }
}
