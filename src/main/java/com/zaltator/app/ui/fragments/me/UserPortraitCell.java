/*
 * Table cell that shows only a circular portrait image, centred, taken from a
 * UserPortraitCellModel. Each constructor calls initialize, which sets RecyclerView layout
 * parameters with full width and content height. createLayoutForCustom hides the standard content
 * view and adds the image to the foreground layout with 16 dp margins above and below.
 * setModelInternal shows the model's portrait drawable, or its default drawable when no portrait
 * is set.
 */
package com.zaltator.app.ui.fragments.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.ui.widgets.UICircleImageView;
import com.zaltator.wristbandhrpro.R;

public class UserPortraitCell extends UITableViewCell<UserPortraitCellModel> {

    /**
     * The same value UserPortraitCellModel sets as its view type, which lets a data source create
     * this cell for that model.
     */
    public static final int VIEW_TYPE = R.id.cell_viewType_userPortrait;
    private UICircleImageView mCircleImageView;

    public UserPortraitCell(Context context, int viewType) {
        super(context, viewType);
        initialize();
    }

    public UserPortraitCell(Context context) {
        super(context);
        initialize();
    }

    public UserPortraitCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UserPortraitCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Set CellLayoutParams
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
    }

    @Override
    protected void createLayoutForCustom() {
        // The standard content view is hidden so that only the portrait appears in the foreground
        // layout.
        mContentView.setVisibility(View.GONE);
        mCircleImageView = new UICircleImageView(getContext());
        RelativeLayout.LayoutParams imageViewParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewParams.topMargin = DimensionUtils.dp2px(getContext(), 16);
        // Copying the top margin gives 16 dp above and below the image, so it stays centred
        // vertically.
        imageViewParams.bottomMargin = imageViewParams.topMargin;
        mForegroundLayout.addView(mCircleImageView, imageViewParams);
    }

    @Override
    protected void setModelInternal(UserPortraitCellModel cellModel) {
        super.setModelInternal(cellModel);
        // A null model leaves the previous image in place. A model with no portrait falls back to
        // the default drawable, which may itself be null.
        if (cellModel != null) {
            if (cellModel.getPortraitDrawable() == null) {
                mCircleImageView.setImageDrawable(cellModel.getDefaultDrawable());
            } else {
                mCircleImageView.setImageDrawable(cellModel.getPortraitDrawable());
            }
        }
    }
}
