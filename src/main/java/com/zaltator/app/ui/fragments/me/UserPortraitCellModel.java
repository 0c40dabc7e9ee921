/*
 * Holds a portrait's file path, its decoded drawable and a fallback drawable for UserPortraitCell,
 * and sets that cell's view type when constructed.
 */
package com.zaltator.app.ui.fragments.me;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class UserPortraitCellModel extends UITableViewCellModel {
    private String mDrawablePath;
    private Drawable mPortraitDrawable;
    private Drawable mDefaultDrawable;

    public UserPortraitCellModel() {
        viewType = UserPortraitCell.VIEW_TYPE;
    }

    public String getDrawablePath() {
        return mDrawablePath;
    }

    /**
     * The path is always stored, but the portrait drawable is replaced only when the path is
     * non-empty and decodes to a drawable; otherwise the previous drawable stays.
     */
    public void setDrawablePath(String drawablePath) {
        mDrawablePath = drawablePath;
        if (!TextUtils.isEmpty(mDrawablePath)) {
            Drawable drawable = Drawable.createFromPath(mDrawablePath);
            if (drawable != null) {
                setPortraitDrawable(drawable);
            }
        }
    }

    public Drawable getPortraitDrawable() {
        return mPortraitDrawable;
    }

    public void setPortraitDrawable(Drawable portraitDrawable) {
        mPortraitDrawable = portraitDrawable;
    }

    public Drawable getDefaultDrawable() {
        return mDefaultDrawable;
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        mDefaultDrawable = defaultDrawable;
    }
}
