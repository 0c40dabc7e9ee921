package com.zaltator.app.ui.widgets;

import android.content.Context;

import app.ralnovan.assistant.widget.CircleImageView;

/**
 * The portrait of UserPortraitCell: an image clipped to a circle.
 */
public class UICircleImageView extends CircleImageView {

    public UICircleImageView(Context context) {
        super(context);
    }
}
